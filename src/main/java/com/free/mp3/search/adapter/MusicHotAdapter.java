/*
 * Recycler adapter for BmobMusic rows showing a title, an "artist-album" line, a cover, a more
 * button and a playing marker. select() marks one item and rebinds all rows. Each row then shows
 * the marker according to its item's select flag. Taps on the more button go to the inherited
 * listener as a sub-item click.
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
import com.beltetra.mp3.downloader.model.BmobMusic;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

public class MusicHotAdapter extends BaseRecyclerAdapter<BmobMusic> {
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_music_hot);
    }

    /**
     * Clears every item's flag before setting the one at position, so after the call only that
     * item is selected. notifyDataSetChanged then rebinds all rows so the old marker hides.
     */
    public void select(int position){
        for (int i = 0 ; i < data.size(); i++){
            data.get(i).setSelect(false);
        }
        data.get(position).setSelect(true);
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder<BmobMusic> {

        private TextView tvTitle;
        private TextView tvPersonName;
        private ImageView ivPic;
        private ImageView ivMore;
        private View v_playing;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tvTitle = $(R.id.tv_title);
            tvPersonName = $(R.id.tv_personName);
            ivPic = $(R.id.iv_pic);
            ivMore = $(R.id.iv_more);
            v_playing = $(R.id.v_playing);
        }

        @Override
        public void setData(final BmobMusic data, final int position) {
            super.setData(data, position);
            tvTitle.setText(data.getTitle());
            // Joined with a hyphen: artist "A" and album "B" show "A-B". A null part is printed as
            // "null" by string concatenation.
            tvPersonName.setText(data.getArtist_name() + "-" + data.getAlbum_title());
            // No image load is requested when pic is null.
            if (data.getPic() != null){
                BitmapUtils.displayImage(ivPic,data.getPic().getUrl());
            }

            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes iv_more's id as the action so the listener can tell this button apart
                    // from a whole-row click.
                    listener.onSubItemClick(data, position, R.id.iv_more);
                }
            });
            // Both branches set visibility because rows are reused. INVISIBLE keeps the marker's
            // space, so the row layout doesn't shift.
            if (data.isSelect()){
                v_playing.setVisibility(View.VISIBLE);
            }else {
                v_playing.setVisibility(View.INVISIBLE);
            }
        }
    }
}
