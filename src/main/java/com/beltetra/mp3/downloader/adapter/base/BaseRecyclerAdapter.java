/*
 * A RecyclerView adapter for data rows plus an optional footer. Subclasses create row holders in
 * OnCreateViewHolder. The adapter adds the footer holder, binds each row through
 * BaseViewHolder.setData and reports row taps to the listener. clear and addPage keep the page
 * index in step with the data. addAll adds rows without counting a page.
 */
package com.beltetra.mp3.downloader.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.beltetra.mp3.downloader.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of data, then the footer view (if any) as the last item. A row tap is reported to
 * listener.onItemClick. getIndex() counts the pages added with addPage since the last clear().
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View types: data rows, and the single footer after the last row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * A single view that is reused as the footer. Setting it to null removes the footer item.
     */
    public View footerView;
    protected List<T> data = new ArrayList<>();
    protected OnItemClickListener<T> listener;
    private int index = 0;

    /**
     * Only row holders are built here, since footer holders come from onCreateViewHolder below.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addFooterView(View footer) {
        footerView = footer;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void clear() {
        data.clear();
        index = 0;
        notifyDataSetChanged();
    }

    /**
     * Counts a page even when page is empty, so getIndex tracks requests made rather than rows
     * received.
     */
    public void addPage(List<T> page) {
        data.addAll(page);
        index++;
        notifyDataSetChanged();
    }

    /**
     * Unlike addPage, this leaves the page index unchanged.
     */
    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 rows and a footer, positions 0 to 9 are rows and position 10 is the footer.
        return footerView != null && position == data.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The footer adds one item: 10 rows give a count of 11.
        return data.size() + (footerView != null ? 1 : 0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer spans the full width, also across all columns of a staggered grid.
            RecyclerView.LayoutManager lm = parent instanceof RecyclerView
                    ? ((RecyclerView) parent).getLayoutManager() : null;
            if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setFullSpan(true);
                // The layout params go on the same footer view each time, so they suit whatever
                // layout manager the list currently has.
                footerView.setLayoutParams(lp);
            } else {
                footerView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseViewHolder<T>(footerView);
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // The footer has no data behind it, so it is not bound and gets no click listener.
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        // The listener is read when the tap happens, so one set after binding still works. The
        // position is the one captured at bind time.
        final T item = data.get(position);
        holder.setData(item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }
}
