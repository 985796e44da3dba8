package com.beltetra.mp3.downloader.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders under external storage /MP3 Downloader/. Every path ends with "/" and the folder is
 * created when it is asked for.
 */
public class FileUtils {
    private static final String APP_DIR = "MP3 Downloader";

    private static String getDir(String name) {
        String dir = Environment.getExternalStorageDirectory() + "/" + APP_DIR + "/" + name + "/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getMusicDir() {
        return getDir("Music");
    }

    public static String getAlbumDir() {
        return getDir("Album");
    }

    public static String getLrcDir() {
        return getDir("Lrc");
    }

    public static String getSoundDir() {
        return getDir("Sound");
    }

    public static String getApkDir() {
        return getDir("Apk");
    }

    /**
     * "Artist - Title.mp3"; MyDownloadFragment splits the name back on " - ".
     */
    public static String getMp3FileName(String artist, String title) {
        return artist + " - " + title + ".mp3";
    }
}
