/*
 * Scrapes film and BT sites with Jsoup. Each public method builds a URL and a Parser; load fetches
 * the page on a three-thread daemon pool, runs the parser there and posts the outcome to the main
 * thread. A parser signals failure by throwing or by returning null, and both end in onFail with
 * no arguments. List parsers skip entries that lack a title link instead of failing the whole
 * page.
 */
package com.beltetra.mp3.downloader.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beltetra.mp3.downloader.model.Video;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The film and BT sites' HTML pages. Pages are fetched and parsed off the main thread; onSuccess
 * and onFail arrive on the main thread. A page that cannot be fetched calls onFail; list methods
 * never pass null to onSuccess (no rows is an empty list).
 */
public class JsoupClient {
    private static final String TAG = "JsoupClient";
    private static final String BTDAO_HOST = "http://www.btdao.me";
    private static final String ZHONGZIDI_HOST = "http://www.zhongzidi.com";
    /**
     * Sent with every request, so the sites see a mobile browser.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 7.1.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0 Mobile Safari/537.36";
    /**
     * Timeout in milliseconds, 15 seconds, for each Jsoup connection.
     */
    private static final int TIMEOUT = 15000;
    /**
     * At most three pages load at once, and further requests wait in the pool's queue. Daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "JsoupClient");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Turns a fetched page into the caller's result. It runs on a pool thread, and an exception or
     * a null result means failure.
     */
    private interface Parser<T> {
        T parse(Document doc) throws IOException;
    }

    /**
     * BT道 results for a keyword, page counting from 1.
     */
    public static void getBTDaoSouList(int page, String keyword, JsoupCallback<List<Video>> callback) {
        // The keyword is URL-encoded into the path; for example, page 2 for keyword x requests
        // /list/x-s1d-2.html.
        load(BTDAO_HOST + "/list/" + encode(keyword) + "-s1d-" + page + ".html", new Parser<List<Video>>() {
            @Override
            public List<Video> parse(Document doc) {
                List<Video> videos = new ArrayList<>();
                for (Element item : doc.select("div.search-item")) {
                    Element a = item.select("h3 a").first();
                    // Items without a heading link are skipped rather than added without a title
                    // or URL.
                    if (a == null) {
                        continue;
                    }
                    Video video = new Video();
                    video.setTitle(a.text());
                    // absUrl resolves a relative href against the page URL and gives an empty
                    // string when it cannot.
                    video.setDetailUrl(a.absUrl("href"));
                    // A missing date element gives an empty date, not null.
                    video.setDate(text(item.select("b.date").first()));
                    videos.add(video);
                }
                return videos;
            }
        }, callback);
    }

    /**
     * The magnet link of a BT道 detail page.
     */
    public static void getBTDaoSouDetail(String detailUrl, JsoupCallback<String> callback) {
        load(detailUrl, new Parser<String>() {
            @Override
            public String parse(Document doc) throws IOException {
                // Looks first for the element with id magnet, then for any link whose href starts
                // with magnet:.
                Element a = doc.select("a#magnet").first();
                if (a == null) {
                    a = doc.select("a[href^=magnet:]").first();
                }
                if (a == null) {
                    // A page without a magnet link fails through the catch in load, and the
                    // message carries the page location.
                    throw new IOException("no magnet link in " + doc.location());
                }
                // The href is returned as written, not resolved against the page.
                return a.attr("href");
            }
        }, callback);
    }

    /**
     * BT道's hot keywords, one Video each, the keyword as its title.
     */
    public static void getBTDaoKeyword(JsoupCallback<List<Video>> callback) {
        load(BTDAO_HOST + "/", new Parser<List<Video>>() {
            @Override
            public List<Video> parse(Document doc) {
                List<Video> videos = new ArrayList<>();
                // Every anchor under div.hot-words becomes one Video; none are skipped, not even
                // one with empty text.
                for (Element a : doc.select("div.hot-words a")) {
                    Video video = new Video();
                    video.setTitle(a.text());
                    video.setDetailUrl(a.absUrl("href"));
                    videos.add(video);
                }
                return videos;
            }
        }, callback);
    }

    /**
     * 种子帝 results for a keyword, page counting from 1; each item carries its magnet links.
     */
    public static void getZhongziSouList(int page, String keyword, JsoupCallback<List<Video>> callback) {
        // For example, page 1 for the keyword "a b" requests /list/a%20b/1.
        load(ZHONGZIDI_HOST + "/list/" + encode(keyword) + "/" + page, new Parser<List<Video>>() {
            @Override
            public List<Video> parse(Document doc) {
                List<Video> videos = new ArrayList<>();
                for (Element row : doc.select("tr.item")) {
                    Element a = row.select("td.title a").first();
                    if (a == null) {
                        continue;
                    }
                    // Collects every magnet link in the row, so one Video can hold several links.
                    List<String> links = new ArrayList<>();
                    for (Element link : row.select("a[href^=magnet:]")) {
                        links.add(link.attr("href"));
                    }
                    // Rows without any magnet link are dropped, so each returned Video has at
                    // least one link.
                    if (links.isEmpty()) {
                        continue;
                    }
                    Video video = new Video();
                    video.setTitle(a.text());
                    video.setDetailUrl(a.absUrl("href"));
                    video.setDate(text(row.select("td.date").first()));
                    video.setLinks(links);
                    videos.add(video);
                }
                return videos;
            }
        }, callback);
    }

