package com.beltetra.mp3.downloader.utils;

import android.view.View;

import com.beltetra.mp3.downloader.enums.LoadStateEnum;

public class ViewUtils {

    /**
     * Shows exactly one of the three views for the state and hides the other two.
     */
    public static void changeViewState(View content, View loading, View fail, LoadStateEnum state) {
        content.setVisibility(state == LoadStateEnum.LOAD_SUCCESS ? View.VISIBLE : View.GONE);
        loading.setVisibility(state == LoadStateEnum.LOADING ? View.VISIBLE : View.GONE);
        fail.setVisibility(state == LoadStateEnum.LOAD_FAIL ? View.VISIBLE : View.GONE);
    }
}
