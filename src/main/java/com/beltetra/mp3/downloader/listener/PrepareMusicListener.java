/*
 * Callback with a start hook and two outcomes: onSuccess with a Music, or onFail.
 */
package com.beltetra.mp3.downloader.listener;

import com.beltetra.mp3.downloader.model.Music;

public interface PrepareMusicListener {

    void onPrepare();

    void onSuccess(Music music);

    void onFail();
}
