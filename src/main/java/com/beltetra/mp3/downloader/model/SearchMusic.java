/*
 * Gson mapping for a search response nested as result, then song_info, then song_list, which is a
 * list of Song entries. Parsing fills this chain from the top down, so a caller reaches the songs
 * through getResult().getSongInfo().getSongList(). Any level missing from the JSON leaves that
 * getter returning null.
 */
package com.beltetra.mp3.downloader.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchMusic {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class SongInfo {

        /**
         * Maps the snake_case JSON key to the camelCase field; without the annotation, Gson would
         * look for a key named songList.
         */
        @SerializedName("song_list")
        private List<Song> songList;

        public List<Song> getSongList() {
            return songList;
        }

        public void setSongList(List<Song> songList) {
            this.songList = songList;
        }
    }

    public static class Result {

        @SerializedName("song_info")
        private SongInfo songInfo;

        public SongInfo getSongInfo() {
            return songInfo;
        }

        public void setSongInfo(SongInfo songInfo) {
            this.songInfo = songInfo;
        }
    }

    public static class Song {

        /**
         * Four fields take JSON keys that differ from their names: title, author, song_id and
         * pic_small. Renaming one of these fields keeps parsing intact, but changing an annotation
         * value breaks it.
         */
        @SerializedName("title")
        private String songname;//歌曲名称
        @SerializedName("author")
        private String artistname;//艺术家
        @SerializedName("song_id")
        private String songid;
        @SerializedName("pic_small")
        private String songPic;//歌曲图片
        /**
         * versions and album_title have no annotation, so Gson matches the JSON keys versions and
         * album_title literally.
         */
        private String versions;//版本信息
        private String album_title;//专辑名称

        public String getSongname() {
            return songname;
        }

        public void setSongname(String songname) {
            this.songname = songname;
        }

        public String getArtistname() {
            return artistname;
        }

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public String getAlbum_title() {
            return album_title;
        }

        public void setAlbum_title(String album_title) {
            this.album_title = album_title;
        }

        public void setArtistname(String artistname) {
            this.artistname = artistname;
        }

        public String getSongid() {
            return songid;
        }

        public String getSongPic() {
            return songPic;
        }

        public void setSongPic(String songPic) {
            this.songPic = songPic;
        }

        public void setSongid(String songid) {
            this.songid = songid;
        }
    }
}
