package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that reports to DzhRefreshLayout whether its scroll position sits at an edge.
 */
public class PullListView extends ListView implements DzhRefreshLayout.ScrollEdgeCallback {
    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isTopReached() {
        // At top only when row 0 is first visible and its top edge is flush with the list; an
        // empty list gives -1, so it is never at top.
        return getFirstVisiblePosition() == 0 && (getChildAt(0) != null ? getChildAt(0).getTop() : -1) == 0;
    }

    // Reaching the bottom is checked, but pulling from the bottom is never reported.
    @Override
    public boolean isBottomReached() {
        if (getLastVisiblePosition() == getCount() - 1) {
        }
        return false;
    }
}
