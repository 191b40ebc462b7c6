/*
 * A ListView that registers itself as its own scroll listener. Each onScroll caches the first
 * visible position, the visible row count and the total count. The edge checks read only those
 * cached values plus the current child views. Setting a different OnScrollListener replaces this
 * one, and the cache then stops updating.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Reports the list edges to the refresh layout (DzhRefreshLayout), from the values stored by the last onScroll call.
 */
public class MessageListView extends ListView implements DzhRefreshLayout.ScrollEdgeCallback,
        AbsListView.OnScrollListener {

    private int totalItems;

    private int firstVisible;

    private int visibleCount;

    public MessageListView(Context context) {
        super(context);
        registerScrollListener();
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerScrollListener();
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerScrollListener();
    }

    private void registerScrollListener() {
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean isBottomReached() {
        // Bottom is reached when the last adapter item is visible and the last visible child ends
        // exactly at the measured height; getChildAt counts visible rows only. For example, total
        // 20, first 15 and visible 5 give 20.
        return ((totalItems > 0) && (firstVisible + visibleCount == totalItems) && (getChildAt(
                visibleCount - 1).getBottom() == getMeasuredHeight()));
    }

    @Override
    public boolean isTopReached() {
        // Top is reached when the first item is visible and its top sits at 0.
        return (totalItems > 0) && (firstVisible == 0) && (getChildAt(0).getTop() == 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;

        this.totalItems = totalItemCount;
    }
}
