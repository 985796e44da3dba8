package com.beltetra.mp3.downloader.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.beltetra.mp3.downloader.listener.CheckNetListener;

public class NetworkUtils {

    /**
     * Wi-Fi (or ethernet) goes on at once. Mobile data asks first and goes on only when the user
     * agrees. With no connection a toast says so and next() is not called.
     */
    public static void checkWifiAndMobile(Context context, final CheckNetListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ToastUtils.show("当前没有网络连接，请检查网络设置");
            return;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            listener.next();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("当前正在使用移动网络，继续播放会消耗流量，是否继续？")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.next();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
