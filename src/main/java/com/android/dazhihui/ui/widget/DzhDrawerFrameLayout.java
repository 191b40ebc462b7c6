package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of DzhDrawerPager: a frame the pager scrolls, which asks its observer to go on with a
 * running scroll each time it computes its scroll.
 */
public class DzhDrawerFrameLayout extends FrameLayout {
    private ScrollObserver scrollObserver;

    public interface ScrollObserver {
        void continueScroll();
    }

    public DzhDrawerFrameLayout(Context context) {
        super(context);
    }

    public DzhDrawerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollObserver(ScrollObserver observer) {
        this.scrollObserver = observer;
    }

    @Override
    public void computeScroll() {
        if (scrollObserver != null) {
            scrollObserver.continueScroll();
        }
    }
}
