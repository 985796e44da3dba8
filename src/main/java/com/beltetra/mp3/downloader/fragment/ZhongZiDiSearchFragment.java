/*
 * Searches videos by the keyword passed in the fragment arguments and lists them, loading further
 * pages as the user scrolls. init attaches the adapter and, when the keyword is non-empty,
 * switches to the loading view and requests page 1. ViewUtils then toggles between the list,
 * loading and failure views. onLoad appends later pages using the adapter's page number. After
 * each first-page success, a SearchLog with the keyword and result count is saved through Bmob
 * without checking the outcome. Tapping a result opens a dialog for its first link.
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

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.SearchVideoAdapter;
import com.beltetra.mp3.downloader.dialog.SourceLinkDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.SearchLog;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.ViewUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.beltetra.mp3.downloader.widget.AutoLoadListView;

import java.util.List;
import java.util.Random;

public class ZhongZiDiSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, AdapterView.OnItemClickListener {
    @Bind(R.id.lv_search_video_list)
    private AutoLoadListView lvSearchVideo;

    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    private ProgressDialog mProgressDialog;
    private String queryKey;
    /**
     * Created with the fragment, so it already exists when init attaches it to the list.
     */
    private SearchVideoAdapter mAdapter = new SearchVideoAdapter();
    private Random random = new Random();

    public static Fragment newInstance(String keyword) {
        Fragment fragment = new ZhongZiDiSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword may be null or empty; init then starts no search.
        queryKey = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        lvSearchVideo.setAdapter(mAdapter);
        lvSearchVideo.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);
        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(queryKey)) {
            ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOADING);
            searchVideo(queryKey);
        }
    }

    private void searchVideo(final String word) {
        JsoupClient.getZhongziSouList(1, word, new JsoupCallback<List<Video>>() {

            @Override
            public void onSuccess(List<Video> videoList) {
                // An empty first page shows the failure view with the empty-search message instead
                // of an empty list.
                if (videoList.size() > 0) {
                    mAdapter.clear();
                    mAdapter.addPage(videoList);
                    ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                } else {
                    ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                }
                // Called whatever the result, here and in onFail, so the list's load-more state is
                // always ended.
                lvSearchVideo.onLoadComplete();
                //添加搜索记录到云端
                SearchLog searchLog = new SearchLog();
                searchLog.setSearch_keyword(word);
                // Records only the size of page 1, which may be 0.
                searchLog.setSearch_count(videoList.size());
                searchLog.save(new SaveListener<String>() {

                    // The save result and any BmobException are ignored, so a failed log does not
                    // affect the screen.
                    @Override
                    public void done(String s, BmobException e) {
                    }
                });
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
        // queryKey holds the same keyword passed to searchVideo, and the page number comes from
        // the adapter's own count.
        JsoupClient.getZhongziSouList(mAdapter.getPageNo(), queryKey, new JsoupCallback<List<Video>>() {

            @Override
            public void onSuccess(List<Video> videoList) {
                // An empty page adds nothing and leaves the view state unchanged; only the load is
                // marked complete.
                if (videoList.size() > 0) {
                    mAdapter.addPage(videoList);
                }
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
        // Only the first of the tapped item's links is passed to the dialog.
        SourceLinkDialog dialog = new SourceLinkDialog(getActivity(), mAdapter.getItem(position).getLinks().get(0));
        dialog.show();
    }
}
