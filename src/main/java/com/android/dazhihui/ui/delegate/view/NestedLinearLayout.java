/*
 * A vertical layout that is measured taller than its parent by the height of its first child, and
 * that scrolls between 0, where that child shows (collapsed), and that child's height, where it is
 * scrolled out of view (expanded). Drags come in three ways: as nested scrolls from a scrolling
 * child, as raw touches in onTouchEvent, and as drags over the table header that
 * dispatchTouchEvent intercepts. Each way moves the view with scrollBy, which is clamped by
 * scrollTo. A gesture ends with a fling animation or with settle(), which snaps a part-way
 * position to one end through the OverScroller that computeScroll drives. canShow decides whether
 * the first child may stay revealed; without it, drags move at a quarter of the finger's distance.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class NestedLinearLayout extends LinearLayout implements NestedScrollingParent  {

    /**
     * Runs the collapse and expand animations; computeScroll reads its current y on each frame.
     */
    private OverScroller scroller;
    int touchSlop;
    /**
     * Last y seen by onTouchEvent; 0 counts as not yet set, so the first event's delta is zero.
     */
    float lastTouchY = 0;
    /**
     * Y of the previous event seen by dispatchTouchEvent; it is updated on every event, so header
     * drag deltas are per event, not measured from the down.
     */
    private float lastInterceptY = 0;
    /**
     * Set once a move in onTouchEvent exceeds touchSlop, and cleared on up or cancel.
     */
    boolean dragging;
    private boolean scrolling;
    /**
     * touchVelocityTracker sees only events that reach onTouchEvent, while
     * interceptVelocityTracker sees every dispatched event.
     */
    private VelocityTracker touchVelocityTracker;
    private VelocityTracker interceptVelocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private boolean expanded = true; // 当前滑动面板是否展开
    private ShowHideListener showHideListener;
    private boolean interceptDragging; // 是否拖动
    /**
     * Flings that start over either RecyclerView are ignored by the fling handling outside the
     * header in dispatchTouchEvent; both are looked up by id in onSizeChanged.
     */
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewCc;

    /**
     * onStateChanged fires when an animation starts (not when it ends) and from resetState;
     * onPartialScroll fires only from an up in onTouchEvent.
     */
    public interface ShowHideListener {
        /**
         * 显示隐藏状态回调
         *  @param expanded 展开还是隐藏状态
         */
        void onStateChanged(boolean expanded);

        /**
         * 部分拉升回调
         */
        void onPartialScroll();
    }

    public NestedLinearLayout(Context context) {
        this(context, null);

    }

    public NestedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NestedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchVelocityTracker = VelocityTracker.obtain();

        interceptVelocityTracker = VelocityTracker.obtain();
        // These speeds are in pixels per second, the unit that computeCurrentVelocity(1000, ...)
        // gives later.
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts any nested scroll with a vertical part; the horizontal part is never consumed.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame moves to the scroller's y (clamped by scrollTo),
        // and invalidate asks for the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 展开收起滚到合适位置
     */
    public void settle() {
        // Acts only between the two ends. With scrollRange 400: scrollY 150 collapses to 0 if
        // canShow and expands otherwise; scrollY 250 always expands; 0 or 400 is left alone.
        if (getScrollY() > 0 && getScrollY() < scrollRange) {
            if (Math.abs(getScrollY()) < scrollRange / 2 && canShow) {
                animateCollapse(500);
            } else {
                animateExpand(500);
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy > 0 pushes content up: the layout takes it while it is short of scrollRange and the
        // target cannot scroll further down. dy < 0 is taken only when the target is at its top.
        boolean shouldDown = dy > 0 && getScrollY() < scrollRange && !ViewCompat.canScrollVertically(target, 1);
        boolean shouldUp = dy < 0 && getScrollY() <= scrollRange && !ViewCompat.canScrollVertically(target, -1);
        if (shouldUp || shouldDown) {
            // Without canShow only a quarter is consumed, with integer division: dy -10 gives -2,
            // and dy -3 gives 0, so slow drags do not move the layout.
            if (shouldUp && !canShow) {
                scrollBy(0, dy/4);
                consumed[1] = dy / 4;
            } else {
                scrollBy(0, dy);
                consumed[1] = dy;
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // The fling is left to the target when the layout is fully expanded or the target can
        // still scroll that way; otherwise a fast enough fling is consumed and turned into an
        // animation.
        if (getScrollY() >= scrollRange) {
            return false;
        }
        if (velocityY < 0 && ViewCompat.canScrollVertically(target, -1)) {
            return false;
        }

        if (velocityY > 0 && ViewCompat.canScrollVertically(target, 1)) {
            return false;
        }
        if (Math.abs(velocityY) > minFlingVelocity) {
            handleFling((int) velocityY);

            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View child) {
        // Each nested scroll ends with settle, which does nothing at either end.
        settle();
    }

    public void handleFling(int velocity) {
        // Negative velocity while expanded collapses if canShow and re-expands otherwise; positive
        // velocity while collapsed expands; other cases do nothing.
        if (velocity < 0 && expanded) {
            if (canShow) {
                animateCollapse(400);
            } else {
                animateExpand(400);
            }
        } else {
            if (velocity > 0 && !expanded) {
                animateExpand(400);
            }
        }
    }

    /**
     * Height of the first child, set in onSizeChanged; until then it is 0, so scrollTo keeps
     * everything at 0.
     */
    private int scrollRange = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currY = event.getY();
        if (lastTouchY == 0) {
            lastTouchY = currY;
        }
        touchVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = currY - lastTouchY;
                // Slop only gates the start of a drag; after that, each move scrolls by its full
                // delta.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    if (canShow) {
                        // A finger moving down (dy > 0) scrolls toward 0 and reveals the first
                        // child. Without canShow the cast comes first and then integer division:
                        // dy 10 gives -10 / 4 = -2.
                        scrollBy(0, (int) (-dy));
                    } else {
                        scrollBy(0, (int) (-dy) / 4);
                    }
                }

                break;
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                touchVelocityTracker.clear();
                touchVelocityTracker.addMovement(event);
                lastTouchY = currY;
                // Returning true on down makes the rest of the gesture come to this method.
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                touchVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int vY = (int) touchVelocityTracker.getYVelocity();
                if (vY != 0 && Math.abs(vY) > minFlingVelocity) {
                    // A downward fling with canShow collapses; any other fast fling, including a
                    // downward one without canShow, expands.
                    if (vY > 0 && canShow) {
                        animateCollapse(400);
                    } else {
                        animateExpand(400);
                    }
                }
                // settle runs only if no fling animation started, so a fling is not overridden.
                if (scroller.isFinished()) {
                    settle();
                }
                // True when settle chose to expand a part-way position that lies below 80 percent
                // of the range. With range 400: 250 notifies, 350 does not, and 150 notifies only
                // without canShow.
                if (getScrollY() > 0 && getScrollY() < scrollRange * 0.8 && getScrollY() < scrollRange && (Math.abs(getScrollY()) >= scrollRange / 2 || !canShow)) {
                    if (showHideListener != null)
                        showHideListener.onPartialScroll();
                }
                break;
        }
        lastTouchY = currY;
        return super.onTouchEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currY = event.getY();
        float x = event.getX();
        // Records every event, including moves that this method swallows.
        interceptVelocityTracker.addMovement(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // 交易矩阵的表头拦截
                if (tableLayout != null && isPointInView(tableLayout, x, currY)) {
                    if (tableLayout.getVisibility() == View.VISIBLE) {
                        int dy = (int) (-lastInterceptY + currY);
                        if (!interceptDragging && Math.abs(dy) > touchSlop) {
                            interceptDragging = true;
                        }
                        // The header drag takes over only if the table content is already at its
                        // top and the finger moves down, or at its bottom and the finger moves up;
                        // otherwise the move goes to the children.
                        if (interceptDragging) {
                            // Once a header drag has scrolled this view, scrolling stays true
                            // until the next down, so later moves keep scrolling it whatever isContentAtTop()
                            // and isContentAtBottom() return.
                            if (tableLayout != null && (scrolling || tableLayout.isContentAtTop() && dy >= 0 || tableLayout.isContentAtBottom() && dy < 0)) {
                                if (canShow) {
                                    scrollBy(0, -dy);
                                } else {
                                    scrollBy(0, -dy / 4);
                                }
                                // Returning true skips the dispatch to children, so lastInterceptY
                                // must be updated here instead of at the end.
                                lastInterceptY = currY;
                                scrolling = true;
                                return true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                interceptVelocityTracker.clear();
                interceptVelocityTracker.addMovement(event);
                // Resets the header drag flag for the new gesture; interceptDragging is cleared
                // only on up or cancel.
                scrolling = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                interceptDragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Snaps only when the cancel lands over the visible table.
                if (tableLayout != null && isPointInView(tableLayout, x, currY) && tableLayout.getVisibility() == View.VISIBLE) {
                    settle();
                    // 拖动过表头后子视图也收到这次取消
                    scrolling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                interceptDragging = false;
                interceptVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int vY = (int) interceptVelocityTracker.getYVelocity();
                final int vX = (int) interceptVelocityTracker.getXVelocity();
                // 交易矩阵的表头拦截
                if (tableLayout != null && isPointInView(tableLayout, x, currY)) {
                    // After a header drag the children get a cancel in place of the up.
                    if (scrolling) {
                        // The same event object is rewritten as a cancel before it is passed down,
                        // so the children end their gesture with a cancel instead of an up.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                    }
                    // A fling counts here only if it is mostly vertical, faster than the minimum,
                    // and the table is visible.
                    if (vY != 0 && Math.abs(vY) > Math.abs(vX) &&
                            Math.abs(vY) > minFlingVelocity && tableLayout != null &&
                            tableLayout.getVisibility() == View.VISIBLE) {
                        // Both animations need the table content at its top; returning true skips
                        // settle and the normal dispatch.
                        if (vY > 0 && canShow && tableLayout.isContentAtTop() && expanded) {
                            animateCollapse(400);
                            return true;
                        } else if (vY < 0 && tableLayout.isContentAtTop() && !expanded) {
                            animateExpand(400);
                            return true;
                        }
                    }
                    settle();
                    if (scrolling) {
                        // 拖动过表头时此次事件不再向下分发
                        scrolling = false;
                        // The children already got the cancel, so returning false prevents a
                        // second dispatch at the end.
                        return false;
                    }
                } else {
                    // 除交易矩阵的表头其他垂直滑动拉到底或滑到顶
                    if (vY != 0 && Math.abs(vY) > Math.abs(vX) && Math.abs(vY) > minFlingVelocity * 2 &&
                            (recyclerView == null || !isPointInView(recyclerView, x, currY)) &&
                            (recyclerViewCc == null || !isPointInView(recyclerViewCc, x, currY))) {
                        if (vY > 0 && canShow && expanded) {
                            animateCollapse(400);
                        } else if (vY < 0 && !expanded) {
                            animateExpand(400);
                        }
                    }
                    if (scroller.isFinished()) {
                        settle();
                    }
                }
                break;
        }
        lastInterceptY = currY;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes 1000 ms and does nothing when already expanded, even if the position is part way.
     */
    public void expand() {
        if (!expanded) {
            animateExpand(1000);
        }
    }

    private boolean canShow = false; // 是否可以显示

    private TableLayoutGroup tableLayout;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is the same height that onMeasure added to the layout. The lookups run again on
        // every size change; views that are not found leave the fields null, and each use checks
        // for null.
        scrollRange = getChildAt(0).getMeasuredHeight();
        tableLayout = (TableLayoutGroup) findViewWithTag("table_layout_tag");
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerViewCc = (RecyclerView) findViewById(R.id.rvCc);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so the first child's height is known. For example, a 1000 px
        // limit and a 300 px first child ask for 1300 px in the same mode, so scrolling by 300
        // hides the child and leaves 1000 px visible.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = getChildAt(0).getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + height, MeasureSpec.getMode(heightMeasureSpec)));
    }

    public void setCanShow(boolean canShow) {
        // Changes only the flag; the position stays as it is until the next drag, fling or settle.
        this.canShow = canShow;
    }

    public void setShowHideListener(ShowHideListener showHideListener) {
        this.showHideListener = showHideListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps every scroll, including scrollBy and animation frames, to 0..scrollRange, and
        // skips the call when y is unchanged.
        if (y < 0) {
            y = 0;
        }
        final int range = scrollRange;
        if (y > range) {
            y = range;
        }
        if (getScrollY() != y) {
            super.scrollTo(x, y);
        }
    }

    public void animateCollapse(int duration) {
        // expanded and the listener are updated as the animation starts, before the position
        // reaches 0.
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
        invalidate();
        expanded = false;
        if (showHideListener != null) {
            showHideListener.onStateChanged(false);
        }
    }

    public void animateExpand(int duration) {
        scroller.startScroll(0, getScrollY(), 0, scrollRange - getScrollY(), duration);
        invalidate();
        expanded = true;
        if (showHideListener != null) {
            showHideListener.onStateChanged(true);
        }
    }

    public void resetState() {
        // Posted to run later on the UI thread; it jumps to scrollRange without animation and
        // forces canShow off.
        post(new Runnable() {
            @Override
            public void run() {
                expanded = true;
                canShow = false;
                if (showHideListener != null) {
                    showHideListener.onStateChanged(expanded);
                }
                scrollTo(0, scrollRange);
            }
        });
    }



    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 判断当前手点击位置是否在指定view上
     * @param view 指定的view
     * @param x 事件的x坐标
     * @param y 事件的y坐标
     * @return 是否在view范围内
     */
    private boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        // Converts the event's coordinates, which are relative to this view, to screen coordinates
        // by adding this view's screen origin, then tests them against the target's screen
        // rectangle from its measured size, with edges included.
        final int[] o = new int[2];
        getLocationOnScreen(o);
        x += o[0];
        y += o[1];
        final int[] l = new int[2];
        view.getLocationOnScreen(l);
        final int left = l[0];
        final int top = l[1];
        final int right = left + view.getMeasuredWidth();
        final int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    public boolean isCanShow() {
        return canShow;
    }

}