    /**
     * A dy2018 category page.
     */
    public static void getDy2018VideoForType(String url, JsoupCallback<List<Video>> callback) {
        // Uses the same FILM_LIST parser as the other three category methods; only the URL
        // differs.
        load(url, FILM_LIST, callback);
    }

    /**
     * A recommend page (AppConfig.URL_RECOMMEND).
     */
    public static void getRecommendVideoList(String url, JsoupCallback<List<Video>> callback) {
        load(url, FILM_LIST, callback);
    }

    /**
     * A piaohua category page.
     */
    public static void getVideoListForType(String url, JsoupCallback<List<Video>> callback) {
        load(url, FILM_LIST, callback);
    }

    /**
     * A ygdy8 category page.
     */
    public static void getYgVideoForType(String url, JsoupCallback<List<Video>> callback) {
        load(url, FILM_LIST, callback);
    }

    /**
     * A film's detail page (piaohua, dy2018 or ygdy8): title, cover, description and its download
     * links (ftp, magnet, ed2k, thunder).
     */
    public static void getVideoDetail(final String detailUrl, JsoupCallback<Video> callback) {
        load(detailUrl, new Parser<Video>() {
            @Override
            public Video parse(Document doc) {
                Video video = new Video();
                // The requested URL, not the page's own location, is stored as the detail URL.
                video.setDetailUrl(detailUrl);
                Element h1 = doc.select("h1").first();
                // Falls back to the document title when the page has no h1.
                video.setTitle(h1 != null ? h1.text() : doc.title());
                // Tries img.cover first, then the first image inside #Zoom; when neither exists,
                // the image stays unset.
                Element img = doc.select("img.cover").first();
                if (img == null) {
                    img = doc.select("#Zoom img").first();
                }
                if (img != null) {
                    video.setImg(img.absUrl("src"));
                }
                video.setDesc(text(doc.select("#desc").first()));
                // Removes the label, so "发布时间：X" becomes "X".
                video.setDate(text(doc.select("p.date").first()).replace("发布时间：", ""));
                List<String> links = new ArrayList<>();
                // Scans every link on the page and keeps those whose scheme, in any letter case,
                // is ftp, magnet, ed2k or thunder.
                for (Element a : doc.select("a[href]")) {
                    // Trimming first keeps leading spaces from hiding the scheme.
                    String href = a.attr("href").trim();
                    // Locale.ROOT keeps the lower-casing independent of the device language.
                    String lower = href.toLowerCase(Locale.ROOT);
                    if ((lower.startsWith("ftp://") || lower.startsWith("magnet:") || lower.startsWith("ed2k://")
                            || lower.startsWith("thunder://")) && !links.contains(href)) {
                        links.add(href);
                    }
                }
                video.setLinks(links);
                return video;
            }
        }, callback);
    }

    /**
     * The list markups of the film sites: piaohua's "ul.ul-imgtxt1 > li" and the
     * "table.tbspan" of dy2018 and ygdy8.
     */
    private static final Parser<List<Video>> FILM_LIST = new Parser<List<Video>>() {
        @Override
        public List<Video> parse(Document doc) {
            List<Video> videos = new ArrayList<>();
            // Both loops always run, so the result lists the ul-imgtxt1 entries first and the
            // table entries after them.
            for (Element li : doc.select("ul.ul-imgtxt1 > li")) {
                Element a = li.select("h3 a").first();
                if (a == null) {
                    continue;
                }
                // The first span in the item is taken as its date.
                videos.add(film(a, li.select("img").first(), text(li.select("span").first())));
            }
            for (Element table : doc.select("table.tbspan")) {
                Element a = table.select("a.ulink").first();
                if (a == null) {
                    continue;
                }
                // The first font element holds the date after the 日期： label, and the label is
                // removed.
                videos.add(film(a, table.select("img").first(), text(table.select("font").first()).replace("日期：", "")));
            }
            return videos;
        }
    };

    private static Video film(Element a, Element img, String date) {
        Video video = new Video();
        video.setTitle(a.text());
        video.setDetailUrl(a.absUrl("href"));
        if (img != null) {
            video.setImg(img.absUrl("src"));
        }
        // The date is never null here, because text() returns an empty string for a missing
        // element. trim removes spaces left around the date once the label is removed.
        video.setDate(date.trim());
        return video;
    }

    private static String text(Element e) {
        return e == null ? "" : e.text();
    }

    private static String encode(String keyword) {
        try {
            // URLEncoder writes spaces as +, which is not read as a space in a path, so each +
            // becomes %20. A null keyword encodes as an empty string.
            return URLEncoder.encode(keyword == null ? "" : keyword.trim(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static <T> void load(final String url, final Parser<T> parser, final JsoupCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The result and ok start in the failure state, so any exception leaves them that
                // way.
                T result = null;
                boolean ok = false;
                try {
                    Document doc = Jsoup.connect(url).userAgent(USER_AGENT).timeout(TIMEOUT).get();
                    result = parser.parse(doc);
                    // A parser that returns null counts as a failure, which keeps onSuccess from
                    // ever receiving null.
                    ok = result != null;
                } catch (Exception e) {
                    // Fetch, timeout and parse errors are only logged; the callback receives no
                    // detail.
                    Log.w(TAG, "load failed: " + url, e);
                }
                // Copied into final locals so that the main-thread Runnable can capture them.
                final T data = result;
                final boolean success = ok;
                // A Handler on the main looper delivers the result, so callbacks may update views
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }
}
