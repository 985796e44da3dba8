/*
 * Drives the BT search screens through Robolectric. FilmSitesTest's proxy recorder logs each page
 * request, so the tests can assert which list URLs were fetched and in what order. Each test
 * starts SearchVideoActivity with a keyword, picks tab 5 or 6 of its pager, waits with until for
 * rows from background loads, and taps rows to read the link SourceLinkDialog shows.
 */
package com.beltetra.mp3.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.SearchVideoActivity;
import com.beltetra.mp3.downloader.dialog.SourceLinkDialog;
import com.beltetra.mp3.downloader.fragment.VIPFragment;
import com.beltetra.mp3.downloader.model.Video;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import static com.beltetra.mp3.downloader.AppLauncher.idle;
import static com.beltetra.mp3.downloader.AppLauncher.until;
import static com.beltetra.mp3.downloader.FilmSitesTest.next;
import static com.beltetra.mp3.downloader.FilmSitesTest.tab;
import static com.beltetra.mp3.downloader.FilmSitesTest.urls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BT search: the BT搜索 page's tags and button, and the BT道 and 种子帝 tabs of the search screen. */
@RunWith(RobolectricTestRunner.class)
public class BtSearchTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @BeforeClass
    public static void recordUrls() {
        // Installs FilmSitesTest's JVM-wide proxy selector so this class records URLs as well;
        // stopRecording puts the previous selector back.
        FilmSitesTest.recordUrls();
    }

    @AfterClass
    public static void stopRecording() {
        FilmSitesTest.stopRecording();
    }

    @Before
    public void clearUrls() {
        // Without this, counts such as the four btdao list pages would include requests made by
        // earlier tests.
        FilmSitesTest.urls.clear();
    }

    @Test
    public void btPageTagsFillTheBoxAndItsButtonSearches() {
        Activity page = FilmSitesTest.open(VIPFragment.class);
        final ViewGroup tags = (ViewGroup) page.findViewById(R.id.tag);
        assertTrue(until(() -> tags.getChildCount() > 0));
        // Index 1 must be the tag reading Blue; the first child is not checked.
        TextView tag = (TextView) tags.getChildAt(1);
        assertEquals("Blue", tag.getText().toString());
        tag.performClick();
        EditText box = (EditText) page.findViewById(R.id.et_sou);
        assertEquals("Blue", box.getText().toString());
        // The padding spaces check that the keyword is trimmed before it becomes the keyword
        // extra.
        box.setText(" Blue ");
        page.findViewById(R.id.btn_sou).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchVideoActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Blue", search.getStringExtra("keyword"));
        // A blank box must start nothing: the earlier start was already consumed, so
        // getNextStartedActivity returns null.
        box.setText("  ");
        page.findViewById(R.id.btn_sou).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void btDaoRowOpensItsMagnet() {
        ListView list = list(tab(search("2018"), 5));
        assertRows(list, 10);
        String detail = ((Video) list.getItemAtPosition(0)).getDetailUrl();
        // Cuts the hash out of a detail URL ending in /<hash>.html: the text after the last slash,
        // minus the five-character suffix.
        String hash = detail.substring(detail.lastIndexOf('/') + 1, detail.length() - ".html".length());
        // The dialog's link must be a magnet built from that hash, followed by a display name.
        assertTrue(tapRow(list, 0).startsWith("magnet:?xt=urn:btih:" + hash + "&dn="));
    }

    @Test
    public void zhongZiDiListsPagesOpensAMagnetAndLogsTheSearch() throws Exception {
        ListView list = list(tab(search("HD"), 6));
        assertRows(list, 10);
        // Encoded Bmob query for a SearchLog row with keyword HD and a count of 10, matching the
        // ten first-page rows.
        final String where = URLEncoder.encode("{\"search_keyword\":\"HD\",\"search_count\":10}", "UTF-8");
        // The log is written in the background, so the query is retried by until until a result
        // contains an objectId.
        assertTrue(until(() -> get("http://api.bmob.cn/1/classes/SearchLog?where=" + where).contains("objectId")));
        scrollToEnd(list);
        assertRows(list, 20);
        // Page 2 is requested only after the scroll, and each page exactly once.
        assertEquals(Arrays.asList("http://www.zhongzidi.com/list/HD/1", "http://www.zhongzidi.com/list/HD/2"),
                urls("zhongzidi.com/list/"));
        // Row 12 lies on page 2, so this checks that a later page's row opens its first link.
        assertEquals(((Video) list.getItemAtPosition(12)).getLinks().get(0), tapRow(list, 12));
    }

    @Test
    public void failedOrEmptyFirstPageShowsTheFailState() {
        // A closed proxy port makes every request fail; finally restores the port so later tests
        // are not left offline.
        FilmSitesTest.offline(true);
        try {
            assertFailState(search("2018"));
        } finally {
            FilmSitesTest.offline(false);
        }
        // A keyword with no results must give the same state as a failed load.
        assertFailState(search("zzzz"));
    }

    /** BT道's and 种子帝's tabs show the search-empty message in place of the list. */
    private static void assertFailState(Activity search) {
        for (int position : new int[]{5, 6}) {
            final View view = ((Fragment) tab(search, position)).getView();
            assertTrue(until(() -> view.findViewById(R.id.ll_load_fail).getVisibility() == View.VISIBLE));
            assertEquals(search.getString(R.string.search_empty),
                    ((TextView) view.findViewById(R.id.tv_load_fail_text)).getText().toString());
            assertEquals(View.GONE, view.findViewById(R.id.ll_loading).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.lv_search_video_list).getVisibility());
        }
    }

    @Test
    public void emptyNextPageStopsPaging() {
        ListView list = list(tab(search("2018"), 5));
        assertRows(list, 10);
        scrollToEnd(list);
        assertRows(list, 20);
        scrollToEnd(list);
        // Page 3 brings only 3 rows (20 to 23); page 4 is expected to come back empty.
        assertRows(list, 23);
        scrollToEnd(list);
        // The fourth request is the empty page; after it, the footer's indicator must hide even
        // though nothing was added.
        assertTrue(until(() -> urls("btdao.me/list/").size() == 4));
        // The footer is the adapter's last item, and its first child is read as the loading
        // indicator.
        final View spinner = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        assertTrue(until(() -> spinner.getVisibility() == View.GONE));
        // One more scroll after the empty page must not request a fifth page; settle gives a stray
        // request time to be recorded before counting.
        scrollToEnd(list);
        FilmSitesTest.settle();
        assertRows(list, 23);
        assertEquals("http://www.btdao.me/list/2018-s1d-4.html", urls("btdao.me/list/").get(3));
        assertEquals(4, urls("btdao.me/list/").size());
    }

    private static Activity search(String keyword) {
        SearchVideoActivity.startActivity(RuntimeEnvironment.getApplication(), keyword);
        return next();
    }

    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.lv_search_video_list);
    }

    /** Waits for the list to hold the rows (its loading footer aside). */
    private static void assertRows(final ListView list, int rows) {
        // The result of until is ignored; if the wait timed out, assertEquals reports the actual
        // count.
        until(() -> list.getCount() - 1 == rows);
        assertEquals(rows, list.getCount() - 1);
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row before the footer brings the end of the list into view, which
        // triggers paging.
        list.setSelection(list.getCount() - 2);
        idle();
    }

    /** Taps a row and returns the link its SourceLinkDialog shows. */
    private static String tapRow(ListView list, int position) {
        // The click passes no row view, so the listener receives null for it.
        list.performItemClick(null, position, position);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SourceLinkDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // Any failure gives an empty string, so the until condition stays false and is
            // retried.
            return "";
        }
    }
}
