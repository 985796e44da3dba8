/*
 * Parsed answer of a song-details request: title, author and picture under songinfo, and the
 * playable file link under bitrate, which PlayService reads to play Baidu songs.
 */
package com.beltetra.mp3.downloader.model;

/**
 * Song details and its download link. Field names are the JSON keys.
 */
public class DownloadInfo {
    private SongInfo songinfo;
    private Bitrate bitrate;

    public SongInfo getSonginfo() {
        return songinfo;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }

    public static class SongInfo {
        private String title;
        private String author;
        private String pic_radio;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getPic_radio() {
            return pic_radio;
        }
    }

    public static class Bitrate {
        /**
         * PlayService passes this link to the player; a null or empty link ends in playFailed and
         * a toast.
         */
        private String file_link;

        public String getFile_link() {
            return file_link;
        }
    }
}
