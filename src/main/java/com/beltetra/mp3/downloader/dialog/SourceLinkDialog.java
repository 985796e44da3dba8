/*
 * Shows one trimmed link as the message of an alert. One button copies the link to the clipboard
 * as plain text, and the other hands it to any app that can view that kind of URI.
 */
package com.beltetra.mp3.downloader.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.beltetra.mp3.downloader.utils.ToastUtils;

/**
 * Shows one download link (http, ftp, thunder or magnet) with 复制 (to the clipboard) and 打开
 * (ACTION_VIEW, e.g. a download app).
 */
public class SourceLinkDialog extends AlertDialog {

    public SourceLinkDialog(final Context context, final String link) {
        super(context);
        // A null link becomes an empty string, so both buttons always work on non-null text, and
        // the shown and copied text has no surrounding spaces.
        final String text = link == null ? "" : link.trim();
        setTitle("下载地址");
        setMessage(text);
        setButton(BUTTON_POSITIVE, "复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("link", text));
                ToastUtils.show("已复制到剪贴板");
            }
        });
        setButton(BUTTON_NEGATIVE, "打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, such as the application context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // When no installed app handles the URI scheme, startActivity throws, and the user
                // sees a toast instead of a crash.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show("没有可以打开该链接的应用");
                }
            }
        });
    }
}
