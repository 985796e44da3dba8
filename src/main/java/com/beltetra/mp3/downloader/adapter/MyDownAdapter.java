package com.beltetra.mp3.downloader.adapter;

import android.content.Context;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.utils.OnItemClickListener;

import java.util.List;

/**
 * Downloaded songs. The row's iv_more icon is reported as onSubItemClick(music, position,
 * R.id.iv_more); row taps go through the ListView's own item click listener.
 */
public class MyDownAdapter extends MusicListAdapter<Music> {
    private OnItemClickListener<Music> listener;

    /**
     * Rows are inflated with the list's own context, so context is not kept.
     */
    public MyDownAdapter(Context context) {
    }

    public void setListener(OnItemClickListener<Music> listener) {
        this.listener = listener;
    }

    /**
     * Copies the songs, so the caller may clear and reuse its list afterwards.
     */
    public void addAll(List<Music> musics) {
        mData.addAll(musics);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public List<Music> getMusics() {
        return mData;
    }

    @Override
    protected String getTitle(Music item) {
        return item.getTitle();
    }

    @Override
    protected String getArtist(Music item) {
        return item.getArtist();
    }

    @Override
    protected String getPic(Music item) {
        return item.getCoverPath();
    }

    @Override
    protected void onMoreClick(Music item, int position) {
        if (listener != null) {
            listener.onSubItemClick(item, position, R.id.iv_more);
        }
    }
}
