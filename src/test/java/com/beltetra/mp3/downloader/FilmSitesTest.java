/*
 * Tests the film sites reached from LibSiteFragment and supplies helpers that BtSearchTest shares.
 * A proxy selector installed for the whole class records every non-picture URI the app requests,
 * in order, while leaving the actual proxy choice to the previous selector. The tests compare
 * these recorded URLs to check which list pages were fetched, how many times and in what order.
 * Screens are opened as the app would open them, by clicking and then building the queued activity
 * with next. Waits go through until, because loads finish on background threads.
 */
package com.beltetra.mp3.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.ContainerActivity;
import com.beltetra.mp3.downloader.activity.PiaoHuaVideoDetailActivity;
import com.beltetra.mp3.downloader.adapter.FragmentPagerAdapter;
import com.beltetra.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.beltetra.mp3.downloader.dialog.SourceLinkDialog;
import com.beltetra.mp3.downloader.fragment.BaseStaggeredFragment;
import com.beltetra.mp3.downloader.fragment.LibSiteFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.beltetra.mp3.downloader.AppLauncher.idle;
import static com.beltetra.mp3.downloader.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three film sites opened from 影视资源: lists and their paging, a film's detail and its link dialog. */
@RunWith(RobolectricTestRunner.class)
public class FilmSitesTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    /** Every page the app asks for (pictures left out), in order, seen through the JVM's proxy selector. */
    static final List<String> urls = new CopyOnWriteArrayList<>();
    /**
     * The selector that was in place before recording, restored by stopRecording; it stays null
     * until recordUrls runs.
     */
    private static ProxySelector system;

    @BeforeClass
    public static void recordUrls() {
        system = ProxySelector.getDefault();
        // Replacing the JVM-wide default routes the URIs of connections that consult it through
        // here, so they are logged without changing where they go.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Picture requests under /pic/ are skipped so image loads do not disturb page
                // counts.
                if (!uri.getPath().startsWith("/pic/")) {
                    // The list is copy-on-write because requests are added from background threads
                    // while the test thread reads it.
                    urls.add(uri.toString());
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                system.connectFailed(uri, sa, e);
            }
        });
    }

    @AfterClass
    public static void stopRecording() {
        ProxySelector.setDefault(system);
    }

    @Before
    public void clearUrls() {
        // Clearing before each test keeps counts, such as the single home-page fetch, limited to
        // the current test.
        urls.clear();
    }

    @Test
    public void piaohuaShowsRecommendGridAndPagesACategory() {
        Activity site = openSite(R.id.tv_site1);
        RecyclerView grid = list(tab(site, 0));
        // The recommend grid is expected to hold 12 items, with its footer excluded.
        assertRows(grid, 12);
        scrollToEnd(grid);
        // settle lets a late request be recorded; the home page must still have been fetched once,
        // so scrolling the recommend grid does not page it.
        settle();
        assertEquals(1, Collections.frequency(urls, "http://www.piaohua.com/"));
        pagesCategory(site, 1, "笑傲人生", "http://www.piaohua.com/html/dongzuo/list_1.html",
                "http://www.piaohua.com/html/dongzuo/list_2.html");
    }

    @Test
    public void yangGuangShowsRecommendGridAndPagesACategory() {
        Activity site = openSite(R.id.tv_site3);
        final RecyclerView grid = list(tab(site, 0));
        // Only waits for the grid to fill; the row count is not pinned here.
        assertTrue(until(() -> grid.getAdapter().getItemCount() > 1));
        pagesCategory(site, 1, "暗夜猎手", "http://www.ygdy8.net/html/gndy/dyzz/list_23_1.html",
                "http://www.ygdy8.net/html/gndy/dyzz/list_23_2.html");
    }

    @Test
    public void filmDetailListsLinksAndDialogCopiesOrOpensOne() {
        Activity site = openSite(R.id.tv_site3);
        RecyclerView latest = list(tab(site, 1));
        assertRows(latest, 8);
        // Tapping the first row of tab 1 queues the detail activity, which next then builds.
        latest.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = next();
        assertEquals("暗夜猎手", detail.getTitle());
        final ListView links = (ListView) detail.findViewById(R.id.lv_links);
        // Links load in the background; if the wait times out, the count assertion below reports
        // it.
        until(() -> links.getCount() > 0);
        assertEquals(3, links.getCount());
        assertTrue(((TextView) detail.findViewById(R.id.tv_desc)).getText().toString().startsWith("《暗夜猎手》"));
        String magnet = (String) links.getItemAtPosition(1);
        assertTrue(magnet.startsWith("magnet:?xt=urn:btih:"));

        // The positive button must copy the link to the clipboard; the negative one below must
        // open it with ACTION_VIEW.
        tapLink(links, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager cm = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(magnet, cm.getPrimaryClip().getItemAt(0).getText().toString());
        tapLink(links, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(magnet, open.getDataString());
    }

    @Test
    public void failedLoadsSayFailedOrKeepRows() {
        Activity site = openSite(R.id.tv_site2);
        BaseStaggeredFragment action = tab(site, 0);
        assertRows(list(action), 8);
        offline(true);
        try {
            // Refreshing is switched on by hand, as a swipe would do, so the wait below can see it
            // cleared once the failed load ends.
            action.swipeRefresh.setRefreshing(true);
            action.onPullDownToRefresh();
            assertTrue(until(() -> !action.swipeRefresh.isRefreshing()));
            // A failed refresh must keep the 8 rows already shown.
            assertRows(list(action), 8);
        } finally {
            offline(false);
        }
        // A detail URL with no page behind it must end in the failure toast and an empty link
        // list.
        PiaoHuaVideoDetailActivity.startActivity(site, "http://www.dy2018.com/i/999.html", "无此片");
        final Activity detail = next();
        assertTrue(until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((ListView) detail.findViewById(R.id.lv_links)).getCount());
    }

    @Test
    public void emptyNextPageStopsPaging() {
        Activity site = openSite(R.id.tv_site2);
        final RecyclerView action = list(tab(site, 0));
        // The dy2018 category pages bring 8, then 16, then 18 rows; the fourth fetch returns
        // nothing.
        assertRows(action, 8);
        assertEquals("午夜列车", title(action, 0));
        scrollToEnd(action);
        assertRows(action, 16);
        scrollToEnd(action);
        assertRows(action, 18);
        scrollToEnd(action);
        // The footer's loading indicator must hide after the empty page even though no rows were
        // added.
        final View loading = ((BaseRecyclerAdapter) action.getAdapter()).footerView.findViewById(R.id.loading_more);
        assertTrue(until(() -> loading.getVisibility() == View.GONE));
        assertRows(action, 18);
        // A further scroll must not fetch a fifth page; settle gives any such request time to be
        // recorded.
        scrollToEnd(action);
        settle();
        // Page 4 takes the index_N.html form.
        assertEquals("http://www.dy2018.com/2/index_4.html", urls("dy2018.com/2/").get(3));
        assertEquals(4, urls("dy2018.com/2/").size());
    }

    @Test
    public void dy2018TvCategoryUrlsForPageOneAndPageN() {
        Activity site = openSite(R.id.tv_site2);
        RecyclerView tv = list(tab(site, 10));
        assertRows(tv, 5);
        scrollToEnd(tv);
        // The TV category's page 1 is index.html and page N is index_N.html, as the list below
        // requires.
        assertTrue(until(() -> urls("hytv").size() == 2));
        assertEquals(Arrays.asList("http://www.dy2018.com/html/tv/hytv/index.html",
                "http://www.dy2018.com/html/tv/hytv/index_2.html"), urls("hytv"));
    }

    // ---- helpers, also used by BtSearchTest ----

    /** Opens a drawer page in its host, as the drawer does, and returns the host. */
    static Activity open(Class<? extends Fragment> page) {
        ContainerActivity.start(RuntimeEnvironment.getApplication(), "", page);
        return next();
    }

    /** Builds the activity the app last asked to start. */
    @SuppressWarnings("unchecked")
    static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The class is read from the intent's component, so this works for any activity the
            // app starts.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            // Drains the main looper so work posted during setup has run before the caller
            // continues.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is reported as a test failure.
            throw new AssertionError(e);
        }
    }

    /** Taps a tab of the activity's pager and returns its page. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F tab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(position).select();
        // Draining after select lets the pager attach the tab's fragment before its view is read.
        idle();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        return (F) ((FragmentPagerAdapter) vp.getAdapter()).getItem(position);
    }

    /** Points the proxy at a closed port (offline) or back at the stand-in server. */
    static void offline(boolean off) {
        // Port 1 is taken as closed, so every proxied request fails; the other branch restores the
        // port held in a system property.
        System.setProperty("http.proxyPort", off ? "1" : System.getProperty("standin.port"));
    }

    /**
     * Filters the recorded URLs by substring and keeps them in request order.
     */
    static List<String> urls(String part) {
        List<String> list = new ArrayList<>();
        for (String url : urls) {
            if (url.contains(part)) {
                list.add(url);
            }
        }
        return list;
    }

    private static Activity openSite(int entry) {
        // Each site entry on LibSiteFragment queues that site's activity, which next then builds.
        open(LibSiteFragment.class).findViewById(entry).performClick();
        return next();
    }

    /** Shows a category tab: page 1 (first row titled first), then page 2 once scrolled to its end. */
    private static void pagesCategory(Activity site, int position, String first, String page1, String page2) {
        RecyclerView list = list(tab(site, position));
        assertRows(list, 8);
        assertEquals(first, title(list, 0));
        scrollToEnd(list);
        assertRows(list, 16);
        // Only the two page URLs may appear under the category folder, taken as page1 up to its
        // last slash.
        assertEquals(Arrays.asList(page1, page2), urls(page1.substring(0, page1.lastIndexOf('/'))));
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerview);
    }

    /** Waits for the list to hold the rows (its footer aside). */
    private static void assertRows(final RecyclerView list, int rows) {
        // Subtracts one for the footer item; the until result is ignored so that assertEquals
        // shows the real count.
        until(() -> list.getAdapter().getItemCount() - 1 == rows);
        assertEquals(rows, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls up a little and then down to the end, as a user does to see more. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -200);
        // The large offset is clamped at the end of the content, so one call reaches the bottom
        // however long the list is.
        list.scrollBy(0, 100000);
        idle();
    }

    /** Gives a request the app may have started time to reach the recorder. */
    static void settle() {
        try {
            // Half a second is a fixed allowance, not a wait on a condition, so a slower request
            // can still arrive later.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle();
    }

    private static String title(RecyclerView list, int position) {
        // Only works for a position whose holder is currently laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title))
                .getText().toString();
    }

    private static AlertDialog tapLink(ListView links, int position) {
        // getChildAt counts only attached rows, so it matches the position while the list is
        // scrolled to the top.
        links.performItemClick(links.getChildAt(position), position, position);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof SourceLinkDialog);
        // The dialog must show exactly the tapped link's text.
        assertEquals(links.getItemAtPosition(position), shadowOf(dialog).getMessage().toString());
        return dialog;
    }
}
