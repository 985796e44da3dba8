/*
 * Downloads a music file from a name and a link that the user types in. download checks both
 * fields and requires the link to contain .mp3 or .MP3, then saves the file through
 * HttpClient.downloadFile into the music directory. While a download runs, the button is disabled
 * and the progress bar follows the callback's progress. Success or failure re-enables the button
 * and hides the bar; success also clears both fields and asks the media scanner to index the file.
 * A banner ad is requested in init and made visible only once it loads.
 */
package com.beltetra.mp3.downloader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.BaseActivity;
import com.beltetra.mp3.downloader.application.VideoApplication;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.utils.FileUtils;
import com.beltetra.mp3.downloader.utils.ToastUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Random;

public class MusicDownloadFragment extends BaseFragment {

    @Bind(R.id.tv_aboat)
    private TextView tvAboat;
    @Bind(R.id.et_title)
    private EditText et_title;
    @Bind(R.id.et_link)
    private EditText et_link;
    @Bind(R.id.btn_down)
    private Button btn_down;
    @Bind(R.id.adView)
    private AdView mAdView;
    @Bind(R.id.bar)
    private ProgressBar bar;


    @Override
    protected void init() {
        // Shows the user the same directory that download() writes to.
        tvAboat.setText("请复制搜索器中音乐链接地址到输入框完成下载,下载目录为" + FileUtils.getMusicDir());
        initBannerAD();
    }

    @Override
    protected void setListener() {
        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_music_download;
    }


    private void download() {
        // The checks run in order, and only the first failing one shows its toast; no download
        // starts unless all of them pass.
        if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
            ToastUtils.show("请定义音乐名称");
        } else if (TextUtils.isEmpty(et_link.getText().toString().trim())) {
            ToastUtils.show("请输入音乐链接地址");
        } else if (!et_link.getText().toString().trim().contains(".mp3") && !et_link.getText().toString().trim().contains(".MP3")) {
            ToastUtils.show("这不是音乐链接地址");
        } else {
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(0);
            // Disabling the button blocks a second concurrent download until onSuccess or onFail
            // enables it again.
            btn_down.setEnabled(false);
            // nextInt(5) yields 0 to 4, so an ad is requested on about one download in five.
            if (new Random().nextInt(5) == 1) {
                ((BaseActivity) getActivity()).loadAD();
            }
            // The trimmed title becomes the file name with .mp3 appended; for example, the title
            // "song" is saved as song.mp3 in the music directory.
            HttpClient
                    .downloadFile(et_link.getText().toString().trim(),
                            FileUtils.getMusicDir(),
                            et_title.getText().toString().trim() + ".mp3",
                            new HttpCallback<File>() {
                                @Override
                                public void onSuccess(File file) {
                                    ToastUtils.show("The download is complete");
                                    btn_down.setEnabled(true);
                                    et_title.setText("");
                                    et_link.setText("");
                                    bar.setVisibility(View.GONE);
                                    //刷新媒体库
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(file));
                                    // Uses the application context, so sending the broadcast does
                                    // not depend on the fragment still being attached.
                                    VideoApplication.CONTEXT.sendBroadcast(intent);
                                }

                                @Override
                                public void onProgress(float progress) {
                                    // Scaled by 100 for the percentage bar: a reported 0.5 shows
                                    // as 50.
                                    bar.setProgress((int) (100 * progress));
                                }

                                @Override
                                public void onFail(Exception e) {
                                    ToastUtils.show("Download failed");
                                    btn_down.setEnabled(true);
                                    bar.setVisibility(View.GONE);
                                }
                            });
        }
    }

    private void initBannerAD() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener below sets the banner's visibility: visible once an ad loads and gone if
        // loading fails.
        mAdView.loadAd(adRequest);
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
}
