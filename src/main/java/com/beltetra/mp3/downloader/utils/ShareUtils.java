/*
 * Builds a OnekeyShare share for one platform with title, link, summary and image, in silent mode
 * with SSO disabled during authorization, and shows its UI. When imageUrl is empty, a fixed
 * default thumbnail address is used instead.
 */
package com.beltetra.mp3.downloader.utils;

import android.content.Context;
import android.text.TextUtils;

import sharesdk.onekeyshare.OnekeyShare;

public class ShareUtils {

    public static void showOnekeyshare(Context context, String actionName,
                                       String actionUrl, String imageUrl, String summary, String platform, String musicUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(actionName);
        oks.setTitleUrl(actionUrl);
        oks.setText(summary);
        oks.setSilent(true);
        String url = "http://cdn.example/share/default_thumb.png";
        if (!TextUtils.isEmpty(imageUrl)) {
            url = imageUrl;
        }
        // With a musicUrl the share carries the music plus the image as a URL. Without one, the
        // same string is set as both image path and image URL.
        if (!TextUtils.isEmpty(musicUrl)) {
            oks.setMusicUrl(musicUrl);
            oks.setImageUrl(url);
        } else {
            oks.setImagePath(url);
            oks.setImageUrl(url);
        }
        oks.setUrl(actionUrl);

        oks.setPlatform(platform);
        // 启动分享GUI
        oks.show(context);
    }

}
