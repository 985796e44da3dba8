package com.beltetra.mp3.downloader.adapter;

/**
 * Called when a row's "more" icon is tapped.
 */
public interface OnMoreClickListener {
    void onMoreClick(int position);
}
