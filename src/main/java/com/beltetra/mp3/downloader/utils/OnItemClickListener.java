package com.beltetra.mp3.downloader.utils;

/**
 * Row click callbacks. onSubItemClick reports taps on child views, with the child view id passed
 * as action.
 */
public interface OnItemClickListener<T>{

    public void onItemClick(T item, int position);
    /**
     * @param item
     * @param position
     * @param action   动作,标识子view绑定的ID
     */
    public void onSubItemClick(T item, int position, int action);
}
