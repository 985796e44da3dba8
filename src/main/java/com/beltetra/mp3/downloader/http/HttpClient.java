/*
 * Wraps several music sites' HTTP APIs and file downloads in static methods. Each method builds a
 * GET request with OkHttpUtils; an Answer subclass then extracts the useful part of the parsed
 * JSON and hands it to the caller's HttpCallback. An extraction that returns null is treated as a
 * failed request, so onSuccess only ever receives non-null results. downloadFile skips JSON and
 * streams the body to disk with FileCallBack. Null keywords and ids are sent as empty strings.
 */
package com.beltetra.mp3.downloader.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beltetra.mp3.downloader.application.VideoApplication;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.KuwoMusic;
import com.beltetra.mp3.downloader.model.QQMusic;
import com.beltetra.mp3.downloader.model.SearchMusic;
import com.beltetra.mp3.downloader.model.XiamiMusic;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The music APIs. Every callback arrives on the main thread; an unreachable host, an error status
 * or an answer that does not parse into the expected shape calls onFail.
 */
public class HttpClient {
    /**
     * Serves both search and the file-link lookup; the method parameter chooses which one.
     */
    private static final String BAIDU_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting";
    private static final String KUGOU_URL = "http://songsearch.kugou.com/song_search_v2";
    private static final String QQ_SEARCH_URL = "http://c.y.qq.com/soso/fcgi-bin/client_search_cp";
    private static final String QQ_RANK_URL = "http://c.y.qq.com/v8/fcg-bin/fcg_v8_toplist_cp.fcg";
    private static final String XIAMI_URL = "http://api.xiami.com/web";
    private static final String KUWO_URL = "http://search.kuwo.cn/r.s";
    /**
     * Any completed download sends this broadcast, which MyDownloadFragment listens for.
     */
    public static final String ACTION_REFRESH = "intent.refresh";

    /**
     * Baidu search, answered as result.song_info.song_list[]. A non-null response always has
     * result and song_info.
     */
    public static void searchMusic(int page, int pageSize, String keyword, final HttpCallback<SearchMusic> callback) {
        // Page and pageSize are sent as decimal strings with no range check, so the page numbering
        // follows whatever the caller passes.
        OkHttpUtils.get().url(BAIDU_URL)
                .addParams("method", "baidu.ting.search.merge")
                .addParams("query", text(keyword))
                .addParams("page_no", String.valueOf(page))
                .addParams("page_size", String.valueOf(pageSize))
                .addParams("type", "0")
                .addParams("format", "json")
                .build()
                .execute(new SearchMusicCallback(callback));
    }

    /**
     * KuGou search; it answers in the same shape as Baidu's.
     */
    public static void searchKugouMusic(int page, int pageSize, String keyword, final HttpCallback<SearchMusic> callback) {
        // Parsed with the same SearchMusicCallback as Baidu, so an answer without result.song_info
        // fails in the same way.
        OkHttpUtils.get().url(KUGOU_URL)
                .addParams("keyword", text(keyword))
                .addParams("page", String.valueOf(page))
                .addParams("pagesize", String.valueOf(pageSize))
                .addParams("platform", "WebFilter")
                .addParams("format", "json")
                .build()
                .execute(new SearchMusicCallback(callback));
    }

    /**
     * Kuwo counts its pages from 0, so page 1 is sent as pn=0.
     */
    public static void searchKuwoMusic(int page, int pageSize, String keyword, final HttpCallback<List<KuwoMusic>> callback) {
        // For example, page 3 with pageSize 20 sends pn=2 and rn=20.
        OkHttpUtils.get().url(KUWO_URL)
                .addParams("all", text(keyword))
                .addParams("ft", "music")
                .addParams("itemset", "web_2013")
                .addParams("client", "kt")
                .addParams("pn", String.valueOf(page - 1))
                .addParams("rn", String.valueOf(pageSize))
                .addParams("rformat", "json")
                .addParams("encoding", "utf8")
                .build()
                .execute(new Answer<KuwoResult, List<KuwoMusic>>(KuwoResult.class, callback) {
                    @Override
                    List<KuwoMusic> extract(KuwoResult response) {
                        // A null abslist makes Answer call onFail; an empty list still counts as
                        // success.
                        return response.abslist;
                    }
                });
    }

