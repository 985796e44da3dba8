package com.beltetra.mp3.downloader.model;

/**
 * A recommended song. Field names are the JSON keys.
 */
public class TodayMusic {
    private String song_id;
    private String title;
    private String pic_big;

    public String getSong_id() {
        return song_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic_big() {
        return pic_big;
    }
}
