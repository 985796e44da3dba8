/*
 * Recycler adapter for YinYueMV video cards showing title, description, duration, creation date,
 * comma-joined artist names and a cover under a shade view. setLastSeeId stores an id and a
 * listener. The row whose video id, as text, equals that id shows a refresh text bound to the
 * listener; all other rows hide it.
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
import com.free.mp3.search.model.YinYueMV;
import com.beltetra.mp3.downloader.utils.BitmapUtils;

public class YinYueMVAdapter extends BaseRecyclerAdapter<YinYueMV> {

    private String lastSeeId;
    private View.OnClickListener refreshClick;

    public void setLastSeeId(String lastSeeId,View.OnClickListener refreshClick) {
        this.lastSeeId = lastSeeId;
        this.refreshClick = refreshClick;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_yinyue_mv);
    }

    class ViewHolder extends BaseViewHolder<YinYueMV> {

        private TextView tvTime;
        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivLoad;
        private View vShade;
        private TextView tvName;
        private TextView tvDate;
        private TextView refreshTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tvTime = $(R.id.tv_time);
            tvTitle = $(R.id.tv_title);
            tvDesc = $(R.id.tv_desc);
            ivLoad = $(R.id.iv_load);
            vShade = $(R.id.v_shade);
            tvName = $(R.id.tv_name);
            tvDate = $(R.id.tv_date);
            refreshTxt = $(R.id.txt_refresh);
        }

        @Override
        public void setData(YinYueMV data, int position) {
            super.setData(data, position);
            // Set on every bind: alpha 0.2 makes the shade over the image 20% opaque.
            vShade.setAlpha(0.2f);
            tvTitle.setText(data.getTitle());
            tvDesc.setText(data.getDescription());
            tvTime.setText(data.getDuration());
            StringBuilder artist = new StringBuilder("");
            // Commas go between names with none after the last. ["A","B","C"] gives "A,B,C", one
            // artist gives "A", and an empty list gives an empty string.
            for (int i = 0; i < data.getArtists().size(); i++) {
                if (i == data.getArtists().size() - 1) {
                    artist.append(data.getArtists().get(i).getArtistName());
                } else {
                    artist.append(data.getArtists().get(i).getArtistName() + ",");
                }
            }
            tvName.setText(artist.toString());
            tvDate.setText(data.getDateCreated());

            // The cover is loaded on every bind; BitmapUtils turns a null image URL into an empty
            // string.
            BitmapUtils.displayImage(ivLoad, data.getImage());

            // The video id is turned into text before comparing, so id 42 matches "42". While
            // lastSeeId is null or empty, every row hides the refresh text.
            if (!TextUtils.isEmpty(lastSeeId) && TextUtils.equals(data.getVideoId()+"", lastSeeId)) {
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setOnClickListener(refreshClick);
            } else {
                // GONE resets reused rows that showed the refresh text for an earlier item.
                refreshTxt.setVisibility(View.GONE);
            }
        }
    }
}
