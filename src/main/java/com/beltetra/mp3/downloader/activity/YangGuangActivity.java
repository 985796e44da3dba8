/*
 * Builds the ygdy8 browser as a tabbed pager. The first tab is the recommend fragment. Each of the
 * other nine gets a category path through YGVideoTypeFragment.newInstance. Titles and fragments
 * are parallel lists fed to the pager adapter, and the tabs come from it. After setup it may show
 * an interstitial ad.
 */
package com.beltetra.mp3.downloader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.FragmentPagerAdapter;
import com.beltetra.mp3.downloader.fragment.YGVideoTypeFragment;
import com.beltetra.mp3.downloader.fragment.YgRecommendFragment;
import com.beltetra.mp3.downloader.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 阳光电影 (ygdy8): the recommend grid, then one list per category. Each category path holds
 * "pageNo", which the list replaces with the page number.
 */
public class YangGuangActivity extends BaseActivity {
    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;
    /**
     * Parallel to titles by index.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setTitle("阳光电影");
        // Ten titles: the first matches YgRecommendFragment, and each later one matches the path
        // added in the same order below.
        titles.add("推荐");
        titles.add("最新影片");
        titles.add("国内电影");
        titles.add("欧美电影");
        titles.add("日韩电影");
        titles.add("华语电视");
        titles.add("欧美电视");
        titles.add("日韩电视");
        titles.add("综艺");
        titles.add("动漫");
        // The recommend tab needs no path, so it is created directly.
        fragments.add(new YgRecommendFragment());
        fragments.add(YGVideoTypeFragment.newInstance("/html/gndy/dyzz/list_23_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/gndy/china/list_4_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/gndy/oumei/list_7_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/gndy/rihan/list_6_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/tv/hytv/list_71_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/tv/oumeitv/list_9_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/tv/rihantv/list_8_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/zongyi2013/list_99_pageNo.html"));
        fragments.add(YGVideoTypeFragment.newInstance("/html/dongman/list_16_pageNo.html"));
        // Scrollable mode keeps ten tabs readable.
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
        // The Handler is created on the main thread, so the runnable runs there after onCreate has
        // returned, once the screen setup is done.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt(5) returns 0 to 4, so only a roll of 1 calls loadAD: about one opening
                // in five. loadAD itself still returns early when ads were removed.
                int roll = new Random().nextInt(5);
                if (roll == 1) {
                    loadAD();
                }
            }
        }, 0);
    }
}
