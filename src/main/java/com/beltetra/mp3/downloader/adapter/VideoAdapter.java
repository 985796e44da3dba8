/*
 * Supplies list rows for Video items: OnCreateViewHolder builds a holder from the adapter_video
 * layout, the holder caches its three views when built, and setData fills them for each item.
 */
package com.beltetra.mp3.downloader.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.beltetra.mp3.downloader.adapter.base.BaseViewHolder;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

/**
 * Binds Video items to rows that show a cover, a title and a date.
 */
public class VideoAdapter extends BaseRecyclerAdapter<Video>{
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, so view types are not told apart.
        return new ViewHolder(parent, R.layout.adapter_video);
    }

    class ViewHolder extends BaseViewHolder<Video> {

        private ImageView ivPic;
        private TextView tvTitle;
        private TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The three view fields are looked up once here, after the super call, and reused by each
         * later setData call on this holder.
         */
        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            ivPic = $(R.id.iv_pic);
            tvTitle = $(R.id.tv_title);
            tvDate = $(R.id.tv_date);
        }

        @Override
        public void setData(Video data, int position) {
            super.setData(data, position);
            // Image loading is handed to BitmapUtils with the video's image value, while title and
            // date text are set as given.
            BitmapUtils.displayImage(ivPic, data.getImg());
            tvTitle.setText(data.getTitle());
            tvDate.setText(data.getDate());

        }
    }
}
