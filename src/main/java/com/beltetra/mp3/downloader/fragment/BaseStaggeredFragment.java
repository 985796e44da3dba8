/*
 * Provides a pull-to-refresh list screen whose subclasses supply the layout manager, the adapter
 * and the two loading actions. onCreateView inflates the shared layout and wires the swipe gesture
 * to onPullDown. It registers a footer holding a loading row and a no-more-data label with the
 * adapter, and it watches scrolling to call onPullUp near the end of the list. The isLoading flag
 * stops scrolling from calling onPullUp again until a subclass reports a successful page through
 * onRefreshFinish(true).
 */
package com.beltetra.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.base.BaseRecyclerAdapter;

public abstract class BaseStaggeredFragment extends BaseFragment {

    protected LinearLayout mListContent;

    public SwipeRefreshLayout swipeRefresh;

    protected RecyclerView recyclerView;

    /**
     * 是否正在加载
     */
    private boolean isLoading = false;

    /**
     * 没有更多数据
     */
    private TextView noMoreData;

    /**
     * 加载提示
     */
    private View loadMore;

    /**
     * 底部显示更多/加载圈布局
     */
    private View footer;

    /**
     * Adapter returned by createAdapter, kept so its footerView can be checked; the load-more
     * logic runs only while that footer is non-null.
     */
    private BaseRecyclerAdapter baseRecyclerAdapter;

    /**
     * Must be called after onCreateView, because the label is created there. Changing the text
     * from its default also changes what a tap on the label and onRefreshFinish(false) do.
     */
    public void setNoMoreDataText(String text) {
        noMoreData.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_staggered, container, false);
        mListContent = (LinearLayout) view.findViewById(R.id.list_content);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());
        // The footer is inflated with no parent, so no container layout params are applied to it;
        // both of its rows start hidden.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.con_list_footer, null);
        noMoreData = (TextView) footer.findViewById(R.id.no_more_data);
        loadMore = footer.findViewById(R.id.loading_more);
        loadMore.setVisibility(View.GONE);
        noMoreData.setVisibility(View.GONE);
        noMoreData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default no-more-data text, a tap swaps the label for the loading row
                // and asks for the next page directly, without checking isLoading. Any other text
                // passes the tap to onOther.
                if ("没有更多数据".equals(noMoreData.getText().toString())) {
                    noMoreData.setVisibility(View.GONE);
                    loadMore.setVisibility(View.VISIBLE);
                    BaseStaggeredFragment.this.onPullUp();
                } else {
                    BaseStaggeredFragment.this.onOther();
                }
            }
        });
        // createAdapter must return a BaseRecyclerAdapter subclass, otherwise this cast throws
        // ClassCastException.
        baseRecyclerAdapter = (BaseRecyclerAdapter) createAdapter();
        baseRecyclerAdapter.addFooterView(footer);
        recyclerView.setAdapter(baseRecyclerAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager mLayoutManager =  recyclerView.getLayoutManager();
                // Linear lists trigger when the last fully visible position is within two of the
                // item count, and only while scrolling down (dy > 0); with 20 items, position 18
                // or 19 qualifies.
                if (mLayoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
                    int totalItemCount = mLayoutManager.getItemCount();
                    // dy>0 表示向下滑动
                    // 判断最后一项的position，以及底部显示的布局是否加载布局，然后保证这个布局没有再执行加载更多的操作
                    if (lastVisibleItem >= totalItemCount - 2 && dy > 0 && baseRecyclerAdapter.footerView != null && !isLoading) {
                        isLoading = true;
                        //加载更多 数据层处理
                        BaseStaggeredFragment.this.onPullUp();
                    } else if (lastVisibleItem >= totalItemCount - 2 && dy > 0 && baseRecyclerAdapter.footerView != null && isLoading) {
                        //do nothing
                    }
                }

                // Grids read only the first two spans' last fully visible positions and trigger
                // within four of the item count; with 20 items, position 16 or later in either
                // span qualifies.
                if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    int[] lastVisiblePositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPositions(null);
                    ((StaggeredGridLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPositions(null);
                    if (lastVisiblePositions[0] >= mLayoutManager.getItemCount() - 4 || lastVisiblePositions[1] >= mLayoutManager.getItemCount() - 4) {
                        // dy>0 表示向下滑动
                        // 判断最后一项的position，以及底部显示的布局是否加载布局，然后保证这个布局没有再执行加载更多的操作
                        if (dy > 0 && baseRecyclerAdapter.footerView != null && !isLoading) {
                            isLoading = true;
                            //加载更多 数据层处理
                            BaseStaggeredFragment.this.onPullUp();
                        } else if (dy > 0 && baseRecyclerAdapter.footerView != null && isLoading) {
                            //do nothing
                        }
                    }
                }
                // Runs after the load-more check on every scroll event, whatever the layout
                // manager.
                moreScrolled(dx,dy);
            }
        });
        return view;
    }

    /**
     * Called by the swipe gesture and forwards to the subclass's reload.
     */
    public void onPullDownToRefresh() {
        onPullDown();
    }

    /**
     * Public entry point for loading the next page, the same action the scroll listener and the
     * footer tap take.
     */
    public void onPullUpToRefresh() {
        onPullUp();
    }

    /**
     * Hook for a tap on the footer label when its text is not the default; it does nothing unless
     * overridden.
     */
    protected void onOther() {

    }

    /**
     * Hook that receives every scroll delta after the load-more check; empty by default.
     */
    protected void moreScrolled(int dx,int dy) {

    }

    /**
     * Subclasses call this when a load ends. True clears isLoading so scrolling may fetch again,
     * and it shows the loading row. False hides the loading row and shows the label only if its
     * text was changed from the default; only the true branch clears isLoading.
     */
    public void onRefreshFinish(boolean isMore) {
        if(isMore) {
            if(baseRecyclerAdapter.footerView != null) {
                isLoading = false;
                loadMore.setVisibility(View.VISIBLE);
                noMoreData.setVisibility(View.GONE);
            }
        } else {
            if(baseRecyclerAdapter.footerView != null) {
                if("没有更多数据".equals(noMoreData.getText().toString())) {
                    loadMore.setVisibility(View.GONE);
                    noMoreData.setVisibility(View.GONE);
                } else {
                    loadMore.setVisibility(View.GONE);
                    noMoreData.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Must return a BaseRecyclerAdapter; it is called once per onCreateView, after the layout
     * manager is set.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Reloads from the first page; triggered by the swipe gesture.
     */
    protected abstract void onPullDown();

    /**
     * Fetches the next page. It is reached from scrolling near the end and from tapping the footer
     * label, and it should end with a call to onRefreshFinish.
     */
    protected abstract void onPullUp();

}
