/*
 * Kuwo search rows: song name and artist name. There is no cover, so every row shows the default
 * image.
 */
package com.beltetra.mp3.downloader.adapter;

import com.beltetra.mp3.downloader.model.KuwoMusic;

public class SearchKuwoMusicAdapter extends MusicListAdapter<KuwoMusic> {

    @Override
    protected String getTitle(KuwoMusic item) {
        return item.getSong_name();
    }

    @Override
    protected String getArtist(KuwoMusic item) {
        return item.getArtist_name();
    }
}
