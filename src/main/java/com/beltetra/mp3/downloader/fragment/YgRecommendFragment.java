/*
 * Shows a list of recommended videos in a two-column staggered grid, loaded from the single
 * address AppConfig.URL_RECOMMEND. The first load starts once the refresh widget's posted task
 * runs, and a pull-down repeats it. There is no paging, so a pull-up loads nothing. Each
 * successful load replaces the adapter's contents. Every outcome calls onRefreshFinish(false) and
 * hides the spinner, and tapping an item opens the detail screen with its detail URL and title.
 */
package com.beltetra.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetra.mp3.downloader.activity.PiaoHuaVideoDetailActivity;
import com.beltetra.mp3.downloader.adapter.VideoAdapter;
import com.beltetra.mp3.downloader.application.AppConfig;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.OnItemClickListener;

import java.util.List;
import java.util.Random;

public class YgRecommendFragment extends BaseStaggeredFragment implements OnItemClickListener<Video> {
    private Random random = new Random();
    /**
     * Created and given this fragment as click listener in createAdapter; the load callbacks use
     * it afterwards.
     */
    private VideoAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The spinner and first request run from the widget's message queue, after this method has
        // returned the view.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                getRecommendVideoList();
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
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns, where items of different heights are packed into whichever column
        // the layout manager picks.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected void onPullDown() {
        getRecommendVideoList();
    }

    @Override
    protected void onPullUp() {
        // With a single fixed address there is nothing more to fetch, so a pull-up just ends at
        // once with false.
        onRefreshFinish(false);
    }

    private void getRecommendVideoList() {
        JsoupClient.getRecommendVideoList(AppConfig.URL_RECOMMEND, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> datas) {
                if (datas != null && datas.size() > 0) {
                    // Clearing before addAll keeps repeated pull-downs from duplicating the list.
                    adapter.clear();
                    adapter.addAll(datas);
                    // Both branches pass false, matching onPullUp, since no further page can be
                    // requested.
                    onRefreshFinish(false);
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
        PiaoHuaVideoDetailActivity.startActivity(getActivity(),data.getDetailUrl(),data.getTitle());
    }

    @Override
    public void onSubItemClick(Video data, int position, int resId) {

    }
}
