/*
 * Holds one music video record. It has no setters, so only reflection-based filling can set the
 * fields, and each getter returns its field as stored; getArtists returns the list itself, not a
 * copy.
 */
package com.free.mp3.search.model;

import java.util.List;

/**
 * A music video entry. Field names are the JSON keys.
 */
public class YinYueMV {
    private long videoId;
    private String title;
    private String description;
    private String duration;
    private String dateCreated;
    private String image;
    private List<Artist> artists;

    public long getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getImage() {
        return image;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * One performer of the video; only the name is kept.
     */
    public static class Artist {
        private String artistName;

        public String getArtistName() {
            return artistName;
        }
    }
}
