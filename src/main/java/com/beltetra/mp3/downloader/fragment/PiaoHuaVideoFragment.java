/*
 * Hosts a scrollable tab bar over a view pager with thirteen video category pages: a recommend
 * page first, then one VideoTypeFragment per category key. init builds the title and page lists in
 * matching order, hands both to the pager adapter and links the tabs to the pager. Page selection
 * is reported to analytics for the first four pages only.
 */
package com.beltetra.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.FragmentPagerAdapter;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PiaoHuaVideoFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;
    private FragmentPagerAdapter adapter;
    /**
     * Paired with titles by index: the fragment at index i is shown under the title at index i, so
     * both lists must keep the same size and order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void init() {
        // Registered before the adapter is set so onPageSelected sees every later page change.
        // Titles and fragments are appended to the field lists rather than reset, so each call of
        // init adds another full set.
        vp.addOnPageChangeListener(this);
        titles.add("推荐");
        titles.add("动作片");
        titles.add("喜剧片");
        titles.add("爱情片");
        titles.add("科幻片");
        titles.add("剧情片");
        titles.add("悬疑片");
        titles.add("文艺片");
        titles.add("战争片");
        titles.add("恐怖片");
        titles.add("灾难片");
        titles.add("连续剧");
        titles.add("动漫");
        // Index 0 is the recommend page, which takes no category key. Each following page gets its
        // key through VideoTypeFragment.newInstance, in the same order as the titles above.
        fragments.add(new PiaoHuaRecommendFragment());
        fragments.add(VideoTypeFragment.newInstance("dongzuo"));
        fragments.add(VideoTypeFragment.newInstance("xiju"));
        fragments.add(VideoTypeFragment.newInstance("aiqing"));
        fragments.add(VideoTypeFragment.newInstance("kehuan"));
        fragments.add(VideoTypeFragment.newInstance("juqing"));
        fragments.add(VideoTypeFragment.newInstance("xuannian"));
        fragments.add(VideoTypeFragment.newInstance("wenyi"));
        fragments.add(VideoTypeFragment.newInstance("zhanzheng"));
        fragments.add(VideoTypeFragment.newInstance("kongbu"));
        fragments.add(VideoTypeFragment.newInstance("zainan"));
        fragments.add(VideoTypeFragment.newInstance("lianxuju"));
        fragments.add(VideoTypeFragment.newInstance("dongman"));
        // Scrollable mode lets the thirteen tabs keep their natural width instead of being
        // squeezed to fit the screen.
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Uses the child fragment manager because the pages live inside this fragment rather than
        // directly in the activity.
        adapter = new FragmentPagerAdapter(getChildFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        // setupWithViewPager ties tab taps and page swipes together; the next call fills the tabs
        // from the adapter's page titles.
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_music;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 3 each send their own event; pages 4 and above send nothing.
        if (position == 0) {
            MobclickAgent.onEvent(getActivity(), "tab_today");
        } else if (position == 1) {
            MobclickAgent.onEvent(getActivity(), "tab_play_list");
        } else if (position == 2) {
            MobclickAgent.onEvent(getActivity(), "tab_song_list");
        } else if (position == 3) {
            MobclickAgent.onEvent(getActivity(), "tab_mv");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
