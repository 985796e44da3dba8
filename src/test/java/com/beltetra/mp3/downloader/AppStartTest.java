/*
 * Checks that a launch through AppLauncher reaches VideoActivity, whose pager holds a single
 * SouFragment page. That page must have its view built and its @Bind fields set before its init
 * writes into them.
 */
package com.beltetra.mp3.downloader;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.adapter.FragmentAdapter;
import com.beltetra.mp3.downloader.fragment.SouFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void launcherOpensMainScreenWithBoundSearchPage() {
        VideoActivity activity = AppLauncher.launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
        // Exactly one page is expected, so adding a tab to this adapter makes the test fail.
        assertEquals(1, adapter.getCount());
        Fragment page = adapter.getItem(0);
        assertTrue(page instanceof SouFragment);
        assertNotNull(page.getView().findViewById(R.id.et_sou));
        // SouFragment.init writes into its @Bind field: it is bound before init runs
        String about = ((TextView) page.getView().findViewById(R.id.tv_aboat)).getText().toString();
        // The about text must contain the music folder path; the first argument puts the actual
        // text into any failure report.
        assertTrue(about, about.contains("/MP3 Downloader/Music/"));
    }
}
