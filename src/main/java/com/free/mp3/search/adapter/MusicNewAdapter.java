/*
 * Recycler adapter for BmobMusic rows that reuses the adapter_music_hot layout but binds only the
 * title, an "artist-album" line and the cover. It has no more-button handling and no playing
 * marker.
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

public class MusicNewAdapter extends BaseRecyclerAdapter<BmobMusic> {
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_music_hot);
    }

    public class ViewHolder extends BaseViewHolder<BmobMusic> {

        private TextView tvTitle;
        private TextView tvPersonName;
        private ImageView ivPic;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tvTitle = $(R.id.tv_title);
            tvPersonName = $(R.id.tv_personName);
            ivPic = $(R.id.iv_pic);
        }

        @Override
        public void setData(BmobMusic data, int position) {
            super.setData(data, position);
            tvTitle.setText(data.getTitle());
            // Hyphen-joined: artist "A" and album "B" show "A-B". A null part is printed as
            // "null".
            tvPersonName.setText(data.getArtist_name() + "-" + data.getAlbum_title());

            // The cover load is skipped when pic is null, while both text views are set on every
            // bind.
            if (data.getPic() != null){
                BitmapUtils.displayImage(ivPic,data.getPic().getUrl());
            }
        }
    }
}
