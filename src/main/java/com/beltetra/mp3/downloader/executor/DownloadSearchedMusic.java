/*
 * Looks up the download info for the song id first. It then passes the file link and an
 * artist/song file name to downloadFile. A failed lookup goes to onExecuteFail, and downloadFile
 * is not called in that case.
 */
package com.beltetra.mp3.downloader.executor;

import android.app.Activity;

import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.SearchMusic;
import com.beltetra.mp3.downloader.utils.FileUtils;

/**
 * Downloads a Baidu search result: its file link comes from getMusicDownloadInfo.
 */
public abstract class DownloadSearchedMusic extends DownloadMusic {
    private SearchMusic.Song mSong;

    public DownloadSearchedMusic(Activity activity, SearchMusic.Song song) {
        super(activity);
        mSong = song;
    }

    @Override
    protected void download() {
        HttpClient.getMusicDownloadInfo(mSong.getSongid(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                // A response without a bitrate has no link to download, so it counts as a failure
                // instead of calling getFile_link on null.
                if (response == null || response.getBitrate() == null) {
                    onExecuteFail(new IllegalStateException("no file link"));
                    return;
                }
                downloadFile(response.getBitrate().getFile_link(),
                        FileUtils.getMp3FileName(mSong.getArtistname(), mSong.getSongname()));
            }

            @Override
            public void onFail(Exception e) {
                // Lookup errors go straight to the subclass unchanged.
                onExecuteFail(e);
            }
        });
    }
}
