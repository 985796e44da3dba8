package com.beltetra.mp3.downloader.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list data for ListView adapters. getPageNo() is the next page to request: 1 after
 * construction or clear(), and one more after each addPage.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected List<T> mData = new ArrayList<>();
    private int pageNo = 1;

    public List<T> getData() {
        return mData;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void clear() {
        mData.clear();
        pageNo = 1;
        notifyDataSetChanged();
    }

    public void addPage(List<T> page) {
        mData.addAll(page);
        pageNo++;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
