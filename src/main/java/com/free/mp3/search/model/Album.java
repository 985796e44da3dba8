package com.free.mp3.search.model;

/**
 * A new album entry. Field names are the JSON keys.
 */
public class Album {
    private String title;
    private String author;
    private String publishtime;
    private String pic_radio;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public String getPic_radio() {
        return pic_radio;
    }
}
