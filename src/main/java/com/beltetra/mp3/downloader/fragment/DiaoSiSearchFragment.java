/*
 * Shows a keyword search result list backed by a paging list view that asks for more rows when it
 * is scrolled to its end. The keyword travels through the fragment arguments from newInstance to
 * onCreate. onLoad uses it with the adapter's current page number to append results. Tapping a row
 * fetches that item's detail page and shows the returned text in a link dialog. init leaves the
 * screen in the failed state with its message text set.
 */
package com.beltetra.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class DiaoSiSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, AdapterView.OnItemClickListener {

    @Bind(R.id.lv_search_video_list)
    private AutoLoadListView lvSearchVideo;

    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;

    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;

    private String queryKey;
    private SearchVideoAdapter mAdapter = new SearchVideoAdapter();
    private ProgressDialog mProgressDialog;

    private Random random = new Random();

    /**
     * The keyword is stored under the arguments key "keyword", which onCreate reads back; because
     * it is passed through setArguments, it survives fragment re-creation.
     */
    public static Fragment newInstance(String keyword) {
        DiaoSiSearchFragment fragment = new DiaoSiSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryKey = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        lvSearchVideo.setAdapter(mAdapter);
        // Registering the load listener makes the list call onLoad when it needs further pages.
        lvSearchVideo.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText("暂未开放");
        // Switches the three views to the LOAD_FAIL state, so the failure panel and the text just
        // set are in effect once init finishes.
        ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);

    }

    /**
     * Loads page 1 for the keyword. A non-empty result replaces the adapter contents and switches
     * to LOAD_SUCCESS, while an empty one leaves the view state unchanged. onLoadComplete runs on
     * every outcome so the list can request again.
     */
    private void searchVideo(String keyword){
        JsoupClient.getBTDaoSouList(1, keyword, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> modelList) {
                if (modelList.size() > 0) {
                    mAdapter.clear();
                    mAdapter.addPage(modelList);
                    ViewUtils.changeViewState(lvSearchVideo, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);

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
        // The page number comes from the adapter, so it depends on the pages addPage has recorded.
        // An empty page adds nothing but still ends the load.
        JsoupClient.getBTDaoSouList(mAdapter.getPageNo(), queryKey, new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> modelList) {
                if (modelList.size() > 0) {
                    mAdapter.addPage(modelList);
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A new dialog is created for each tap and dismissed on both callback paths, so it does
        // not outlast the request.
        final ProgressDialog loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("加载...");
        loadingDialog.show();
        // The clicked item's detail URL is fetched, and the resulting string is handed to
        // SourceLinkDialog.
        JsoupClient.getBTDaoSouDetail(mAdapter.getItem(i).getDetailUrl(), new JsoupCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                // getActivity() is read when the callback fires, so the fragment must still be
                // attached by then.
                SourceLinkDialog dialog = new SourceLinkDialog(getActivity(), result);
                dialog.show();

            }

            @Override
            public void onFail() {
                loadingDialog.dismiss();
            }
        });
    }
}
