/*
 * Builds a search screen. The search button opens SearchVideoActivity with the trimmed text from
 * the box, and a banner ad is requested when the screen starts. A row of hot keyword labels is
 * filled from JsoupClient.getBTDaoKeyword, and tapping a label only copies its title into the
 * search box, so the user still presses the button to search. init must set mInflater before
 * getKeyword runs, because the keyword callback inflates one label for each result.
 */
package com.beltetra.mp3.downloader.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.SearchVideoActivity;
import com.beltetra.mp3.downloader.adapter.SiteAdapter;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.beltetra.mp3.downloader.view.FlowLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class VIPFragment extends BaseFragment {

    /**
     * Shown as HTML in tv_aboat; it is empty, so the text view starts blank.
     */
    private String info = "";
    @Bind(R.id.adView)
    private AdView mAdView;
    @Bind(R.id.tv_aboat)
    private TextView tv_aboat;

    /**
     * 搜索框
     */
    @Bind(R.id.et_sou)
    private EditText etSou;

    @Bind(R.id.btn_sou)
    private Button btnSou;

    /**
     * 热门关键字
     */
    @Bind(R.id.tag)
    private FlowLayout tag;
    private LayoutInflater mInflater;

    private SiteAdapter adapter;


    @Override
    protected void init() {

        // Set before getKeyword is called, because the keyword callback inflates its labels with
        // this inflater.
        mInflater = LayoutInflater.from(getActivity());

        tv_aboat.setText(Html.fromHtml(info));
        getKeyword();
        initBannerAD();

    }

    @Override
    protected void setListener() {
        btnSou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a box holding only spaces counts as empty and no search
                // starts.
                if (TextUtils.isEmpty(etSou.getText().toString().trim())) {

                    return;
                }
                SearchVideoActivity.startActivity(getActivity(), etSou.getText().toString().trim());
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_sou;
    }


    private void initBannerAD() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        // Visibility follows the ad result: the view is shown once an ad loads and removed from
        // the layout if loading fails; the other callbacks do nothing.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Each successful result adds labels to tag without removing earlier ones, so calling this
     * twice would show every keyword twice.
     */
    private void getKeyword() {

        JsoupClient.getBTDaoKeyword(new JsoupCallback<List<Video>>() {
            @Override
            public void onSuccess(final List<Video> videos) {
                if (videos != null && videos.size() > 0) {
                    tag.setVisibility(View.VISIBLE);
                    for (int i = 0; i < videos.size(); i++) {
                        // Copied into a final local so each click listener reads the title of its
                        // own entry rather than the loop variable.
                        final int index = i;
                        // Inflated with attachToRoot false, so it takes tag's layout params but is
                        // attached only by the addView call below.
                        TextView tv = (TextView) mInflater.inflate(R.layout.search_label_tv, tag,
                                false);
                        tv.setText(videos.get(i).getTitle());
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                etSou.setText(videos.get(index).getTitle());
                            }
                        });
                        tag.addView(tv);
                    }
                } else {
                    // A null or empty list hides the whole label area, the same as a failed
                    // request does.
                    tag.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail() {
                tag.setVisibility(View.GONE);
            }
        });
    }
}
