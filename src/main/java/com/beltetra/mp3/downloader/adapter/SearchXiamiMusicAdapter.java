/*
 * Gives each Xiami search entry's song name as its title and its artist name as its artist for the
 * inherited list rows.
 */
package com.beltetra.mp3.downloader.adapter;

import com.beltetra.mp3.downloader.model.XiamiMusic;

public class SearchXiamiMusicAdapter extends MusicListAdapter<XiamiMusic> {

    @Override
    protected String getTitle(XiamiMusic item) {
        return item.getSong_name();
    }

    @Override
    protected String getArtist(XiamiMusic item) {
        return item.getArtist_name();
    }
}