    /**
     * Sends the page unchanged as p, without the offset that Kuwo needs.
     */
    public static void searchQQMusic(int page, int pageSize, String keyword, final HttpCallback<List<QQMusic>> callback) {
        OkHttpUtils.get().url(QQ_SEARCH_URL)
                .addParams("w", text(keyword))
                .addParams("p", String.valueOf(page))
                .addParams("n", String.valueOf(pageSize))
                .addParams("format", "json")
                .build()
                .execute(new Answer<QQSearchResult, List<QQMusic>>(QQSearchResult.class, callback) {
                    @Override
                    List<QQMusic> extract(QQSearchResult response) {
                        // Walks data.song.list and gives null at the first missing level, so the
                        // request fails instead of throwing a NullPointerException.
                        return response.data == null || response.data.song == null ? null : response.data.song.list;
                    }
                });
    }

    public static void searchXiamiMusic(int page, int pageSize, String keyword, final HttpCallback<List<XiamiMusic>> callback) {
        // The version, app_key and route are fixed query values; only key, page and limit vary.
        OkHttpUtils.get().url(XIAMI_URL)
                .addParams("v", "2.0")
                .addParams("app_key", "1")
                .addParams("r", "search/songs")
                .addParams("key", text(keyword))
                .addParams("page", String.valueOf(page))
                .addParams("limit", String.valueOf(pageSize))
                .build()
                .execute(new Answer<XiamiResult, List<XiamiMusic>>(XiamiResult.class, callback) {
                    @Override
                    List<XiamiMusic> extract(XiamiResult response) {
                        // A missing data object or a null songs list both yield null, which fails
                        // the request.
                        return response.data == null ? null : response.data.songs;
                    }
                });
    }

    /**
     * One page of a QQ chart: page counts from 1, size songs per page, topId names the chart
     * (rankList(1, 10, 3) is the first ten songs of chart 3).
     */
    public static void rankList(int page, int size, int topId, final HttpCallback<List<QQMusic>> callback) {
        // Converts the page into an offset: page 3 with size 20 sends song_begin=40 and
        // song_num=20.
        OkHttpUtils.get().url(QQ_RANK_URL)
                .addParams("topid", String.valueOf(topId))
                .addParams("song_begin", String.valueOf((page - 1) * size))
                .addParams("song_num", String.valueOf(size))
                .addParams("type", "top")
                .addParams("format", "json")
                .build()
                .execute(new Answer<QQRankResult, List<QQMusic>>(QQRankResult.class, callback) {
                    @Override
                    List<QQMusic> extract(QQRankResult response) {
                        // An answer without songlist is rejected through Answer.
                        if (response.songlist == null) {
                            return null;
                        }
                        // Unwraps each row's data and skips null rows and rows without data, so
                        // the list holds only songs. The list may be empty, which still counts as
                        // success.
                        List<QQMusic> songs = new ArrayList<>();
                        for (QQRankResult.Row row : response.songlist) {
                            if (row != null && row.data != null) {
                                songs.add(row.data);
                            }
                        }
                        return songs;
                    }
                });
    }

    /**
     * Baidu's song info and file link. An unknown song (no bitrate in the answer) calls onFail.
     */
    public static void getMusicDownloadInfo(String songId, final HttpCallback<DownloadInfo> callback) {
        OkHttpUtils.get().url(BAIDU_URL)
                .addParams("method", "baidu.ting.song.play")
                .addParams("songid", text(songId))
                .addParams("format", "json")
                .build()
                .execute(new Answer<DownloadInfo, DownloadInfo>(DownloadInfo.class, callback) {
                    @Override
                    DownloadInfo extract(DownloadInfo response) {
                        // Returning null for a missing bitrate makes Answer call onFail, so
                        // onSuccess always receives a DownloadInfo whose getBitrate() is non-null.
                        return response.getBitrate() == null ? null : response;
                    }
                });
    }

