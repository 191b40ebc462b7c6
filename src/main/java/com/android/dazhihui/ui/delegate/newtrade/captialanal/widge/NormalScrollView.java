/*
 * ScrollView that forwards each onScrollChanged call to an optional listener. The platform passes
 * the previous scroll offsets as the last two arguments, so despite being named dx and dy they
 * reach onScrollChanged2 as old positions, not deltas. The dispatchTouchEvent override only
 * delegates to ScrollView, so touch handling is unchanged.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NormalScrollView extends ScrollView {

    public NormalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NormalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NormalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScrollChanged2(int scrollX, int scrollY, int dx, int dy);
    }

    private ScrollViewListener scrollViewListener;

    public void setView(CaptialTrendChart chart) {

    }

    @Override
    protected void onScrollChanged(int scrollX, int y, int dx, int dy) {
        super.onScrollChanged(scrollX, y, dx, dy);
        if (scrollViewListener != null){
            scrollViewListener.onScrollChanged2(scrollX, y, dx, dy);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
