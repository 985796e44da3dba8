package com.beltetra.mp3.downloader.model;

/**
 * A Kuwo search entry. Field names are the JSON keys.
 */
public class KuwoMusic {
    private String song_id;
    private String song_name;
    private String artist_name;

    public String getSong_id() {
        return song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getArtist_name() {
        return artist_name;
    }
}
