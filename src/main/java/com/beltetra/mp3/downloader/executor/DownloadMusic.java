package com.beltetra.mp3.downloader.executor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.utils.FileUtils;
import com.beltetra.mp3.downloader.utils.ToastUtils;

import java.io.File;

/**
 * One music download. execute() calls onPrepare at once, then the subclass finds the file's URL.
 * onExecuteSuccess reports that the download is under way, onExecuteFail that no URL was found.
 * A finished file is announced to the media scanner (HttpClient sends the "intent.refresh"
 * broadcast that the download list listens for).
 */
public abstract class DownloadMusic {
    protected Activity mActivity;

    public DownloadMusic(Activity activity) {
        mActivity = activity;
    }

    public void execute() {
        onPrepare();
        download();
    }

    protected abstract void download();

    /**
     * Saves url into the music folder as fileName.
     */
    protected void downloadFile(String url, String fileName) {
        if (TextUtils.isEmpty(url)) {
            onExecuteFail(new IllegalArgumentException("no download url"));
            return;
        }
        final Context context = mActivity.getApplicationContext();
        onExecuteSuccess(null);
        HttpClient.downloadFile(url, FileUtils.getMusicDir(), fileName, new HttpCallback<File>() {
            @Override
            public void onSuccess(File file) {
                ToastUtils.show("下载完成");
                Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scan.setData(Uri.fromFile(file));
                context.sendBroadcast(scan);
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show("下载失败");
            }
        });
    }

    public abstract void onPrepare();

    public abstract void onExecuteSuccess(Void aVoid);

    public abstract void onExecuteFail(Exception e);
}
