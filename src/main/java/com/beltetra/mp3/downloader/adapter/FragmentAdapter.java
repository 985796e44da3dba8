package com.beltetra.mp3.downloader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Collections;

/**
 * Pages are the fragments added, in order, with no tab titles.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        addAll(Collections.singletonList(fragment));
    }
}
