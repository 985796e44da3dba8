/*
 * Video search rows built on ListBaseAdapter's paged data. getView inflates or reuses an
 * adapter_video row through a ViewHolder and fills in the cover, title and date. Row taps are left
 * to the ListView's own listener.
 */
package com.beltetra.mp3.downloader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

/**
 * Video search rows (R.layout.adapter_video): cover, title and date.
 */
public class SearchVideoAdapter extends ListBaseAdapter<Video> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated once per row view; recycled views bring their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Video video = getItem(position);
        holder.tvTitle.setText(video.getTitle());
        holder.tvDate.setText(video.getDate());
        // A null image URL shows the default cover. Setting it explicitly keeps a recycled row
        // from showing the previous video's image.
        if (video.getImg() == null) {
            holder.ivPic.setImageResource(R.drawable.default_cover);
        } else {
            BitmapUtils.displayImage(holder.ivPic, video.getImg());
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivPic;
        private TextView tvTitle;
        private TextView tvDate;

        ViewHolder(View view) {
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
