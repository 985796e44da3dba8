package com.beltetra.mp3.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetra.mp3.downloader.application.VideoApplication;

/**
 * Saved app settings. The ad status is set once a donation of 30 or more succeeds.
 */
public class Preferences {
    private static final String NAME = "preferences";
    private static final String KEY_AD_STATUS = "ad_status";

    /**
     * Marks ads as switched off for good.
     */
    public static void setAdStatus() {
        getPreferences().edit().putBoolean(KEY_AD_STATUS, true).apply();
    }

    /**
     * True when a donation has switched the ads off.
     */
    public static boolean getAdStatus() {
        return getPreferences().getBoolean(KEY_AD_STATUS, false);
    }

    private static SharedPreferences getPreferences() {
        return VideoApplication.CONTEXT.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
