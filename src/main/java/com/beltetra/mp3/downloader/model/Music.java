/*
 * Plain holder for one play-list song. PlayService reads from, song_id, path and duration to find
 * and play it, and CoverLoader reads coverPath for the play bar image.
 */
package com.beltetra.mp3.downloader.model;

/**
 * A song in the play list. path is a URL for ONLINE songs and a file path for LOCAL ones;
 * duration is in milliseconds.
 */
public class Music {
    private Type type;
    private From from;
    /**
     * For BAIDU songs PlayService sends this id, as a decimal string, to look up the file link,
     * and path is not used.
     */
    private long song_id;
    private String songmid;//qq 歌曲mid
    private String title;
    private String artist;
    /**
     * Zero or less means unknown; when the player is prepared, PlayService fills it from
     * MediaPlayer.getDuration().
     */
    private long duration;
    private String path;
    private String fileName;
    /**
     * Shown only if it names an existing file that decodes; otherwise CoverLoader falls back to
     * the default cover.
     */
    private String coverPath;

    public enum Type {
        ONLINE,
        LOCAL
    }

    /**
     * Only BAIDU changes how PlayService plays the song; QQ, XIAMI and null all play path
     * directly.
     */
    public enum From {
        BAIDU,
        QQ,
        XIAMI
    }

    public void setType(Type type) {
        this.type = type;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public long getSong_id() {
        return song_id;
    }

    public void setSong_id(long song_id) {
        this.song_id = song_id;
    }

    public void setSongmid(String songmid) {
        this.songmid = songmid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
