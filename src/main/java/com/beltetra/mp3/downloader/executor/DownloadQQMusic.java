/*
 * Builds a stream URL from the song's mid and the chosen quality, names the file after the artist
 * and the song, and passes both to downloadFile.
 */
package com.beltetra.mp3.downloader.executor;

import android.app.Activity;

import com.beltetra.mp3.downloader.application.AppConfig;
import com.beltetra.mp3.downloader.model.QQMusic;
import com.beltetra.mp3.downloader.utils.FileUtils;

/**
 * Downloads one quality of a QQ song from the QQ stream host: 0 = 320k mp3, 1 = 128k mp3,
 * 2 = ape.
 */
public abstract class DownloadQQMusic extends DownloadMusic {
    /**
     * PREFIX and EXT are indexed together by quality; for example, quality 2 gives prefix A000 and
     * extension ape.
     */
    private static final String[] PREFIX = {"M800", "M500", "A000"};
    private static final String[] EXT = {"mp3", "mp3", "ape"};
    private QQMusic mSong;
    private int mQuality;

    public DownloadQQMusic(Activity activity, QQMusic song, int quality) {
        super(activity);
        mSong = song;
        mQuality = quality;
    }

    @Override
    protected void download() {
        // A quality outside 0..2 is rejected before it can index either array.
        if (mQuality < 0 || mQuality >= PREFIX.length) {
            onExecuteFail(new IllegalArgumentException("unknown quality " + mQuality));
            return;
        }
        String ext = EXT[mQuality];
        String url = "http://dl.stream.qqmusic.qq.com/" + PREFIX[mQuality] + mSong.getSongmid() + "." + ext
                + "?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1";
        String artist = mSong.getArtist() == null ? "" : mSong.getArtist();
        String fileName = FileUtils.getMp3FileName(artist, mSong.getSongname());
        // A name that ends in .mp3 gets the quality's extension instead, so for quality 2 song.mp3
        // becomes song.ape.
        if (!"mp3".equals(ext) && fileName.endsWith(".mp3")) {
            fileName = fileName.substring(0, fileName.length() - ".mp3".length()) + "." + ext;
        }
        downloadFile(url, fileName);
    }
}
