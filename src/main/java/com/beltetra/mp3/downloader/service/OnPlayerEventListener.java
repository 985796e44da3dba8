/*
 * Listener callbacks for a change of Music, list updates, pause, resume, published progress,
 * buffering progress and a timer's remaining value.
 */
package com.beltetra.mp3.downloader.service;

import com.beltetra.mp3.downloader.model.Music;

public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     *
     * @param music
     */
    void onChange(Music music);

    void onMusicListUpdate();

    /**
     * 暂停播放
     */
    void onPlayerPause();

    /**
     * 继续播放
     */
    void onPlayerResume();

    void onPublish(int progress);

    void onBufferingUpdate(int progress);

    void onTimer(long remain);
}
