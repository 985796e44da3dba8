/*
 * Backs a tabbed ViewPager with two lists that callers fill in step: fragments for the pages and
 * titles for the tab labels. The page count comes from the fragment list only.
 */
package com.beltetra.mp3.downloader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages: fragment i is shown under title i.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends rather than replaces, then tells the pager the count changed.
     */
    public void addAll(List<Fragment> fragments) {
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    public void addTitles(List<String> titles) {
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below the fragment count.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException when fewer titles than fragments were added, so each
        // addAll needs matching titles.
        return titles.get(position);
    }
}
