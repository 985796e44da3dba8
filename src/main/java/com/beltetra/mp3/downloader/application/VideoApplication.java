package com.beltetra.mp3.downloader.application;

import android.app.Application;
import android.content.Context;

import com.beltetra.mp3.downloader.model.QQKey;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * Sets CONTEXT first, so every helper that reads it works from the start, then loads the QQ play
 * keys from the Bmob table QQKey into AppConfig.
 */
public class VideoApplication extends Application {
    public static Context CONTEXT;

    /**
     * CONTEXT is set as soon as the application has its base context, before any manifest
     * component (MyPushMessageReceiver reads it in its constructor) can be created.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CONTEXT = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadQQKey();
    }

    /**
     * The first QQKey row fills AppConfig.V_KEY and AppConfig.QQ_GUID. Until it arrives (or when
     * the query fails) both keep their previous values.
     */
    private void loadQQKey() {
        BmobQuery<QQKey> query = new BmobQuery<>();
        query.findObjects(new FindListener<QQKey>() {
            @Override
            public void done(List<QQKey> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    AppConfig.V_KEY = list.get(0).getvKey();
                    AppConfig.QQ_GUID = list.get(0).getGuid();
                }
            }
        });
    }
}
