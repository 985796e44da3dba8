/*
 * Lists the videos of one category from the site, loading the first page on open and on swipe, and
 * further pages when the base class detects scrolling near the end. The category path and a flag
 * arrive through the arguments. onCreate prefixes the path with the site root to form a URL
 * template in which the text pageNo marks the page. initData strips that marker to fetch the first
 * page and replace the list, while onPullUp substitutes a page number and appends the result. Both
 * report to onRefreshFinish and stop the swipe indicator.
 */
package com.beltetra.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetra.mp3.downloader.activity.PiaoHuaVideoDetailActivity;
import com.beltetra.mp3.downloader.adapter.VideoAdapter;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.OnItemClickListener;

import java.util.List;
import java.util.Random;

public class Dy2018VideoTypeFragment extends BaseStaggeredFragment implements OnItemClickListener<Video> {

    private VideoAdapter adapter;

    private Random random = new Random();

    /**
     * The url parameter is stored under the key "type" and read back in onCreate as the category
     * path.
     */
    public static Fragment newInstance(String url,boolean isDy) {
        Fragment fragment = new Dy2018VideoTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", url);
        bundle.putBoolean("isDy", isDy);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String type;
    private String url;
    private boolean  isDy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        isDy = getArguments().getBoolean("isDy");
        url = "http://www.dy2018.com" + type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Posted so that the refresh indicator and the first load start after the view returned
        // here is in place. swipeRefresh has already been set by super.onCreateView.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                initData();
            }
        });
        return view;
    }

    @Override
    protected void init() {

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is kept in a field because onPullUp and initData page through it and clear
        // it; this fragment receives its item clicks.
        adapter = new VideoAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onPullDown(){
        initData();
    }

    @Override
    protected void onPullUp(){
        // The next page number is adapter.getIndex() + 1. For example, if getIndex() returns 1, a
        // template ending in index_pageNo.html becomes index_2.html.
        String url_temp;
        if(isDy){
            url_temp = url.replace("pageNo",""+(adapter.getIndex()+1));
        }else{
            url_temp = url.replace("pageNo",""+(adapter.getIndex()+1));
        }
        JsoupClient.getDy2018VideoForType(url_temp, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos) {
                // A null or empty page is reported as no more data. onRefreshFinish(false) does
                // not clear isLoading, so scrolling makes no further page requests.
                if (videos!=null && videos.size() > 0) {
                    adapter.addPage(videos);
                    onRefreshFinish(true);
                } else {
                    onRefreshFinish(false);
                }
                // The swipe indicator is cleared on every outcome, including scroll-triggered
                // loads.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail() {
                onRefreshFinish(false);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void initData() {
        String url_temp;
        // When isDy is set, the whole index_pageNo.html part is removed, leaving the directory
        // URL. Otherwise only _pageNo is removed, so a name like list_pageNo.html becomes
        // list.html.
        if(isDy){
            url_temp = url.replace("index_pageNo.html", "");
        }else{
            url_temp = url.replace("_pageNo", "");
        }
        JsoupClient.getDy2018VideoForType(url_temp, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos) {
                if (videos!=null && videos.size() > 0) {
                    // Clearing only after a non-empty result keeps the old rows on screen when a
                    // refresh fails or returns nothing.
                    adapter.clear();
                    adapter.addPage(videos);
                    onRefreshFinish(true);
                } else {
                    onRefreshFinish(false);
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail() {
                onRefreshFinish(false);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(Video data, int position) {
        // Opens the detail screen with the tapped item's detail URL and title.
        PiaoHuaVideoDetailActivity.startActivity(getActivity(),data.getDetailUrl(),data.getTitle());
    }

    @Override
    public void onSubItemClick(Video data, int position, int resId) {

    }


}
