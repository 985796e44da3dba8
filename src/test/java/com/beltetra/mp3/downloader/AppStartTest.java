package com.beltetra.mp3.downloader;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.adapter.FragmentAdapter;
import com.beltetra.mp3.downloader.adapter.SearchMusicAdapter;
import com.beltetra.mp3.downloader.adapter.VideoAdapter;
import com.beltetra.mp3.downloader.fragment.SouFragment;
import com.beltetra.mp3.downloader.model.SearchMusic;
import com.beltetra.mp3.downloader.model.Video;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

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
        assertEquals(1, adapter.getCount());
        Fragment page = adapter.getItem(0);
        assertTrue(page instanceof SouFragment);
        assertNotNull(page.getView().findViewById(R.id.et_sou));
        // SouFragment.init writes into its @Bind field: it is bound before init runs
        String about = ((TextView) page.getView().findViewById(R.id.tv_aboat)).getText().toString();
        assertTrue(about, about.contains("/MP3 Downloader/Music/"));
    }

    @Test
    public void pagingCountersStartAtOneAndAdvancePerPage() {
        SearchMusicAdapter list = new SearchMusicAdapter();
        assertEquals(1, list.getPageNo());
        list.addPage(Collections.singletonList(new SearchMusic.Song()));
        list.addPage(Collections.<SearchMusic.Song>emptyList());
        assertEquals(3, list.getPageNo());
        list.clear();
        assertEquals(1, list.getPageNo());
        assertEquals(0, list.getData().size());

        VideoAdapter grid = new VideoAdapter();
        grid.addPage(Arrays.asList(new Video(), new Video()));
        grid.addAll(Collections.singletonList(new Video()));
        assertEquals(1, grid.getIndex());
        grid.clear();
        grid.addPage(Collections.singletonList(new Video()));
        assertEquals(1, grid.getIndex());
    }
}