    /**
     * Streams url into destDir/fileName, reporting progress from 0 to 1. An empty url or name, an
     * unreachable host or an error status calls onFail. A finished file (every caller saves music)
     * also sends the "intent.refresh" broadcast.
     */
    public static void downloadFile(final String url, String destDir, final String fileName, final HttpCallback<File> callback) {
        // Invalid arguments still fail through a post to the main looper, so onFail never runs
        // before downloadFile returns, the same as for network errors.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destDir) || TextUtils.isEmpty(fileName)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The message quotes both values, so an empty one shows up as "".
                    callback.onFail(new IllegalArgumentException("empty url or file name: \"" + url + "\", \"" + fileName + "\""));
                }
            });
            return;
        }
        // OkHttpUtils' FileCallBack saves the response body under destDir with the given fileName
        // and hands back the resulting File.
        OkHttpUtils.get().url(url)
                .build()
                .execute(new FileCallBack(destDir, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // The progress fraction is passed through as given; total and id are
                        // dropped.
                        callback.onProgress(progress);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // When CONTEXT is null, the broadcast is skipped, but onSuccess still
                        // runs.
                        if (VideoApplication.CONTEXT != null) {
                            // The refresh broadcast is sent before onSuccess runs; DownloadMusic's
                            // onSuccess then sends its own media-scan broadcast for the same file.
                            VideoApplication.CONTEXT.sendBroadcast(new Intent(ACTION_REFRESH));
                        }
                        callback.onSuccess(file);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors reported by OkHttpUtils reach the caller unchanged.
                        callback.onFail(e);
                    }
                });
    }

    private static String text(String s) {
        // Keeps null out of addParams by sending an empty string instead.
        return s == null ? "" : s;
    }

    /**
     * Hands the caller the part of a JSON answer that extract finds. An answer of the wrong shape
     * (extract gives null), an error status or an unreachable host calls onFail.
     */
    private abstract static class Answer<R, T> extends JsonCallback<R> {
        /**
         * The caller's callback. R is the parsed JSON type and T is the part handed on to the
         * caller.
         */
        private final HttpCallback<T> callback;

        Answer(Class<R> clazz, HttpCallback<T> callback) {
            super(clazz);
            this.callback = callback;
        }

        /**
         * Returns the useful part of a parsed answer, or null when the answer lacks it. It is only
         * called with a non-null response.
         */
        abstract T extract(R response);

        @Override
        public void onResponse(R response, int id) {
            // A null parse result never reaches extract, so extract implementations only need to
            // guard the inner fields.
            T result = response == null ? null : extract(response);
            if (result == null) {
                // A null parse and a null extract fail with the same IOException, so the caller
                // cannot tell them apart.
                callback.onFail(new IOException("unexpected answer"));
                return;
            }
            callback.onSuccess(result);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport errors are forwarded without wrapping.
            callback.onFail(e);
        }
    }

    /**
     * Baidu and KuGou: a non-null answer must have result.song_info, because the fragments walk
     * that chain without null checks.
     */
    private static class SearchMusicCallback extends Answer<SearchMusic, SearchMusic> {

        SearchMusicCallback(HttpCallback<SearchMusic> callback) {
            super(SearchMusic.class, callback);
        }

        @Override
        SearchMusic extract(SearchMusic response) {
            // Hands back the whole SearchMusic rather than an inner list, once both result and
            // song info are present.
            return response.getResult() == null || response.getResult().getSongInfo() == null ? null : response;
        }
    }

    /**
     * {"code":0,"data":{"song":{"list":[...]}}}
     */
    private static class QQSearchResult {
        /**
         * Field names mirror the keys of the JSON shown above; each level may be absent, which
         * extract checks.
         */
        Data data;

        static class Data {
            Song song;
        }

        static class Song {
            List<QQMusic> list;
        }
    }

    /**
     * {"code":0,"songlist":[{"data":{...}}]}
     */
    private static class QQRankResult {
        /**
         * Each row wraps one song under data, which rankList unwraps.
         */
        List<Row> songlist;

        static class Row {
            QQMusic data;
        }
    }

    /**
     * {"state":0,"data":{"songs":[...]}}
     */
    private static class XiamiResult {
        Data data;

        static class Data {
            List<XiamiMusic> songs;
        }
    }

    /**
     * {"TOTAL":"n","abslist":[...]}
     */
    private static class KuwoResult {
        /**
         * Only abslist is read; TOTAL is ignored.
         */
        List<KuwoMusic> abslist;
    }
}
