package com.beltetra.mp3.downloader.model;

/**
 * A Xiami search entry. Field names are the JSON keys; listen_file is the mp3 URL and may be
 * empty.
 */
public class XiamiMusic {
    private long song_id;
    private String song_name;
    private String artist_name;
    private String listen_file;

    public long getSong_id() {
        return song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getListen_file() {
        return listen_file;
    }
}
