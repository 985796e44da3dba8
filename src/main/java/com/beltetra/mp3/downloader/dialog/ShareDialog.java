/*
 * Builds a list dialog of share targets. Tapping a row forwards the strings stored by newInstance,
 * together with the platform key at the same index, to ShareUtils.showOnekeyshare. The arguments
 * bundle is the only state that passes from the factory to onCreateDialog, so the dialog reads its
 * strings from the arguments that newInstance set.
 */
package com.beltetra.mp3.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.beltetra.mp3.downloader.utils.ShareUtils;

/**
 * Lets the user pick a platform, then shares title, text and link (plus a thumbnail and a music
 * link when given) through ShareUtils.
 */
public class ShareDialog extends DialogFragment {
    /**
     * Parallel to PLATFORMS: the row at index which shows the name from this array and is shared
     * under the key at the same index in PLATFORMS. Both arrays must therefore keep the same order
     * and length.
     */
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};

    public static ShareDialog newInstance(String title, String text, String url, String thumbUrl, String musicUrl) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", text);
        bundle.putString("url", url);
        bundle.putString("thumbUrl", thumbUrl);
        bundle.putString("musicUrl", musicUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Bundle args = getArguments();
        return new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The argument order of showOnekeyshare differs from newInstance: url
                        // comes before thumbUrl and text, and the platform key comes before
                        // musicUrl.
                        ShareUtils.showOnekeyshare(context, args.getString("title"), args.getString("url"),
                                args.getString("thumbUrl"), args.getString("text"), PLATFORMS[which],
                                args.getString("musicUrl"));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
