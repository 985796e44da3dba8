/*
 * Shows a paged list of videos for one category, whose path segment is passed to newInstance and
 * kept in the arguments under "type". The first page loads when the view is created and again on
 * pull-down, and it replaces the list; pull-up fetches the next page and appends it. Both paths
 * call onRefreshFinish with true only when the page had items, and both stop the refresh spinner
 * whether the request succeeds or fails. Tapping a row opens PiaoHuaVideoDetailActivity with that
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

public class VideoTypeFragment extends BaseStaggeredFragment implements OnItemClickListener<Video> {


    private Random random = new Random();
    private String url = "http://www.piaohua.com/html/dongzuo/list_1.html";
    private VideoAdapter adapter;
    private String type;

    /**
     * Use this instead of the constructor, because onCreate reads "type" from the arguments and
     * getArguments returns null when none were set.
     */
    public static Fragment newInstance(String type) {
        VideoTypeFragment fragment = new VideoTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView runs, so the first request's URL already contains the
        // category.
        type = getArguments().getString("type");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Posted to the view's message queue, so the spinner and the first request start only
        // after onCreateView has returned the view.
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
    protected RecyclerView.LayoutManager createLayoutManager() {

        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onPullDown() {
        initData();
    }

    @Override
    protected void onPullUp() {
        // The page number is one more than adapter.getIndex(); for example, if getIndex() returns
        // 3, the request is for list_4.html of the same category.
        JsoupClient.getVideoListForType(
                "http://www.piaohua.com/html/" + type + "/list_"
                        + (adapter.getIndex() + 1) + ".html",
                new JsoupCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> videos) {
                        if (videos != null && videos.size() > 0) {
                            adapter.addPage(videos);
                            onRefreshFinish(true);
                        } else {
                            // A null or empty page adds nothing and reports false, so the list
                            // keeps its current rows.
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


    private void initData() {
        JsoupClient.getVideoListForType("http://www.piaohua.com/html/" + type + "/list_1.html",
                new JsoupCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> videos) {
                        // The adapter is cleared only when the new first page has items, so a
                        // failed or empty refresh keeps the rows already shown.
                        if (videos != null && videos.size() > 0) {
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
        // position is not used; the row's own Video supplies both the URL and the title.
        PiaoHuaVideoDetailActivity.startActivity(getActivity(), data.getDetailUrl(),
                data.getTitle());
    }

    @Override
    public void onSubItemClick(Video data, int position, int resId) {

    }
}
