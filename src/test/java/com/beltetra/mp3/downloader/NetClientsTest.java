package com.beltetra.mp3.downloader;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.QQMusic;
import com.beltetra.mp3.downloader.model.Video;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP and Jsoup clients against the running stand-in server: the main screen's rank labels, failing
 * answers, and a download's progress and file.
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
    public void downloadFileReportsProgressAndWritesTheFile() throws Exception {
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
        // the file is the song asked for: the stand-in names it in the ID3 tag
        String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("standin\u00001007\u0000"));
        assertEquals(0f, progress.get(0), 0f);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(HttpClient.ACTION_REFRESH, sent.get(sent.size() - 1).getAction());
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
