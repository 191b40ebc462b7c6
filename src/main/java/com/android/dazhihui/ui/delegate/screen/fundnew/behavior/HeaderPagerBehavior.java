/*
 * Moves the header view down as a nested list is dragged past its top, then snaps it fully open or
 * closed when the scroll stops. onStartNestedScroll remembers the child as the header, and
 * onNestedScroll shifts it between 0 and its height. onStopNestedScroll picks the end state, and
 * reset closes it from code. setExpanded is where the flag changes, and it calls the listener only
 * when the flag flips.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * 基金首页头部的下拉展开：列表在顶部继续下拉时头部跟着下移，松手时超过一半高度就展开，
 * 否则收回；reset 收回。展开/收回时通知监听者重新布局。
 */
public class HeaderPagerBehavior extends CoordinatorLayout.Behavior<View> {

    public interface HeaderPagerListener {
        void onRefreshLayout();
    }

    private HeaderPagerListener listener;
    private View header;
    private boolean expanded;

    public HeaderPagerBehavior() {
    }

    public HeaderPagerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HeaderPagerListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** 收回头部 */
    public void reset() {
        // header stays null until the first nested scroll starts, so a reset before any scroll
        // only clears the flag.
        if (header != null) {
            header.setTranslationY(0);
        }
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            if (listener != null) {
                listener.onRefreshLayout();
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        header = child;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // 列表已到顶仍下拉（dyUnconsumed < 0）时头部下移，上推时先收回头部
        float max = child.getHeight();
        // dyUnconsumed is negative for the part of a downward drag the list could not use. For
        // example, with a 400 px header at 100, a dyUnconsumed of -50 gives 150, and the clamp
        // keeps the result between 0 and 400.
        float ty = child.getTranslationY() - dyUnconsumed;
        child.setTranslationY(Math.max(0, Math.min(max, ty)));
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target, int type) {
        // Snaps at half the height: with a 400 px header, 250 opens it to 400, while 200 or less
        // closes it to 0.
        boolean open = child.getTranslationY() > child.getHeight() / 2f;
        child.setTranslationY(open ? child.getHeight() : 0);
        setExpanded(open);
    }
}
