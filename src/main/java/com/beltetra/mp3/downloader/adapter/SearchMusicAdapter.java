/*
 * Song rows for SearchMusic.Song: song name, artist name and the song's picture. A null picture
 * shows the default cover.
 */
package com.beltetra.mp3.downloader.adapter;

import com.beltetra.mp3.downloader.model.SearchMusic;

public class SearchMusicAdapter extends MusicListAdapter<SearchMusic.Song> {

    @Override
    protected String getTitle(SearchMusic.Song item) {
        return item.getSongname();
    }

    @Override
    protected String getArtist(SearchMusic.Song item) {
        return item.getArtistname();
    }

    @Override
    protected String getPic(SearchMusic.Song item) {
        return item.getSongPic();
    }
}
