/*
 * A RecyclerView holder that BaseRecyclerAdapter uses for both rows and the footer. It wraps an
 * existing view or inflates a layout into the parent. Subclasses find their children with $ and
 * fill them in setData, which the adapter calls for each bound row.
 */
package com.beltetra.mp3.downloader.adapter.base;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates res with parent's layout params, without attaching it.
     */
    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches it later.
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V $(@IdRes int id) {
        return (V) itemView.findViewById(id);
    }

    /**
     * Does nothing by default; row holders override it to show data.
     */
    public void setData(T data, int position) {
    }
}
