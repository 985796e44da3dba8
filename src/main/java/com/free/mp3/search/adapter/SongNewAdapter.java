/*
 * Recycler adapter for Album cards in the adapter_song_list layout, showing the cover, "author -
 * title" and the publish time in the tag view. It also holds a paging offset that starts at 0.
 * addOffset advances it and setOffset replaces it; the adapter only stores the value for callers
 * to read with getOffset.
 */
package com.free.mp3.search.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.mp3.search.R;
import com.beltetra.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.beltetra.mp3.downloader.adapter.base.BaseViewHolder;
import com.free.mp3.search.model.Album;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

public class SongNewAdapter extends BaseRecyclerAdapter<Album> {

    private int offset = 0;

    /**
     * Steps by 20 each call: 0, then 20, then 40. setOffset(0) starts over.
     */
    public void addOffset() {
        offset += 20;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_song_list);
    }

    class ViewHolder extends BaseViewHolder<Album> {

        private ImageView ivPic;
        private TextView tvTitle;
        private TextView tvTag;
        private TextView refreshTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            ivPic = $(R.id.iv_pic);
            tvTitle = $(R.id.tv_title);
            tvTag = $(R.id.tv_tag);
            refreshTxt = $(R.id.txt_refresh);
        }

        @Override
        public void setData(Album data, int position) {
            super.setData(data, position);
            BitmapUtils.displayImage(ivPic, data.getPic_radio());
            // Joined with spaced hyphens: author "A" and title "B" show "A - B".
            tvTitle.setText(data.getAuthor() + " - " + data.getTitle());
            // The tag view shows the album's publish time as a string.
            tvTag.setText(data.getPublishtime());
        }
    }
}
