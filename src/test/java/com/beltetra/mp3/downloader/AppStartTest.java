package com.beltetra.mp3.downloader;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.ContainerActivity;
import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.adapter.FragmentAdapter;
import com.beltetra.mp3.downloader.adapter.SearchMusicAdapter;
import com.beltetra.mp3.downloader.adapter.VideoAdapter;
import com.beltetra.mp3.downloader.fragment.MusicDownloadFragment;
import com.beltetra.mp3.downloader.fragment.SouFragment;
import com.beltetra.mp3.downloader.model.SearchMusic;
import com.beltetra.mp3.downloader.model.Video;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void launcherOpensMainScreenWithSearchPage() {
        VideoActivity activity = AppLauncher.launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
        assertEquals(1, adapter.getCount());
        Fragment page = adapter.getItem(0);
        assertTrue(page instanceof SouFragment);
        assertNotNull(page.getView().findViewById(R.id.et_sou));
        String about = ((TextView) page.getView().findViewById(R.id.tv_aboat)).getText().toString();
        assertTrue(about, about.contains("/MP3 Downloader/Music/"));
    }

    @Test
    public void fragmentFieldsAreBoundBeforeInit() {
        // MusicDownloadFragment.init writes into its bound tvAboat; unbound, it would throw.
        ContainerActivity.start(AppLauncher.launch(), "链接下载", MusicDownloadFragment.class);
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView about = (TextView) host.findViewById(R.id.tv_aboat);
        assertTrue(about.getText().toString().startsWith("请复制搜索器中音乐链接地址到输入框完成下载"));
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
