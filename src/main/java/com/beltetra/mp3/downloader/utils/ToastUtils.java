/*
 * Shows short toasts through the context held in VideoApplication.CONTEXT; the resource overload
 * resolves its string, then hands it to the text overload.
 */
package com.beltetra.mp3.downloader.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.beltetra.mp3.downloader.application.VideoApplication;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(VideoApplication.CONTEXT, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(@StringRes int resId) {
        show(VideoApplication.CONTEXT.getString(resId));
    }
}
