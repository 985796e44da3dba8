/*
 * Builds song rows for any item type. Subclasses supply the title, the artist and an optional
 * cover. getView inflates or reuses a row, fills it and attaches a listener for the more icon. By
 * default that listener forwards only the position. Subclasses such as MyDownAdapter override
 * onMoreClick to report the item as well.
 */
package com.beltetra.mp3.downloader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

/**
 * Song rows (R.layout.adapter_music_hot): cover, title and artist. A tap on the row's iv_more
 * icon goes to onMoreClick.
 */
public abstract class MusicListAdapter<T> extends ListBaseAdapter<T> {
    private OnMoreClickListener onMoreClickListener;

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.onMoreClickListener = listener;
    }

    /**
     * Text for tv_title; called once for each bound row.
     */
    protected abstract String getTitle(T item);

    protected abstract String getArtist(T item);

    /**
     * Cover image url or file path; null shows the default cover.
     */
    protected String getPic(T item) {
        return null;
    }

    /**
     * The default forwards only the position. Nothing happens when no listener is set.
     */
    protected void onMoreClick(T item, int position) {
        if (onMoreClickListener != null) {
            onMoreClickListener.onMoreClick(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and keep their ViewHolder in the tag. Recycled rows reuse it,
        // so findViewById runs only at inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_music_hot, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T item = getItem(position);
        holder.tvTitle.setText(getTitle(item));
        holder.tvPersonName.setText(getArtist(item));
        String pic = getPic(item);
        // The default cover is set explicitly so a recycled row doesn't keep the previous song's
        // image.
        if (pic == null) {
            holder.ivPic.setImageResource(R.drawable.default_cover);
        } else {
            BitmapUtils.displayImage(holder.ivPic, pic);
        }
        // The playing mark belongs to the playlist screen; search and download rows never show it.
        holder.vPlaying.setVisibility(View.INVISIBLE);
        // A fresh listener on each bind replaces the one left from the row's earlier item, so the
        // tap reports this row's item and position.
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick(item, position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvTitle;
        private TextView tvPersonName;
        private ImageView ivPic;
        private ImageView ivMore;
        private View vPlaying;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvPersonName = (TextView) view.findViewById(R.id.tv_personName);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            ivMore = (ImageView) view.findViewById(R.id.iv_more);
            vPlaying = view.findViewById(R.id.v_playing);
        }
    }
}
