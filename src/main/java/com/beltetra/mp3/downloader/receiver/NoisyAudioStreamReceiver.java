package com.beltetra.mp3.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltetra.mp3.downloader.service.PlayService;

/**
 * Receives broadcasted intents. In particular, we are interested in the
 * android.media.ACTION_AUDIO_BECOMING_NOISY intent, which is broadcast, for example, when the user
 * unplugs the headphones. When this happens, the play/pause command is sent to PlayService.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    /**
     * The intent's action is not checked. Any broadcast this receiver is registered for sends the
     * play/pause toggle.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService.startCommand(context, "com.beltetra.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE");
    }
}
