package com.beltetra.mp3.downloader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * New version dialog: shows the version's description with 更新 and 取消. The callback is set by
 * the caller after show(), so it is read when a button is pressed. 取消 only calls
 * dismissDialog() (the caller dismisses); 更新 calls nextDialog() and then closes an optional
 * update. A forced update cannot be cancelled by back or an outside tap.
 */
public class UpdateDialog extends DialogFragment {
    private static final String ARG_FORCE = "isForce";
    private static final String ARG_DESC = "desc";
    private DismissCallback callback;

    public interface DismissCallback {
        void dismissDialog();

        void nextDialog();
    }

    public static UpdateDialog newInstance(boolean isForce, String desc) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_FORCE, isForce);
        bundle.putString(ARG_DESC, desc);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(!getArguments().getBoolean(ARG_FORCE));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Listeners are replaced in onStart, so a press does not close the dialog by itself.
        return new AlertDialog.Builder(getActivity())
                .setTitle("发现新版本")
                .setMessage(getArguments().getString(ARG_DESC))
                .setPositiveButton("更新", null)
                .setNegativeButton("取消", null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.nextDialog();
                }
                // A forced update stays on screen; only 取消 (which closes the app) leaves it.
                if (!getArguments().getBoolean(ARG_FORCE)) {
                    dismissAllowingStateLoss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.dismissDialog();
                } else {
                    dismiss();
                }
            }
        });
    }
}
