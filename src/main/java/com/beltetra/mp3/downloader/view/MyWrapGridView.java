/*
 * GridView that measures its full content height and consumes move touch events, so it never
 * scrolls itself. Other touch actions still go through normal GridView handling.
 */
package com.beltetra.mp3.downloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyWrapGridView extends GridView {

    public MyWrapGridView(Context context) {
        super(context);
    }

    public MyWrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true consumes the move, so GridView never scrolls. Down and up events still
        // reach super.
        if (action == MotionEvent.ACTION_MOVE) { //不处理gridviewItem的滑动事件
            return true;
        }
        return super.onTouchEvent(event);
    }

    // 按全部内容测量高度，不在自身内部滚动
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec, whose top two bits hold the
        // mode. AT_MOST with this bound lets every row be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
