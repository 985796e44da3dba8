package com.beltetra.mp3.downloader.model;

import java.util.List;

/**
 * A QQ music search or rank-list entry. Field names are the JSON keys; interval is in seconds.
 */
public class QQMusic {
    private long songid;
    private String songmid;
    private String songname;
    private int interval;
    private List<Singer> singer;
    /**
     * Not in the JSON: the joined singer names, set by the caller.
     */
    private transient String artist;

    public long getSongid() {
        return songid;
    }

    public String getSongmid() {
        return songmid;
    }

    public String getSongname() {
        return songname;
    }

    public int getInterval() {
        return interval;
    }

    public List<Singer> getSinger() {
        return singer;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public static class Singer {
        private String name;

        public String getName() {
            return name;
        }
    }
}
