/*
 * Translates media-button key events into PlayService command strings. Play, pause, play/pause and
 * the headset hook all become one toggle command, while next and previous map to their own
 * actions.
 */
package com.beltetra.mp3.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.beltetra.mp3.downloader.service.PlayService;

/**
 * Receives media button events and forwards them to PlayService as commands.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-up events pass, so a press, which delivers both a down and an up event, issues
        // one command; an intent with no key event is dropped.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }

        String action = null;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = "com.beltetra.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                action = "com.beltetra.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = "com.beltetra.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = "com.beltetra.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "com.beltetra.mp3.downloader.ACTION_MEDIA_NEXT";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "com.beltetra.mp3.downloader.ACTION_MEDIA_PREVIOUS";
                break;
            default:
                break;
        }

        // Unmapped keys leave action null and send nothing; for example, a stop key reaches
        // default and no command starts.
        if (action != null) {
            PlayService.startCommand(context, action);
        }
    }
}
