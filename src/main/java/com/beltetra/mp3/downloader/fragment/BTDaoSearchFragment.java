/*
 * Shows search results for one keyword as a paged video list, and opens a source-link dialog for a
 * tapped result. The keyword comes from the arguments bundle written by newInstance and is read in
 * onCreate. init then loads page 1 through searchVideo, which also switches between the loading,
 * success and fail layouts. Later pages come from onLoad and are appended to the same adapter. A
 * tap fetches the item's detail and passes the returned string to the dialog.
 */
package com.beltetra.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.SearchVideoAdapter;
import com.beltetra.mp3.downloader.dialog.SourceLinkDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.ViewUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.beltetra.mp3.downloader.widget.AutoLoadListView;

import java.util.List;
import java.util.Random;

public class BTDaoSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, AdapterView.OnItemClickListener {

    /**
     * Search keyword, set once in onCreate from the "keyword" argument and reused by every page
     * request in onLoad.
     */
    private String queryKey;

    @Bind(R.id.lv_search_video_list)
    private AutoLoadListView lvSearchVideo;
    /**
     * 状态布局
     */
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    private SearchVideoAdapter mAdapter = new SearchVideoAdapter();
    private ProgressDialog mProgressDialog;
    private Random random = new Random();
    /**
     * Use this factory to create the fragment: onCreate reads the keyword back from these
     * arguments.
     */
    public static Fragment newInstance(String keyword) {
        BTDaoSearchFragment fragment = new BTDaoSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryKey = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        lvSearchVideo.setAdapter(mAdapter);
        lvSearchVideo.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);
        // With an empty or null keyword no request is made, and the layouts keep the state the
        // layout file gives them.
        if (!TextUtils.isEmpty(queryKey)) {
            ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOADING);
            searchVideo(queryKey);
        }

    }

    private void searchVideo(String keyword) {
        // Always requests page 1, so a new search starts from the beginning whatever the adapter
        // already holds.
        JsoupClient.getBTDaoSouList(1, keyword, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos) {
                // Only a non-empty first page replaces the adapter contents and switches to the
                // success state; an empty one shows the search-empty message. onLoadComplete runs
                // either way.
                if (videos.size()>0) {
                    mAdapter.clear();
                    mAdapter.addPage(videos);
                    ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                } else {
                    ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                }
              lvSearchVideo.onLoadComplete();
            }

            @Override
            public void onFail() {
                lvSearchVideo.onLoadComplete();
                ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    @Override
    protected void setListener() {
          lvSearchVideo.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_search_result;
    }


    @Override
    public void onLoad() {
        // Asks for the page number the adapter reports, and an empty page adds nothing.
        // onLoadComplete runs on every outcome so the list leaves its loading state and can call
        // onLoad again.
        JsoupClient.getBTDaoSouList(mAdapter.getPageNo(), queryKey, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos) {
            if (videos.size()>0)
                mAdapter.addPage(videos);
            lvSearchVideo.onLoadComplete();
            }
            @Override
            public void onFail() {
            lvSearchVideo.onLoadComplete();
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // Each tap creates its own dialog and the callback captures it, so each request
           // dismisses its own spinner.
           final ProgressDialog loadingDialog= new ProgressDialog(getActivity());
            loadingDialog.setMessage("加载...");
            loadingDialog.show();
            // The detail URL is taken from the item at the tapped position. On success the
            // returned string goes to SourceLinkDialog; on failure only the spinner closes, with
            // no message.
            JsoupClient.getBTDaoSouDetail(mAdapter.getItem(position).getDetailUrl(), new JsoupCallback<String>() {
                @Override
                public void onSuccess(String s) {
                 loadingDialog.dismiss();
                 SourceLinkDialog dialog = new SourceLinkDialog(getActivity(),s);
                 dialog.show();
                }
                @Override
                public void onFail() {
                loadingDialog.dismiss();
                }
            });
    }
}
