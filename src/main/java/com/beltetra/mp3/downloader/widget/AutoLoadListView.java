package com.beltetra.mp3.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that calls OnLoadListener.onLoad() once when its last row comes into view, then waits
 * for onLoadComplete() before it can call it again. A spinner shows at the end while loading.
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadListener mListener;
    private ProgressBar mLoadingView;
    private boolean mIsLoading;
    /**
     * Item count at the last onLoad. Layout passes with the same count do not load again (a page
     * that added nothing would otherwise reload forever); a new touch scroll clears it.
     */
    private int mLoadedCount = -1;

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The spinner sits in a wrapper that shrinks to nothing while the spinner is gone. The
        // footer is not selectable, so a tap on it never reaches the item click listener.
        FrameLayout footer = new FrameLayout(getContext());
        mLoadingView = new ProgressBar(getContext());
        mLoadingView.setVisibility(GONE);
        footer.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        mIsLoading = false;
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mLoadedCount = -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListener == null || mIsLoading || totalItemCount == mLoadedCount) {
            return;
        }
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
            mIsLoading = true;
            mLoadedCount = totalItemCount;
            mLoadingView.setVisibility(VISIBLE);
            mListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
