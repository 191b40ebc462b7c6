/*
 * A ViewPager whose swipe paging can be turned off, and whose interception can be skipped for a
 * single check. When canScroll is false both touch methods return false, so touches reach the
 * pages and only code can change the page.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以关掉手势翻页的 ViewPager（关掉后只能由代码切页）。
 */
public class MyViewPager extends ViewPager {
    private boolean canScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 页里的横向列表正被拖动时置上：下一次触摸不拦截，交给那个列表；用过即清。 */
    public boolean preventInterceptTouchEventForNextTime;

    public void setIsCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is cleared on first use, so it covers exactly one intercept check.
        if (preventInterceptTouchEventForNextTime) {
            preventInterceptTouchEventForNextTime = false;
            return false;
        }
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
