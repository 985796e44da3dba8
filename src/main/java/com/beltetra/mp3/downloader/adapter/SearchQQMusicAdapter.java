/*
 * QQ search rows: the song name, and the singers joined into one artist string.
 */
package com.beltetra.mp3.downloader.adapter;

import com.beltetra.mp3.downloader.model.QQMusic;

public class SearchQQMusicAdapter extends MusicListAdapter<QQMusic> {

    @Override
    protected String getTitle(QQMusic item) {
        return item.getSongname();
    }

    /**
     * Singer names joined with commas, as the search fragment builds the artist.
     */
    @Override
    protected String getArtist(QQMusic item) {
        // For example, singers A and B give "A,B". A null or empty singer list gives "".
        StringBuilder artist = new StringBuilder();
        if (item.getSinger() != null) {
            for (int i = 0; i < item.getSinger().size(); i++) {
                if (i > 0) {
                    artist.append(",");
                }
                artist.append(item.getSinger().get(i).getName());
            }
        }
        return artist.toString();
    }
}
