/*
 * Reports the vertical scroll position to a listener during touches and keeps reporting after the
 * finger lifts, until the position stops changing. Each touch event records scrollY and passes it
 * on. On action 1, which is MotionEvent.ACTION_UP, a message is posted after 5 ms. The handler
 * then polls: while scrollY differs from lastScrollY it reposts, so a fling is followed to the
 * position where it settles.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private int lastScrollY;
    /**
     * Each tick notifies the listener, including the final one where the position has stopped and
     * no repost is made.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = MyScrollView.this.getScrollY();
            if (MyScrollView.this.lastScrollY != scrollY) {
                MyScrollView.this.lastScrollY = scrollY;
                MyScrollView.this.scrollHandler.sendMessageDelayed(MyScrollView.this.scrollHandler.obtainMessage(), 5);
            }
            if (MyScrollView.this.scrollListener != null) {
                MyScrollView.this.scrollListener.onScrolled(scrollY);
            }
        }
    };

    public interface ScrollListener {
        void onScrolled(int i);
    }

    private ScrollListener scrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollListener != null) {
            // Updating lastScrollY here lets the poll started on release compare against the
            // position seen at the last touch.
            this.lastScrollY = getScrollY();
            this.scrollListener.onScrolled(this.lastScrollY);
        }
        if (ev.getAction() == 1) {
            this.scrollHandler.sendMessageDelayed(this.scrollHandler.obtainMessage(), 5);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
