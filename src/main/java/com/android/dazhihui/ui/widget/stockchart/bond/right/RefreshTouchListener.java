/*
 * Turns touch events on a view into scrolling, flinging and pull-to-refresh transitions on a
 * BaseRefreshableDrawer, and decides when the parent view may take over the gesture. ACTION_DOWN
 * stops any running scroll and asks the parent not to intercept; ACTION_MOVE waits until the
 * finger moves past the touch slop, then either drags the drawer or hands the gesture back to the
 * parent at a scroll limit or on a horizontal move. Lifting the finger ends the drag: a pull above
 * the top becomes RELEASE, otherwise a fast vertical swipe starts a fling. changeState calls the
 * matching drawer callback and records the new state; one branch sets PULL without it.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.android.dazhihui.util.Functions;

public class RefreshTouchListener implements View.OnTouchListener {

    private enum RefreshState {
        RESET, PULL, RELEASE, REFRESHING
    }

    /**
     * Starts null, so the first gesture does not match REFRESHING or PULL until a move or down
     * sets one.
     */
    private RefreshState state;
    private final BaseRefreshableDrawer component;

    //触摸滑动相关变量
    private final Scroller scroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private float lastX;
    private float lastY;
    private boolean isDrag;              //item是否在拖动状态
    private VelocityTracker mVelocityTracker;

    public RefreshTouchListener(BaseRefreshableDrawer component, Context context) {
        this.component = component;
        this.scroller = component.getScroller();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void endDrag() {
        this.isDrag = false;
        recycleVelocityTracker();
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The callback runs before the field changes, so it still sees the previous state.
     */
    public void changeState(RefreshState state) {
        switch (state) {
            case RESET:
                component.onReset();
                break;
            case RELEASE:
                component.onRelease();
                break;
            case PULL:
                component.onPull();
                break;
            case REFRESHING:
                component.onRefreshing();
                break;
        }
        this.state = state;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Obtained again here because endDrag recycles the tracker after each up or cancel.
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //如果在滑动中,去除滑动状态
                this.lastX = x;
                this.lastY = y;
                // Touching during a scroll catches it: the animation stops and the drag starts at
                // once in PULL, without waiting for the slop.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    this.isDrag = true;
                    changeState(RefreshState.PULL);
                }
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY change only while dragging, so until a drag starts these deltas
                // measure the whole movement from the down point.
                float deltaX = x - lastX;//相对于上次的偏移X
                float deltaY = y - lastY;//相对于上次的偏移Y
                float scrollY = component.getScrollY();

                if (!this.isDrag) {
                    if (Math.abs(deltaY) > mTouchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                        // Downward from near the top starts the drag; e.g. scrollY 0 and deltaY 20
                        // pass, scrollY 30 and deltaY 20 do not.
                        if (deltaY > 0 && scrollY >= 0 && scrollY < deltaY) {
                            //达到临界状态,准备开始拖动,改变父元素事件拦截策略
                            this.isDrag = true;
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (scrollY >= component.getScrollRange() && deltaY < 0) {
                            //到达滚动范围最大值,不再拖动,改变父元素事件拦截策略
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (scrollY <= -component.getLoadingHeight() && deltaY > 0) {
                            //到达下拉范围最大值,不再拖动,改变父元素事件拦截策略
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            //在范围内拖动,准备开始拖动,改变父元素事件拦截策略
                            this.state = RefreshState.PULL;
                            this.isDrag = true;
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                        //达到临界状态,Item没有横向可滚动区域,允许父元素点击事件拦截和传递
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                Functions.debugLog("DebugScrollView", "ACTION_MOVE deltaX:" + deltaX + ",deltaY:" + deltaY + ",isDrag:" + isDrag);

                if (this.isDrag) {
                    view.cancelLongPress();
                    view.setPressed(false);

                    lastX = x;
                    lastY = y;

                    // The sign flips the finger's movement: moving down 20 calls scrollBy(-20),
                    // which lowers scrollY and reveals space above the top.
                    component.scrollBy(-deltaY);

                    // scrollY was read before scrollBy, and the check lets REFRESHING be entered
                    // just once per pull.
                    if (deltaY > 0 && scrollY < 0) {
                        //向下拉
                        if (this.state != RefreshState.REFRESHING) {
                            changeState(RefreshState.REFRESHING);
                        }
                    }
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                // Velocity is in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                final int velocityY = (int) mVelocityTracker.getYVelocity();
                // A release above the top goes to RELEASE instead of flinging.
                if ((this.state == RefreshState.REFRESHING || this.state == RefreshState.PULL) && component.getScrollY() < 0f) {
                    // A positive velocity means the finger was still moving down; the scroller is
                    // stopped before the release.
                    if (velocityY > 0) {
                        scroller.forceFinished(true);
                    }
                    changeState(RefreshState.RELEASE);
                } else if (Math.abs(velocityY) > mMinimumVelocity) {
                    component.fling(-velocityY);
                    view.invalidate();
                }
                endDrag();
                break;
        }
        // Returning false lets the view's own touch handling run too; the drag cancels its long
        // press and pressed state.
        return false;
    }
}
