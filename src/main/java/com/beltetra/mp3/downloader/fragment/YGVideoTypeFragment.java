/*
 * Shows the videos of one category as a paged list, one video per row, fetched through
 * JsoupClient. onCreate builds the request address from the category path in the fragment
 * arguments. After the view is created, the first page loads. A pull-down reloads page 1, and a
 * pull-up requests the page after the adapter's current index. Every callback calls
 * onRefreshFinish and hides the refresh spinner. Tapping a row opens the detail screen with that
 * video's detail URL and title.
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

public class YGVideoTypeFragment extends BaseStaggeredFragment implements OnItemClickListener<Video> {
    private String type;
    /**
     * Address template: the literal "pageNo" is replaced by a page number before each request, so
     * if type lacks that token every page request uses the same address.
     */
    private String url;
    private Random random = new Random();
    /**
     * Assigned in createAdapter; both load paths read it, so it must exist before the first
     * request.
     */
    private VideoAdapter adapter;

    /**
     * Stores the category under "type", the key onCreate reads back.
     */
    public static Fragment newInstance(String type) {
        Fragment fragment = new YGVideoTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was not built through newInstance, and this
        // line then throws.
        type = getArguments().getString("type");
        url = "http://www.ygdy8.net" + type;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Posting defers showing the spinner and starting the first load until the view returned
        // below has been handed back.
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
    protected RecyclerView.Adapter createAdapter() {
        adapter = new VideoAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    public void onItemClick(Video data, int position) {
        PiaoHuaVideoDetailActivity.startActivity(getActivity(), data.getDetailUrl(), data.getTitle());
    }

    @Override
    public void onSubItemClick(Video data, int position, int resId) {

    }

    private void initData() {
        // The first page is always requested as page 1, with "pageNo" becoming "1".
        JsoupClient.getYgVideoForType(url.replace("pageNo", 1 + ""), new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> datas) {
                if (datas != null && datas.size() > 0) {
                    // Clearing first makes a pull-down replace the list rather than append to it.
                    adapter.clear();
                    adapter.addPage(datas);
                    // true is passed only when a non-empty page arrived; null, empty and failed
                    // results pass false.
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
    protected RecyclerView.LayoutManager createLayoutManager() {
        // One video per row, unlike the two-column grid used for recommendations.
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onPullDown() {
        initData();
    }

    @Override
    protected void onPullUp() {
        // Requests the page after the adapter's index: if getIndex() returns 2, "pageNo" becomes
        // "3".
        JsoupClient.getYgVideoForType(url.replace("pageNo", (adapter.getIndex() + 1) + ""), new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> datas) {
                if (datas != null && datas.size() > 0) {
                    // No clear here, so the new page is appended after those already shown.
                    adapter.addPage(datas);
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


}
