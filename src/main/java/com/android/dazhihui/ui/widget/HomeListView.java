/*
 * Expandable list that expands its groups when an adapter is set and swallows group clicks so they
 * stay open, while tracking scroll position and classifying each touch gesture so a
 * pull-to-refresh parent can ask whether it sits at an edge. onScroll caches the first, visible
 * and total item counts that isTopReached and isBottomReached read. dispatchTouchEvent and
 * onInterceptTouchEvent both reset the tap and direction flags on ACTION_DOWN and update them on
 * ACTION_MOVE, and onInterceptTouchEvent also takes mostly vertical drags away from child views.
 * Callers read the flags through isTapValid, isNotHorizontalScroll and getLastScrollTime, and get
 * callbacks on touch-down and when scrolling stops.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.dazhihui.R;

/**
 * Expandable list whose groups are all expanded and cannot be collapsed by tapping, and which
 * reports to a DzhRefreshLayout whether it sits at its top or bottom edge.
 */
public class HomeListView extends ExpandableListView implements DzhRefreshLayout.ScrollEdgeCallback, AbsListView.OnScrollListener {
    private float dispatchDownX;
    private float dispatchDownY;
    /**
     * Cached by onScroll, along with the next two counts; all three stay 0 until the first scroll
     * callback, so both edge checks report false before then.
     */
    private int firstVisibleItem;
    /**
     * Last view passed to addHeaderView; isTopReached measures the top edge against it, and
     * setAddSelfStockLayoutVisibility searches inside it.
     */
    private View headerView;
    private float interceptDownX;
    private float interceptDownY;
    /**
     * Milliseconds of the last intercepted move that passed the tap threshold and was mostly
     * horizontal; callers may also overwrite it through setLastScrollTime.
     */
    private long lastScrollTime = 0;
    private boolean notHorizontalScroll = true;
    private OnScrollIdleListener scrollIdleListener;
    // 1 once a mostly vertical move has been intercepted since the last ACTION_DOWN
    private int pointId = 0;
    private int totalItemCount;
    private OnTouchActionDownListener touchActionDownListener;
    /**
     * Stays true until the finger's horizontal plus vertical distance from the down point exceeds
     * 25 pixels.
     */
    private boolean isTap = true;
    private int visibleItemCount;

    public interface OnTouchActionDownListener {
        void actionDown(MotionEvent event);
    }

    public interface OnScrollIdleListener {
        void onScrollIdle();
    }

