/*
 * Scrolls itself vertically so that a header (the content child) slides away while a container
 * below it grows to fill the rest of the view. Touch interception decides who gets a drag: an
 * upward drag goes to this view until it reaches the bottom, then to the children, and a downward
 * drag always goes to this view. scrollTo clamps the offset, updates atBottom and asks for a new
 * layout, and onMeasure then resizes the container using the current scroll offset. The layout
 * must have the ids content, rl_RecyclerView and ll_table.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.blankj.utilcode.util.SizeUtils;

public class MyScrollView extends LinearLayout {
    private int lastTouchY;
    /**
     * True once the scroll offset is within the table height plus 8dp of contentHeight; it hands
     * upward drags to the children.
     */
    private boolean atBottom;
    private int contentHeight;
    private View content;
    private RelativeLayout recyclerContainer;
    private LinearLayout tableLayout;
    private int tableHeight;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the three children the measuring, sizing and scroll limits depend on; if one is
     * missing, onMeasure or onSizeChanged throws NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.content);
        recyclerContainer = (RelativeLayout) findViewById(R.id.rl_RecyclerView);
        tableLayout = (LinearLayout) findViewById(R.id.ll_table);
    }

    /**
     * deltaY is positive when the finger moves up. Past the touch slop, an upward drag is taken
     * unless atBottom, and a downward drag is always taken; smaller moves go to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentTouchY = (int) ev.getY();
                int deltaY = lastTouchY - currentTouchY;
                if (Math.abs(deltaY) > ViewConfiguration.getTouchSlop()) {
                    if (deltaY > 0 && !atBottom) {
                        return true;
                    } else if (deltaY < 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Measures twice: the first pass finds the sizes, the container height is derived, and the
     * second pass applies the new layout params.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = content.getMeasuredHeight();
        // 内容高于自身时按内容实际高度展开
        if (contentHeight >= getMeasuredHeight()) {
            // Re-measures content with no limits so a header taller than this view keeps its full
            // height instead of being cut to fit.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(widthSpec, heightSpec);
            contentHeight = content.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            layoutParams.height = contentHeight;
            content.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams layoutParams = recyclerContainer.getLayoutParams();
        // Container height is the view height minus the unscrolled part of the header: view 1000,
        // content 600, scroll 200 gives 600, filling the screen below the visible header.
        layoutParams.height = getMeasuredHeight() - contentHeight + getScrollY();
        recyclerContainer.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Caches the content and table heights that scrollTo uses for its limits.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String s = "onSizeChanged: " + String.format("%s  %s  %s  %s", w, h, oldw, oldh);
        contentHeight = content.getMeasuredHeight();
        tableHeight = tableLayout.getMeasuredHeight();
    }

    // 拖动时滚动自身，已滚到底部时不再处理上滑
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getY();
                break;
            // lastTouchY moves on only after a scroll, so moves under the slop add up until they
            // pass it.
            case MotionEvent.ACTION_MOVE:
                int currentTouchY = (int) event.getY();
                int deltaY = lastTouchY - currentTouchY;
                if (Math.abs(deltaY) > ViewConfiguration.getTouchSlop()) {
                    // Returning false leaves an upward drag at the bottom unhandled, so it is not
                    // scrolled further.
                    if (deltaY > 0 && atBottom) {
                        return false;
                    } else {
                        scrollBy(0, deltaY);
                        lastTouchY = currentTouchY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returns true only when the LinearLayout handling does not consume the event, keeping
        // this view on the gesture.
        if (!super.onTouchEvent(event)) {
            return true;
        }

        return false;
    }

    /**
     * Also reached by scrollBy. Clamps y to 0..contentHeight. With content 800, table 100 and 8dp
     * at 24px, atBottom becomes true from a scroll of 676.
     */
    @Override
    public void scrollTo(int x, int y) {
        int absY = y;
        if (absY < 0) {
            absY = 0;
        }

        if (absY > contentHeight) {
            absY = contentHeight;
        }

        super.scrollTo(x, absY);
        atBottom = (getScrollY() >= contentHeight - tableHeight - SizeUtils.dp2px(8.0F));
        // A new layout is needed because onMeasure sizes the container from getScrollY.
        requestLayout();
    }
}
