/*
 * Recycler adapter for SongList cards with a cover, a title and an optional tag. setLastSeeId
 * stores an id and a click listener. When a row binds, it shows a refresh text wired to that
 * listener only if its list id matches the stored id; every other row hides the text.
 */
package com.free.mp3.search.adapter;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.mp3.search.R;
import com.beltetra.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.beltetra.mp3.downloader.adapter.base.BaseViewHolder;
import com.free.mp3.search.model.SongList;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

public class SongListAdapter extends BaseRecyclerAdapter<SongList> {
    
    /**
     * Compared with each item's list id as a string. While it is null or empty, no row shows the
     * refresh text.
     */
    private String lastSeeId;
    private View.OnClickListener refreshClick;

    /**
     * Doesn't notify the adapter itself, so rows that are already bound change only when they next
     * bind.
     */
    public void setLastSeeId(String lastSeeId,View.OnClickListener refreshClick) {
        this.lastSeeId = lastSeeId;
        this.refreshClick = refreshClick;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_song_list);
    }

    class ViewHolder extends BaseViewHolder<SongList> {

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
        public void setData(SongList data, int position) {
            super.setData(data, position);
            BitmapUtils.displayImage(ivPic, data.getPic_300());
            // Every occurrence of one fixed substring is removed from the title before it is
            // shown.
            tvTitle.setText(data.getTitle().replace("百度", ""));
            if (!TextUtils.isEmpty(data.getTag())) {
                tvTag.setText(data.getTag());
                tvTag.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the tag keeps its space in the row when it is
                // empty.
                tvTag.setVisibility(View.INVISIBLE);
            }
            // The list id is turned into text for the comparison: id 123 matches lastSeeId "123".
            // GONE removes the text from the layout on reused rows that showed it before.
            if (!TextUtils.isEmpty(lastSeeId) && TextUtils.equals(data.getListid() + "", lastSeeId)) {
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setOnClickListener(refreshClick);
            } else {
                refreshTxt.setVisibility(View.GONE);
            }
        }
    }
}
