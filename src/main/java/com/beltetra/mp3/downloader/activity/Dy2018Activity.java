/*
 * Builds a scrollable tabbed pager of fifteen list pages, each a Dy2018VideoTypeFragment made from
 * a relative path template and a boolean flag. The titles list and the fragments list are filled
 * in the same order and handed together to the project's FragmentPagerAdapter, so tab i labels
 * fragment i. After setup, an ad load is attempted on a one-in-five random roll. The activity
 * registers itself as the pager's page-change listener, but all three callbacks are empty.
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
import com.beltetra.mp3.downloader.fragment.Dy2018VideoTypeFragment;
import com.beltetra.mp3.downloader.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Dy2018Activity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;
    /**
     * Parallel to titles: each fragment must sit at the same index as its title, so adding,
     * removing or reordering a category means editing both lists together.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setTitle("电影天堂");
        vp.addOnPageChangeListener(this);
        titles.add("动作片");
        titles.add("剧情片");
        titles.add("爱情片");
        titles.add("喜剧片");
        titles.add("科幻片");
        titles.add("恐怖片");
        titles.add("动画片");
        titles.add("惊悚片");
        titles.add("战争片");
        titles.add("犯罪片");
        titles.add("华语连续剧");
        titles.add("美剧");
        titles.add("日韩剧");
        titles.add("综艺");
        titles.add("动漫资源");
        // The first ten fragments use short numeric category paths with the flag true; the last
        // five use longer /html/ paths with the flag false. Every path keeps the literal pageNo
        // segment exactly as written here.
        fragments.add(Dy2018VideoTypeFragment.newInstance("/2/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/0/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/3/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/1/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/4/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/8/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/5/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/7/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/14/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/15/index_pageNo.html", true));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/html/tv/hytv/index_pageNo.html", false));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/html/tv/oumeitv/index_pageNo.html", false));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/html/tv/rihantv/index_pageNo.html", false));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/html/zongyi2013/index_pageNo.html", false));
        fragments.add(Dy2018VideoTypeFragment.newInstance("/html/dongman/index_pageNo.html", false));
        // Scrollable mode lets fifteen tabs run past the screen width instead of being squeezed to
        // fit it.
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
        // Posting with zero delay runs the roll on the main thread after onCreate has returned,
        // not inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt(5) returns 0 to 4, so only a 1 triggers loadAD, about one launch in
                // five.
                int roll = new Random().nextInt(5);
                if (roll ==1){
                    loadAD();
                }
            }
        },0);
    }

    /**
     * The three page-change callbacks are empty, so swiping between tabs does no extra work here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
