/*
 * Gives the bitmap for a song's cover on the play bar, using one shared instance. A readable cover
 * file is decoded again on each call, and the default cover is decoded once from resources and
 * kept.
 */
package com.beltetra.mp3.downloader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.application.VideoApplication;
import com.beltetra.mp3.downloader.model.Music;

import java.io.File;

/**
 * Play bar covers: the song's cover file when it has one, otherwise the default cover.
 */
public class CoverLoader {
    /**
     * Decoded on first need and then reused; it is never cleared.
     */
    private Bitmap defaultCover;

    private CoverLoader() {
    }

    private static class SingletonHolder {
        private static final CoverLoader INSTANCE = new CoverLoader();
    }

    public static CoverLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Bitmap loadThumbnail(Music music) {
        Bitmap bitmap = null;
        // Decodes only when music is non-null and coverPath names an existing regular file.
        if (music != null && !TextUtils.isEmpty(music.getCoverPath()) && new File(music.getCoverPath()).isFile()) {
            bitmap = BitmapFactory.decodeFile(music.getCoverPath());
        }
        // Also covers a file that exists but cannot be decoded, since decodeFile then returns
        // null.
        if (bitmap == null) {
            bitmap = getDefaultCover();
        }
        return bitmap;
    }

    private Bitmap getDefaultCover() {
        if (defaultCover == null) {
            // Reads resources through the application-wide context, so no caller context is
            // needed.
            defaultCover = BitmapFactory.decodeResource(VideoApplication.CONTEXT.getResources(), R.drawable.default_cover);
        }
        return defaultCover;
    }
}
