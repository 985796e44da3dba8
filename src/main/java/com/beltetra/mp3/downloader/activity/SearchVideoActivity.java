/*
 * Opens the search results for one keyword. The keyword comes from the intent, becomes the screen
 * title and is handed to each of the eight engine fragments. The fragments and tab titles are
 * built as two parallel lists and passed to the pager adapter. The TabLayout then takes its tabs
 * from that adapter.
 */
package com.beltetra.mp3.downloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.FragmentPagerAdapter;
import com.beltetra.mp3.downloader.fragment.BTDaoSearchFragment;
import com.beltetra.mp3.downloader.fragment.BaiDuSearchFragment;
import com.beltetra.mp3.downloader.fragment.DiaoSiSearchFragment;
import com.beltetra.mp3.downloader.fragment.KuWoSearchFragment;
import com.beltetra.mp3.downloader.fragment.XiamiSearchFragment;
import com.beltetra.mp3.downloader.fragment.ZhongZiDiSearchFragment;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.free.mp3.search.fragment.KuGouSearchFragment;
import com.free.mp3.search.fragment.QQSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results for one keyword, one tab per engine.
 */
public class SearchVideoActivity extends BaseActivity {
    private static final String EXTRA_KEYWORD = "keyword";
    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;
    /**
     * Parallel to titles: the fragment at index i is shown under the title at index i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    public static void startActivity(Context context, String keyword) {
        Intent intent = new Intent(context, SearchVideoActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // A missing keyword becomes an empty string, so the title and every fragment get a
        // non-null value.
        if (keyword == null) {
            keyword = "";
        }
        setTitle(keyword);
        // The order here must match the fragment order below. For example, index 2 pairs the third
        // title with XiamiSearchFragment.
        titles.add("百度");
        titles.add("QQ");
        titles.add("虾米");
        titles.add("酷我");
        titles.add("酷狗");
        titles.add("BT道");
        titles.add("种子帝");
        titles.add("屌丝");
        // Every engine fragment gets the same keyword through its newInstance.
        fragments.add(BaiDuSearchFragment.newInstance(keyword));
        fragments.add(QQSearchFragment.newInstance(keyword));
        fragments.add(XiamiSearchFragment.newInstance(keyword));
        fragments.add(KuWoSearchFragment.newInstance(keyword));
        fragments.add(KuGouSearchFragment.newInstance(keyword));
        fragments.add(BTDaoSearchFragment.newInstance(keyword));
        fragments.add(ZhongZiDiSearchFragment.newInstance(keyword));
        fragments.add(DiaoSiSearchFragment.newInstance(keyword));
        // Scrollable mode lets eight tabs keep readable widths instead of being squeezed to fit.
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        // Fragments and titles are both added before the ViewPager gets the adapter, so
        // getPageTitle finds a title for each page.
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        // setupWithViewPager builds tabs from the adapter's titles and keeps tab and page
        // selection in sync. The next line builds the tabs again from the same adapter.
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
    }
}
