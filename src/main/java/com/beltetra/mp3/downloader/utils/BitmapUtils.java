/*
 * Loads an image URL into an ImageView with Glide, using the application context, and shows
 * default_cover while loading and on error. A null URL is replaced by an empty string before the
 * request is built.
 */
package com.beltetra.mp3.downloader.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.application.VideoApplication;

public class BitmapUtils {


    /**
     * 方法描述：加载网络图片
     */
    public static void displayImage(ImageView ivImage, String url) {
        if (url == null)
            url = "";
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_cover)
                .error(R.drawable.default_cover);
        Glide.with(VideoApplication.CONTEXT)
                .load(url)
                .apply(options)
                .into(ivImage);
    }
}
