/*
 * Turns Bmob push broadcasts into a status-bar notification, and tapping it opens
 * UserNotifyActivity with the message text. Each receiver instance creates its own builder and
 * manager from the application context. onReceive updates the builder's text and tap intent, then
 * posts the notification under a fixed id.
 */
package com.beltetra.mp3.downloader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import cn.bmob.push.PushConstants;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.UserNotifyActivity;
import com.beltetra.mp3.downloader.application.VideoApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends BroadcastReceiver {
    private NotificationCompat.Builder mBuilder;
    private NotificationManager manager;
    /**
     * Set in onReceive before getPendingIntent runs, because that method copies the current value
     * into the intent extra.
     */
    private String msg;//推送的信息

    public MyPushMessageReceiver() {
        super();
        manager = (NotificationManager) VideoApplication.CONTEXT
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建一个NotificationManager的引用
        // 定义通知栏展现的内容信息
        mBuilder = new NotificationCompat.Builder(VideoApplication.CONTEXT)
                .setContentTitle("尊敬的用户您好：").setContentText("")
                .setContentIntent(getPendingIntent()).setTicker("")
                .setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.app_logo_2);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored, so no notification is posted for them.
        if (intent.getAction().equals(PushConstants.ACTION_MESSAGE)) {
            Log.d("bmob", "客户端收到推送内容：" + intent.getStringExtra("msg"));
            msg = intent.getStringExtra("msg");
            try {
                // The payload is read as JSON with an alert key; if parsing fails, msg keeps the
                // raw extra text.
                msg = new JSONObject(msg).getString("alert");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mBuilder.setContentText(Html.fromHtml(msg));
            mBuilder.setTicker(Html.fromHtml(msg));
            // Rebuilt here because the constructor's intent was made while msg was still null.
            mBuilder.setContentIntent(getPendingIntent()); //设置通知栏点击意图
            // 将通知栏展现对象提交给NotificationManager
            manager.notify(1, mBuilder.build());
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(VideoApplication.CONTEXT, UserNotifyActivity.class);
        intent.putExtra("msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Together with notification id 1, this makes each new push overwrite the previous
        // one.
        return PendingIntent.getActivity(VideoApplication.CONTEXT,
                1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
