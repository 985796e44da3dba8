/*
 * Runs the app's search, playback, download, network-check and media-receiver paths under
 * Robolectric, from the main VideoActivity against the server that ServerRule starts. A
 * class-level hook copies System.err into a shared buffer so tests can check which request URLs
 * were sent, and setUp empties that buffer, launches a fresh main screen and sets wifi for each
 * test. Helpers open later screens from the intent the previous screen started, read list rows
 * through the app's own adapter, tap dialog items and count broadcasts. Waiting relies on
 * AppLauncher's idle and until, and results are checked on screen, in the music folder, in toasts
 * and in broadcast counts.
 */
package com.beltetra.mp3.downloader;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.ContainerActivity;
import com.beltetra.mp3.downloader.activity.SearchVideoActivity;
import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.adapter.FragmentPagerAdapter;
import com.beltetra.mp3.downloader.application.AppCache;
import com.beltetra.mp3.downloader.application.AppConfig;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.service.PlayService;
import com.beltetra.mp3.downloader.utils.FileUtils;
import com.beltetra.mp3.downloader.utils.NetworkUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.beltetra.mp3.downloader.AppLauncher.idle;
import static com.beltetra.mp3.downloader.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs (search, play, download), run from the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /**
     * As a ClassRule it wraps the whole class, so one server serves every test here.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();
    /** Size of every mp3 the stand-in serves. */
    private static final long MP3 = 10 + 417 * 160;
    /** The stand-in's request log (-Dstandin.log), to see which URLs the app asked for. */
    private static final StringBuffer requests = new StringBuffer();
    /**
     * The real System.err, kept so output still reaches the console and can be put back in
     * stopLog.
     */
    private static PrintStream err;
    /**
     * The application of the current test, whose shadow records broadcasts and the activities and
     * services started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new main screen for each test; searches and drawer screens are all started from it.
     */
    private VideoActivity main;
    /** The drawer screen opened last, to leave it as the back key does. */
    private ActivityController<?> screen;

    /**
     * The replacement stream gets output one byte at a time and appends each byte to requests as a
     * char, so the ASCII URLs the tests look for match with indexOf. Autoflush is on.
     */
    @BeforeClass
    public static void logRequests() {
        err = System.err;
        System.setProperty("standin.log", "true");
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                requests.append((char) b);
                // Forwarding keeps the log visible in the test output as well.
                err.write(b);
            }
        }, true));
    }

    /**
     * Restoring the stream and clearing the property stops later test classes from logging into
     * this buffer.
     */
    @AfterClass
    public static void stopLog() {
        System.setErr(err);
        System.clearProperty("standin.log");
    }

    @Before
    public void setUp() {
        // The buffer is static, so it is emptied here; otherwise an indexOf could match a request
        // made by an earlier test.
        requests.setLength(0);
        main = AppLauncher.launch();
        // With wifi active, network checks go on without showing the mobile-data dialog.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A negative type sets no active network at all, the case networkCheck tests with -1.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void media(String url) {
        // Gives the URL a duration of 180000 ms and no preparation delay, so ShadowMediaPlayer can
        // prepare it; the play-bar test expects this 180000 as the progress maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private SearchVideoActivity search(String keyword) {
        ((EditText) main.findViewById(R.id.et_sou)).setText(" " + keyword + " ");
        // The keyword is typed with spaces around it, and the search test expects the title
        // "blue", so the padding checks that the search trims it.
        main.findViewById(R.id.btn_sou).performClick();
        // The search screen is built from the intent main started; setup runs it through create,
        // start and resume.
        return Robolectric.buildActivity(SearchVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ListView tab(SearchVideoActivity activity, int i) {
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        // Switching the page and idling lets the fragment for that tab create its view before it
        // is read.
        vp.setCurrentItem(i);
        idle();
        Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        final ListView lv = (ListView) f.getView().findViewById(R.id.lv_music);
        // Callers get a list whose first page has arrived.
        until(() -> rows(lv).getCount() > 0);
        return lv;
    }

    /** Opens a drawer item's screen as a tap on it does. */
    private ContainerActivity drawer(int itemId) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation_view);
        // The listener is called directly, with the menu item the tap would pass.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // The controller is kept so a test can leave the screen with pause, stop and destroy.
        screen = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return (ContainerActivity) screen.get();
    }

    /**
     * A list with header or footer views wraps its adapter; unwrapping makes counts and positions
     * cover only the app's rows.
     */
    private static ListAdapter rows(ListView lv) {
        return lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row as the list draws it: "artist|title". */
    private static List<String> shown(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(lv).getCount(); i++) {
            // Each row is built new with no view to recycle, so its text comes straight from the
            // adapter's data. A row with no artist shows as "|song".
            View row = rows(lv).getView(i, null, lv);
            out.add(text(row, R.id.tv_personName) + "|" + text(row, R.id.tv_title));
        }
        return out;
    }

    private static void more(ListView lv, int position) {
        // The click goes to the more button of a freshly built row, and the idle that follows lets
        // its dialog appear.
        rows(lv).getView(position, null, lv).findViewById(R.id.iv_more).performClick();
        idle();
    }

    /** Picks an item of the dialog shown last. */
    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // The item's position is passed as both position and id.
        idle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Counts every broadcast with the action since the test began; callers compare a count taken
     * before an action with one taken after.
     */
    private int broadcasts(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Waits for the next finished music download and checks the file it wrote. */
    private void downloaded(int refreshesBefore, String name) {
        // Waiting for the count to pass the value taken before the tap keeps earlier refreshes
        // from ending the wait.
        assertTrue(until(() -> broadcasts("intent.refresh") > refreshesBefore));
        assertEquals(MP3, new File(FileUtils.getMusicDir(), name).length());
    }

    /**
     * Moves the main looper clock forward, running the tasks that fall due in that time.
     */
    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File write(String name) throws IOException {
        File file = new File(FileUtils.getMusicDir(), name);
        // The file is left empty; the registered media entry below is what lets the player play
        // it.
        new FileOutputStream(file).close();
        media(file.getPath());
        return file;
    }

    @Test
    public void searchShowsEachEnginesRowsAndLoadsTheNextPageAtTheEnd() {
        SearchVideoActivity activity = search("blue");
        assertEquals("blue", activity.getTitle());
        ListView baidu = tab(activity, 0);
        List<String> blue = Arrays.asList("Blue Harbor|Blue Morning", "Blue Harbor|Harbor Lights",
                "Blue Harbor|Ocean Blue", "Blue Harbor|Paper Boats", "Blue Harbor|Northern Sky",
                "Blue Harbor|Midnight Tram", "Mira Lane|Blue Velvet Night");
        assertEquals(blue, shown(baidu));
        // -1 means page 2 has not been asked for yet, so the later request can only come from the
        // scroll.
        assertEquals(-1, requests.indexOf("query=blue&page_no=2"));
        // Position 6 is the last of the seven rows.
        baidu.setSelection(6);
        // The 100 ms let the posted scroll handling run.
        tick(100);
        assertTrue(until(() -> requests.indexOf("query=blue&page_no=2") >= 0));
        assertEquals(blue, shown(tab(activity, 1)));
        // Xiami rows without a listen_file (Paper Boats) are left out; all six fit, so page 2 follows.
        List<String> xiami = new ArrayList<>(blue);
        // Index 3 is "Blue Harbor|Paper Boats".
        xiami.remove(3);
        assertEquals(xiami, shown(tab(activity, 2)));
        assertTrue(until(() -> requests.indexOf("key=blue&page=2") >= 0));
    }

    @Test
    public void tappingAResultPlaysItAndThePlayBarFollows() {
        // Each URL the test plays needs a media entry before the player can prepare it.
        media("http://zhangmenshiting.qianqian.com/data2/music/1019.mp3");
        media("http://zhangmenshiting.qianqian.com/data2/music/1007.mp3");
        ListView baidu = tab(search("blue"), 0);
        // Row 6 is "Mira Lane|Blue Velvet Night", the last row, so next from there must wrap to
        // the first row.
        baidu.performItemClick(null, 6, 6);
        PlayService service = AppCache.getPlayService();
        assertTrue(until(service::isPlaying));
        assertEquals("Blue Velvet Night", text(main.findViewById(R.id.fl_play_bar), R.id.tv_play_bar_title));
        assertEquals("Mira Lane", text(main.findViewById(R.id.fl_play_bar), R.id.tv_play_bar_artist));
        View play = main.findViewById(R.id.iv_play_bar_play);
        assertTrue(play.isSelected());
        tick(1000);
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.pb_play_bar);
        assertEquals(180000, progress.getMax());
        // Only a lower bound is checked against the 1000 ms the clock moved.
        assertTrue(progress.getProgress() >= 600);
        play.performClick();
        // The first tap pauses: the service stops and the button loses its selected state.
        assertFalse(service.isPlaying() || play.isSelected());
        play.performClick();
        assertTrue(service.isPlaying() && play.isSelected());
        // next after the last song of the list plays the first
        main.findViewById(R.id.iv_play_bar_next).performClick();
        assertTrue(until(() -> "Blue Morning".equals(text(main.findViewById(R.id.fl_play_bar), R.id.tv_play_bar_title))));
        assertTrue(service.isPlaying());
    }

    @Test
    public void eachEnginesMoreMenuDownloadsTheSongIntoTheMusicFolder() {
        // The QQ download request checked below carries a vkey, so the key loaded at launch has to
        // be present first.
        until(() -> AppConfig.V_KEY != null);
        SearchVideoActivity activity = search("mira");
        int refreshes = broadcasts("intent.refresh");
        more(tab(activity, 0), 0);
        choose(0);
        downloaded(refreshes, "Mira Lane - Golden Hour.mp3");
        // The toast names the song being downloaded.
        assertTrue(ShadowToast.showedToast("正在下载：Golden Hour"));

        refreshes = broadcasts("intent.refresh");
        more(tab(activity, 1), 1);
        choose(0);
        // This tab asks twice: the first item starts the download and the second picks a quality.
        // Item 0 leads to a path starting M500; in the next test item 1 leads to M800.
        choose(0);
        downloaded(refreshes, "Mira Lane - Blue Velvet Night.mp3");
        assertTrue(requests.indexOf("/M50000pZPPPP6UeP3C.mp3?vkey=") >= 0);

        refreshes = broadcasts("intent.refresh");
        more(tab(activity, 2), 2);
        choose(0);
        downloaded(refreshes, "Mira Lane - Run to You.mp3");
    }

    @Test
    public void qqQualityItemsMapAndTheProOnlyThirdDownloadsNothing() throws InterruptedException {
        until(() -> AppConfig.V_KEY != null);
        ListView qq = tab(search("mira"), 1);
        int refreshes = broadcasts("intent.refresh");
        more(qq, 0);
        choose(0);
        // Item 1 of the quality list.
        choose(1);
        downloaded(refreshes, "Mira Lane - Golden Hour.mp3");
        assertTrue(requests.indexOf("/M80000ydfhl3Tvtnyt.mp3?vkey=") >= 0);

        more(qq, 2);
        choose(0);
        // The third quality item shows the Pro-only toast and opens the store page rather than
        // downloading.
        choose(2);
        assertEquals("仅支持Pro版本，请先去Play商店安装", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("market://details?id=com.free.mp3.search.pro"), shadowOf(app).getNextStartedActivity().getData());
        Thread.sleep(500); // time enough for a download request to show in the log
        idle();
        // No request with /A000 in its path was logged.
        assertEquals(-1, requests.indexOf("/A000"));
        // The folder is listed whole, so any file the third item had written would break this
        // check.
        assertEquals(Collections.singletonList("Mira Lane - Golden Hour.mp3"), Arrays.asList(new File(FileUtils.getMusicDir()).list()));
    }

    @Test
    public void myDownloadsListsReloadsPlaysAndDeletes() throws IOException {
        // A name of the form "artist - title" fills both fields; "song.mp3" has no separator and
        // shows with an empty artist.
        write("Blue Harbor - Blue Morning.mp3");
        File byLink = write("song.mp3");
        ContainerActivity activity = drawer(R.id.action_download);
        ListView lv = (ListView) activity.findViewById(R.id.lv_down);
        List<String> rows = shown(lv);
        // Sorted because the order the folder is listed in is not fixed.
        Collections.sort(rows);
        assertEquals(Arrays.asList("Blue Harbor|Blue Morning", "|song"), rows);

        write("Mira Lane - Echoes.mp3");
        // The refresh broadcast makes the list read the folder again, picking up the third file.
        broadcast(new Intent("intent.refresh"));
        assertEquals(3, rows(lv).getCount());

        // The row is found by its text, since its position depends on the listing order.
        int song = shown(lv).indexOf("|song");
        lv.performItemClick(null, song, song);
        PlayService service = AppCache.getPlayService();
        assertTrue(until(service::isPlaying));
        assertEquals(byLink.getPath(), service.getPlayingMusic().getPath());

        more(lv, song);
        choose(0);
        // The positive button confirms the delete; both the file and its row go.
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(byLink.exists());
        assertEquals(2, rows(lv).getCount());
        assertFalse(shown(lv).contains("|song"));
    }

    @Test
    public void downloadByLinkValidatesThenDownloads() {
        ContainerActivity activity = drawer(R.id.action_link_download);
        EditText title = (EditText) activity.findViewById(R.id.et_title);
        EditText link = (EditText) activity.findViewById(R.id.et_link);
        View button = activity.findViewById(R.id.btn_down);
        // The checks come in order: a missing title, then a missing link, then a link that is not
        // an mp3, each with its own toast.
        button.performClick();
        assertEquals("请定义音乐名称", ShadowToast.getTextOfLatestToast());
        title.setText("song");
        button.performClick();
        assertEquals("请输入音乐链接地址", ShadowToast.getTextOfLatestToast());
        link.setText("http://m128.xiami.net/1007.wav");
        button.performClick();
        assertEquals("这不是音乐链接地址", ShadowToast.getTextOfLatestToast());

        link.setText("http://m128.xiami.net/1007.mp3");
        button.performClick();
        // While downloading, the button is disabled and the progress bar shown; it is enabled
        // again when the download ends.
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar).getVisibility());
        assertTrue(until(button::isEnabled));
        assertEquals("The download is complete", ShadowToast.getTextOfLatestToast());
        File file = new File(FileUtils.getMusicDir(), "song.mp3");
        assertEquals(MP3, file.length());
        // One scan request per finished download.
        assertEquals(1, broadcasts(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));

        // leaving the screen before the download ends still saves the file and has it scanned
        title.setText("song2");
        link.setText("http://m128.xiami.net/1007.mp3");
        button.performClick();
        // The screen is destroyed while the download runs; the second scan request shows its end
        // is still handled.
        screen.pause().stop().destroy();
        assertTrue(until(() -> broadcasts(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE) == 2));
        assertEquals(MP3, new File(FileUtils.getMusicDir(), "song2.mp3").length());
    }

    @Test
    public void networkCheckGoesOnForWifiAsksOnMobileAndStopsWithoutNetwork() {
        // A one-element array, so the lambdas can change the count.
        final int[] next = {0};
        network(ConnectivityManager.TYPE_WIFI);
        // On wifi the action runs at once.
        NetworkUtils.checkWifiAndMobile(main, () -> next[0]++);
        assertEquals(1, next[0]);
        network(ConnectivityManager.TYPE_MOBILE);
        NetworkUtils.checkWifiAndMobile(main, () -> next[0]++);
        // The negative button closes the mobile-data dialog without running the action.
        button(DialogInterface.BUTTON_NEGATIVE);
        NetworkUtils.checkWifiAndMobile(main, () -> next[0]++);
        assertEquals(1, next[0]);
        // This presses the latest dialog, the one shown by the third call, which runs the action
        // once.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, next[0]);
        // -1 leaves no active network: a toast is shown and the action does not run.
        network(-1);
        NetworkUtils.checkWifiAndMobile(main, () -> next[0]++);
        assertEquals("当前没有网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(2, next[0]);
    }

    /** The host's part: hands the intent that PlayService.startCommand started to onStartCommand. */
    private void deliverCommand(PlayService service) {
        // Robolectric only records startService calls, so the recorded intent is passed to the
        // live service here; with no intent recorded, command is null.
        Intent command = shadowOf(app).getNextStartedService();
        service.onStartCommand(command, 0, 1);
        idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Only the key-up event is sent.
     */
    private void mediaButton(int keyCode) {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    @Test
    public void receiversActionsReachPlayService() throws IOException {
        List<Music> list = new ArrayList<>();
        // Three empty files, each registered as playable media.
        for (String name : new String[]{"a - 1.mp3", "a - 2.mp3", "a - 3.mp3"}) {
            Music music = new Music();
            music.setPath(write(name).getPath());
            list.add(music);
        }
        PlayService service = AppCache.getPlayService();
        service.setMusicList(list);
        service.play(0);
        idle();
        // Clearing the services started by play means deliverCommand only sees commands sent by
        // the receivers.
        shadowOf(app).clearStartedServices();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        deliverCommand(service);
        // Previous from the first song wraps to the last, index 2.
        assertEquals(list.get(2).getPath(), service.getPlayingMusic().getPath());
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        deliverCommand(service);
        // Next from the last song wraps back to index 0.
        assertEquals(list.get(0).getPath(), service.getPlayingMusic().getPath());
        assertTrue(service.isPlaying());
        // Becoming noisy while playing pauses playback.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliverCommand(service);
        assertFalse(service.isPlaying());
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // While paused, a second noisy broadcast starts no service command.
        assertNull(shadowOf(app).getNextStartedService());
        // The headset hook key starts the paused playback again.
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        deliverCommand(service);
        assertTrue(service.isPlaying());
    }
}
