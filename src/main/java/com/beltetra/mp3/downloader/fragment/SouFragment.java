/*
 * Shows the search entry screen: a text box and button that start SearchVideoActivity with the
 * trimmed query, a banner ad that hides itself if loading fails, an HTML-formatted about text, and
 * a row of tag labels filled from a ranking request. Tapping a tag only copies its song name into
 * the text box, so the user still presses the button to search.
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
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.model.QQMusic;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.beltetra.mp3.downloader.view.FlowLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class SouFragment extends BaseFragment {
    @Bind(R.id.btn_sou)
    private Button btnSou;
    @Bind(R.id.et_sou)
    private EditText etSou;
    @Bind(R.id.adView)
    private AdView mAdView;

    @Bind(R.id.tag)
    private FlowLayout tag;
    /**
     * Created in init before getKeyword runs, because the ranking callback inflates each tag label
     * with it.
     */
    private LayoutInflater mInflater;
    @Bind(R.id.tv_aboat)
    private TextView tv_aboat;

    /**
     * The font tag is rendered by Html.fromHtml in init, so the directory path shows in red.
     */
    private String info = "MP3 Downloader, multi - engine music aggregation download tool. Search " +
            "engines do not store source files, aggregate data, easy to find, listen to and " +
            "download. The download directory is <font color=red>/MP3 Downloader/Music/</font>";

    @Override
    protected void init() {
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
                // Blank or whitespace-only input starts nothing, and the query passed on is
                // trimmed.
                if (!TextUtils.isEmpty(etSou.getText().toString().trim())) {
                    SearchVideoActivity.startActivity(getActivity(), etSou.getText().toString().trim());
                }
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
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner, so it takes no space in the layout.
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


    private void getKeyword() {
        // Asks for page 1, ten rows, with 3 as the third argument, and uses each returned song
        // name as a tag.
        HttpClient.rankList(1, 10, 3, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(final List<QQMusic> response) {
                // A null or empty result hides the tag area, and a failed request leaves it
                // unchanged.
                if (response != null && response.size() != 0) {
                    tag.setVisibility(View.VISIBLE);
                    for (int i = 0; i < response.size(); i++) {
                        // Inflating with the parent and attachToRoot false applies the
                        // FlowLayout's layout params without adding the view, which happens at
                        // addView.
                        TextView tv = (TextView) mInflater.inflate(R.layout.search_label_tv, tag, false);
                        tv.setText(response.get(i).getSongname());
                        // The final copy of i lets each click listener read its own song from the
                        // response list.
                        final int index = i;
                        //设置点击事件
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                etSou.setText(response.get(index).getSongname());
                            }
                        });
                        tag.addView(tv);
                    }
                } else {
                    tag.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

}
