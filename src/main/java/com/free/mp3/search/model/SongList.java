package com.free.mp3.search.model;

/**
 * A song list entry. Field names are the JSON keys.
 */
public class SongList {
    private String listid;
    private String title;
    private String tag;
    private String pic_300;

    public String getListid() {
        return listid;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getPic_300() {
        return pic_300;
    }
}
