/*
 * Loads recommended videos from AppConfig.URL_RECOMMEND through JsoupClient and shows them in a
 * two-column staggered grid. Tapping a card opens PiaoHuaVideoDetailActivity with the video's
 * detail URL and title. The first load starts once the view exists, and each pull-down reloads the
 * whole list. Pull-up loads nothing more and only ends the refresh.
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

public class PiaoHuaRecommendFragment extends BaseStaggeredFragment implements OnItemClickListener<Video> {
    private Random random = new Random();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Run through post so the spinner and the first fetch start from the UI thread after the
        // view has been handed back; the fetch callbacks switch the spinner off.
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
    protected android.support.v7.widget.RecyclerView.Adapter createAdapter() {
        // Stores the adapter in the field that the fetch callbacks fill, and returns the same
        // object to the base class for the grid.
        adapter = new VideoAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected void onPullDown() {
        getRecommendVideoList();
    }

    @Override
    protected void onPullUp() {
        // The recommend list has a single page, so pull-up only ends the refresh state.
        onRefreshFinish(false);
    }


    private VideoAdapter adapter;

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

    private void getRecommendVideoList() {
        JsoupClient.getRecommendVideoList(AppConfig.URL_RECOMMEND, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos) {
                // Only a non-empty result replaces the grid; a null or empty result leaves the old
                // items showing. This branch, the else branch and onFail all end the refresh and
                // hide the spinner.
                if (videos != null && videos.size() > 0) {
                    adapter.clear();
                    adapter.addAll(videos);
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
        PiaoHuaVideoDetailActivity.startActivity(getActivity(), data.getDetailUrl(), data.getTitle());
    }

    @Override
    public void onSubItemClick(Video data, int position, int resId) {

    }
}