    public HomeListView(Context context) {
        super(context);
        initView(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The list registers itself as its own scroll listener so onScroll keeps the cached counts
        // current; another setOnScrollListener call would replace it and freeze those counts.
        setOnScrollListener(this);
        // Consuming every group click keeps groups from collapsing once expandAllGroups has opened
        // them.
        setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
        setGroupIndicator(null);
        setDividerHeight(0);
        setDivider(null);
        setCacheColorHint(0);
        setSelector(R.color.transparent);
    }

    @Override
    public void addFooterView(View footerView) {
        super.addFooterView(footerView);
    }

    @Override
    public void addHeaderView(View v) {
        // Only the most recent header is remembered, so with several headers the top check uses
        // the last one added.
        this.headerView = v;
        super.addHeaderView(v);
    }

    @Override
    public boolean isTopReached() {
        boolean isAtTop = false;
        // At the top means at least one item, adapter position 0 visible, and the header's top (or
        // the first child's, without a header) flush with the list top; a header partly scrolled
        // off has a negative top and fails the check.
        if (this.totalItemCount > 0 && this.firstVisibleItem == 0 && (this.headerView == null ? getChildAt(0) : this.headerView).getTop() == 0) {
            isAtTop = true;
        }
        return isAtTop;
    }

    public void expandAllGroups() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Reads the group count on each pass and expects an adapter to be set, which setAdapter
        // ensures by calling this after super.setAdapter.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    public boolean isNotHorizontalScroll() {
        return this.notHorizontalScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Other actions leave the flags unchanged.
            case MotionEvent.ACTION_DOWN:
                this.isTap = true;
                this.notHorizontalScroll = true;
                this.dispatchDownX = ev.getX();
                this.dispatchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.notHorizontalScroll = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the down point recorded here, kept apart from the
                // intercept path's own down point.
                float moveDispatchX = ev.getX() - this.dispatchDownX;
                float moveDispatchY = ev.getY() - this.dispatchDownY;
                // Manhattan distance threshold: a move of dx=20, dy=10 sums to 30, exceeds 25 and
                // ends the tap, while dx=10, dy=10 sums to 20 and stays a tap.
                if (Math.abs(moveDispatchX) + Math.abs(moveDispatchY) > 25.0f) {
                    this.isTap = false;
                }
                // A larger horizontal than vertical offset marks the gesture horizontal until the
                // next down or up resets the flag.
                if (Math.abs(moveDispatchX) > Math.abs(moveDispatchY)) {
                    this.notHorizontalScroll = false;
                    break;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTapValid() {
        return this.isTap;
    }

    public int getFirstVisibleItem() {
        return this.firstVisibleItem;
    }

    public long getLastScrollTime() {
        return this.lastScrollTime;
    }

    public int getTotalItemCount() {
        return this.totalItemCount;
    }

    public int getVisibleItemCount() {
        return this.visibleItemCount;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event goes to this list's own onTouchEvent first, so the list tracks the gesture
        // even while children still receive it.
        onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture clears the vertical-intercept mark and both flags, and the down
            // listener hears of it before children get the event.
            this.pointId = 0;
            this.isTap = true;
            this.notHorizontalScroll = true;
            this.interceptDownX = event.getX();
            this.interceptDownY = event.getY();
            if (this.touchActionDownListener != null) {
                this.touchActionDownListener.actionDown(event);
            }
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = event.getX() - this.interceptDownX;
            float moveY = event.getY() - this.interceptDownY;
            // For dx=30, dy=5 the sum 35 passes 25, so the tap ends and, being mostly horizontal,
            // the move stamps lastScrollTime.
            if (Math.abs(moveX) + Math.abs(moveY) > 25.0f) {
                this.isTap = false;
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    this.lastScrollTime = System.currentTimeMillis();
                }
            }
            // Strictly more vertical than horizontal movement steals the gesture from children;
            // dx=3, dy=10 is intercepted even though it is still a tap. Equal offsets, including
            // no movement at all, fall through and count as horizontal.
            if (Math.abs(moveX) < Math.abs(moveY)) {
                this.pointId = 1;
                return true;
            }
            this.notHorizontalScroll = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.notHorizontalScroll = true;
            // The up event is intercepted only when a vertical move was taken over earlier in the
            // same gesture.
            return this.pointId == 1;
        } else {
            // Other actions, such as cancel, get the parent class's default decision.
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the change to idle is reported; the other scroll states are ignored.
        if (scrollState == SCROLL_STATE_IDLE && this.scrollIdleListener != null) {
            this.scrollIdleListener.onScrollIdle();
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Expands the groups the adapter holds now; groups added later are not expanded here.
        expandAllGroups();
    }

    public void setAddSelfStockLayoutVisibility(int visibility) {
        // Needs a header to have been added; if the header lacks this id, nothing changes.
        View addSelfStockLayout = this.headerView.findViewById(R.id.add_self_stock_layout);
        if (addSelfStockLayout != null) {
            addSelfStockLayout.setVisibility(visibility);
        }
    }

    public void setLastScrollTime(long lastScrollTime) {
        this.lastScrollTime = lastScrollTime;
    }

    public void setmTouchEventActionDownListener(OnTouchActionDownListener l) {
        this.touchActionDownListener = l;
    }

    public void setOnScrollIdleListener(OnScrollIdleListener onScrollIdleListener) {
        this.scrollIdleListener = onScrollIdleListener;
    }

    @Override
    public boolean isBottomReached() {
        // Bottom means the last adapter item is visible and the last visible child ends exactly at
        // the measured height; e.g. first=5, visible=4, total=9 passes the count test and then
        // checks child index 3.
        return this.totalItemCount > 0 && this.firstVisibleItem + this.visibleItemCount == this.totalItemCount && getChildAt(this.visibleItemCount - 1) != null && getChildAt(this.visibleItemCount - 1).getBottom() == getMeasuredHeight();
    }
}
