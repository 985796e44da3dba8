/*
 * Turns an audio file into the phone's ringtone through the media store and RingtoneManager,
 * reporting the outcome only by a toast.
 */
package com.beltetra.mp3.downloader.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MusicUtils {

    /**
     * Registers the file with the media store as a ringtone and makes it the phone's ringtone.
     * Needs the write-settings grant on API 23 and above (the callers ask for it first).
     */
    public static void setRinger(Context context, File file) {
        if (file == null || !file.exists()) {
            ToastUtils.show("设置失败");
            return;
        }
        try {
            String path = file.getAbsolutePath();
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            // Removes any earlier row for this path, so the insert below makes a fresh entry with
            // the ringtone flags.
            resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Marks the entry as ringtone only, so it is listed among ringtones and not among
            // music, alarms or notifications.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // The insert gives the new row's uri, which is what setActualDefaultRingtoneUri needs.
            Uri uri = resolver.insert(contentUri, values);
            if (uri == null) {
                ToastUtils.show("设置失败");
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtils.show("设置铃声成功");
        } catch (Exception e) {
            ToastUtils.show("设置失败");
        }
    }
}
