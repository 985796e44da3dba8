package com.beltetra.mp3.downloader;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.application.AppConfig;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.KuwoMusic;
import com.beltetra.mp3.downloader.model.QQMusic;
import com.beltetra.mp3.downloader.model.SearchLog;
import com.beltetra.mp3.downloader.model.SearchMusic;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.model.XiamiMusic;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP, Jsoup and Bmob clients against the running stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetClientsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainScreenLabelsComeFromTheRankListAndATapFillsTheSearchBox() {
        VideoActivity activity = AppLauncher.launch();
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.tag);
        assertTrue(AppLauncher.until(() -> tags.getChildCount() > 0));
        assertEquals(10, tags.getChildCount());
        assertEquals("Blue Morning", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Satellite Heart", ((TextView) tags.getChildAt(9)).getText().toString());
        tags.getChildAt(3).performClick();
        assertEquals("Paper Boats", ((EditText) activity.findViewById(R.id.et_sou)).getText().toString());
    }

    @Test
    public void musicApisParseTheirAnswers() {
        SearchMusic.Song baidu = await(HttpClient::searchMusic, "blue").getResult().getSongInfo().getSongList().get(0);
        assertEquals("Blue Morning", baidu.getSongname());
        assertEquals("Blue Harbor", baidu.getArtistname());
        assertEquals("1007", baidu.getSongid());
        assertTrue(baidu.getSongPic().startsWith("http://"));
        SearchMusic kugou = await(HttpClient::searchKugouMusic, "BLUE");
        assertEquals(7, kugou.getResult().getSongInfo().getSongList().size());

        QQMusic qq = await(HttpClient::searchQQMusic, "blue").get(0);
        assertEquals("Blue Morning", qq.getSongname());
        assertEquals("00xTNJFoBinF5a", qq.getSongmid());
        assertEquals(1007, qq.getSongid());
        assertTrue(qq.getInterval() > 0);
        assertEquals("Blue Harbor", qq.getSinger().get(0).getName());

        List<XiamiMusic> xiami = await(HttpClient::searchXiamiMusic, "blue");
        assertEquals("Blue Morning", xiami.get(0).getSong_name());
        assertEquals("Blue Harbor", xiami.get(0).getArtist_name());
        assertTrue(xiami.get(0).getListen_file().endsWith("1007.mp3"));
        assertEquals("", xiami.get(3).getListen_file());

        KuwoMusic kuwo = await(HttpClient::searchKuwoMusic, "blue").get(0);
        assertEquals("Blue Morning", kuwo.getSong_name());
        assertEquals("1007", kuwo.getSong_id());

        Got<List<QQMusic>> rank = new Got<>();
        HttpClient.rankList(2, 10, 3, rank.http());
        assertEquals(5, rank.await().size());
        assertEquals("Echoes", rank.value.get(0).getSongname());

        Got<DownloadInfo> info = new Got<>();
        HttpClient.getMusicDownloadInfo("1007", info.http());
        assertEquals("Blue Morning", info.await().getSonginfo().getTitle());
        assertEquals("Blue Harbor", info.value.getSonginfo().getAuthor());
        assertTrue(info.value.getBitrate().getFile_link().endsWith("/1007.mp3"));
    }

    @Test
    public void filmPagesParseListsAndDetails() {
        String[] lists = {AppConfig.URL_RECOMMEND, "http://www.piaohua.com/html/kehuan/list_1.html",
                "http://www.dy2018.com/2/", "http://www.dy2018.com/html/tv/hytv/index.html",
                "http://www.ygdy8.net/html/gndy/dyzz/list_23_1.html"};
        for (String url : lists) {
            Got<List<Video>> list = new Got<>();
            if (url.equals(AppConfig.URL_RECOMMEND)) {
                JsoupClient.getRecommendVideoList(url, list.jsoup());
            } else if (url.contains("piaohua")) {
                JsoupClient.getVideoListForType(url, list.jsoup());
            } else if (url.contains("dy2018")) {
                JsoupClient.getDy2018VideoForType(url, list.jsoup());
            } else {
                JsoupClient.getYgVideoForType(url, list.jsoup());
            }
            Video first = list.await().get(0);
            assertFalse(url, first.getTitle().isEmpty());
            assertTrue(url, first.getDetailUrl().startsWith(url.substring(0, url.indexOf('/', 7))));
            assertTrue(url, first.getImg().endsWith(".jpg"));
            assertTrue(url, first.getDate().matches("\\d{4}-\\d\\d-\\d\\d"));

            Got<Video> detail = new Got<>();
            JsoupClient.getVideoDetail(first.getDetailUrl(), detail.jsoup());
            assertEquals(first.getTitle(), detail.await().getTitle());
            assertFalse(detail.value.getDesc().isEmpty());
            assertTrue(detail.value.getLinks().get(0).startsWith("ftp://"));
        }
    }

    @Test
    public void btPagesParseKeywordsListsAndDetails() {
        Got<List<Video>> hot = new Got<>();
        JsoupClient.getBTDaoKeyword(hot.jsoup());
        assertEquals("长夜追凶", hot.await().get(0).getTitle());

        Got<List<Video>> btdao = new Got<>();
        JsoupClient.getBTDaoSouList(1, "blue morning", btdao.jsoup());
        Video hit = btdao.await().get(0);
        assertEquals("Blue.Morning.2018.1080p.WEB-DL.x264", hit.getTitle());
        Got<String> magnet = new Got<>();
        JsoupClient.getBTDaoSouDetail(hit.getDetailUrl(), magnet.jsoup());
        assertTrue(magnet.await().startsWith("magnet:?xt=urn:btih:"));

        Got<List<Video>> zzd = new Got<>();
        JsoupClient.getZhongziSouList(1, "风起长安", zzd.jsoup());
        assertTrue(zzd.await().get(0).getTitle().startsWith("风起长安"));
        assertTrue(zzd.value.get(0).getLinks().get(0).startsWith("magnet:?xt=urn:btih:"));
    }

    @Test
    public void pagesAdvanceAndPastTheEndIsEmpty() {
        List<String> qq1 = new ArrayList<>();
        List<String> qq2 = new ArrayList<>();
        List<String> kuwo1 = new ArrayList<>();
        for (QQMusic m : pageOf(HttpClient::searchQQMusic, 1)) {
            qq1.add(m.getSongname());
        }
        for (QQMusic m : pageOf(HttpClient::searchQQMusic, 2)) {
            qq2.add(m.getSongname());
        }
        for (KuwoMusic m : pageOf(HttpClient::searchKuwoMusic, 1)) {
            kuwo1.add(m.getSong_name());
        }
        assertEquals(5, qq1.size());
        assertEquals(2, qq2.size());
        assertFalse(qq1.contains(qq2.get(0)));
        assertEquals(qq1, kuwo1);
        assertTrue(pageOf(HttpClient::searchXiamiMusic, 3).isEmpty());
        assertTrue(pageOf(HttpClient::searchMusic, 3).getResult().getSongInfo().getSongList().isEmpty());

        Got<List<Video>> bt1 = new Got<>();
        Got<List<Video>> bt2 = new Got<>();
        JsoupClient.getBTDaoSouList(1, "2018", bt1.jsoup());
        JsoupClient.getBTDaoSouList(2, "2018", bt2.jsoup());
        assertNotEquals(bt1.await().get(0).getTitle(), bt2.await().get(0).getTitle());
        Got<List<Video>> btEnd = new Got<>();
        JsoupClient.getZhongziSouList(4, "2018", btEnd.jsoup());
        assertTrue(btEnd.await().isEmpty());

        Got<List<Video>> dy1 = new Got<>();
        Got<List<Video>> dy2 = new Got<>();
        Got<List<Video>> dy3 = new Got<>();
        JsoupClient.getDy2018VideoForType("http://www.dy2018.com/2/", dy1.jsoup());
        JsoupClient.getDy2018VideoForType("http://www.dy2018.com/2/index_2.html", dy2.jsoup());
        JsoupClient.getDy2018VideoForType("http://www.dy2018.com/2/index_4.html", dy3.jsoup());
        assertNotEquals(dy1.await().get(0).getTitle(), dy2.await().get(0).getTitle());
        assertTrue(dy3.await().isEmpty());
    }

    @Test
    public void failingAnswersReachOnFail() {
        Got<DownloadInfo> unknownSong = new Got<>();
        HttpClient.getMusicDownloadInfo("999", unknownSong.http());
        unknownSong.awaitFail();
        Got<List<QQMusic>> unknownChart = new Got<>();
        HttpClient.rankList(1, 10, 99, unknownChart.http());
        unknownChart.awaitFail();
        Got<File> empty = new Got<>();
        HttpClient.downloadFile("", tmp.getRoot().getPath(), "", empty.http());
        empty.awaitFail();
        Got<File> missing = new Got<>();
        HttpClient.downloadFile("http://zhangmenshiting.qianqian.com/data2/music/999.mp3", tmp.getRoot().getPath(),
                "x.mp3", missing.http());
        missing.awaitFail();
        assertFalse(new File(tmp.getRoot(), "x.mp3").exists());
        Got<File> badKey = new Got<>();
        HttpClient.downloadFile("http://dl.stream.qqmusic.qq.com/M50000xTNJFoBinF5a.mp3?vkey=x&guid=1&fromtag=1",
                tmp.getRoot().getPath(), "y.mp3", badKey.http());
        badKey.awaitFail();

        Got<List<Video>> noType = new Got<>();
        JsoupClient.getVideoListForType("http://www.piaohua.com/html/nosuch/list_1.html", noType.jsoup());
        noType.awaitFail();
        Got<String> noMagnet = new Got<>();
        JsoupClient.getBTDaoSouDetail("http://www.btdao.me/", noMagnet.jsoup());
        noMagnet.awaitFail();
        Got<List<Video>> noHost = new Got<>();
        JsoupClient.getYgVideoForType("http://unknown.example.com/list_1.html", noHost.jsoup());
        noHost.awaitFail();
        Got<List<Video>> noHits = new Got<>();
        JsoupClient.getBTDaoSouList(1, "zzzz", noHits.jsoup());
        assertTrue(noHits.await().isEmpty());
    }

    @Test
    public void downloadFileReportsProgressAndWritesTheFile() {
        final List<Float> progress = new ArrayList<>();
        Got<File> got = new Got<File>() {
            @Override
            void progress(float p) {
                progress.add(p);
            }
        };
        HttpClient.downloadFile("http://zhangmenshiting.qianqian.com/data2/music/1007.mp3", tmp.getRoot().getPath(),
                "Blue Harbor - Blue Morning.mp3", got.http());
        File file = got.await();
        assertEquals(new File(tmp.getRoot(), "Blue Harbor - Blue Morning.mp3"), file);
        assertEquals(66730, file.length());
        assertEquals(0f, progress.get(0), 0f);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(HttpClient.ACTION_REFRESH, sent.get(sent.size() - 1).getAction());

        // QQ's stream accepts the keys VideoApplication loaded from Bmob, in the URL QQSearchFragment builds.
        assertTrue(AppLauncher.until(() -> AppConfig.V_KEY != null));
        Got<File> qq = new Got<>();
        HttpClient.downloadFile("http://dl.stream.qqmusic.qq.com/M50000xTNJFoBinF5a.mp3?vkey="
                + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1", tmp.getRoot().getPath(), "qq.mp3", qq.http());
        assertEquals(66730, qq.await().length());
    }

    /** ZhongZiDiSearchFragment's search log as it saves it, found again by a where on its columns. */
    @Test
    public void savedRowIsFoundByWhere() {
        SearchLog log = new SearchLog();
        log.setSearch_keyword("net-test");
        log.setSearch_count(3);
        Got<String> saved = new Got<>();
        log.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
                saved.finish(id, e);
            }
        });
        assertNotNull(saved.await());
        assertEquals(1, findLogs(3).size());
        assertEquals(0, findLogs(4).size());
    }

    private static List<SearchLog> findLogs(int count) {
        BmobQuery<SearchLog> query = new BmobQuery<>();
        query.addWhereEqualTo("search_keyword", "net-test");
        query.addWhereEqualTo("search_count", count);
        Got<List<SearchLog>> found = new Got<>();
        query.findObjects(new FindListener<SearchLog>() {
            @Override
            public void done(List<SearchLog> list, BmobException e) {
                found.finish(list, e);
            }
        });
        return found.await();
    }

    interface Search<T> {
        void run(int page, int size, String keyword, HttpCallback<T> callback);
    }

    private static <T> T await(Search<T> search, String keyword) {
        Got<T> got = new Got<>();
        search.run(1, 30, keyword, got.http());
        return got.await();
    }

    private static <T> T pageOf(Search<T> search, int page) {
        Got<T> got = new Got<>();
        search.run(page, 5, "Blue", got.http());
        return got.await();
    }

    /** One callback's outcome; it must land on the main thread. */
    static class Got<T> {
        T value;
        boolean done;
        boolean failed;

        void finish(T v, Exception e) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            value = v;
            failed = e != null;
            done = true;
        }

        void progress(float p) {
        }

        HttpCallback<T> http() {
            return new HttpCallback<T>() {
                @Override
                public void onSuccess(T response) {
                    finish(response, null);
                }

                @Override
                public void onFail(Exception e) {
                    finish(null, e);
                }

                @Override
                public void onProgress(float p) {
                    progress(p);
                }
            };
        }

        JsoupCallback<T> jsoup() {
            return new JsoupCallback<T>() {
                @Override
                public void onSuccess(T data) {
                    finish(data, null);
                }

                @Override
                public void onFail() {
                    finish(null, new Exception());
                }
            };
        }

        T await() {
            assertTrue(AppLauncher.until(() -> done));
            assertFalse(failed);
            assertNotNull(value);
            return value;
        }

        void awaitFail() {
            assertTrue(AppLauncher.until(() -> done));
            assertTrue(failed);
        }
    }
}
