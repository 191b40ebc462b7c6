/*
 * Lets a BaseScrollDrawer be dragged and flung vertically by touch, with no pull-to-refresh
 * states. A drag starts only after the vertical movement passes the touch slop and the drawer can
 * still scroll that way; at the top, at the end of the range, or on a horizontal move the parent
 * may intercept. Lifting the finger flings the drawer when the vertical speed is above the system
 * minimum.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

public class ScrollTouchListener implements View.OnTouchListener {
	
	private final BaseScrollDrawer component;

	//触摸滑动相关变量
	private final Scroller scroller;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float lastX;
	private float lastY;
    private boolean isDrag;              //item是否在拖动状态
	private VelocityTracker mVelocityTracker;

	public ScrollTouchListener(BaseScrollDrawer component, Context context) {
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
	 * Wraps the parent call so each branch below reads as one line.
	 */
	private void requestDisallowInterceptTouchEvent(View targetView, boolean disallowIntercept) {
		ViewParent parent = targetView.getParent();
		parent.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		final float y = event.getY();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				//如果在滑动中,去除滑动状态
				this.lastX = x;
				this.lastY = y;
                // Catching a running scroll only stops it; unlike the refresh listener it does not
                // start a drag, so the next moves must pass the slop again.
                if (!scroller.isFinished()) {
					scroller.abortAnimation();
                }
                requestDisallowInterceptTouchEvent(view, true);
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - lastX;//相对于上次的偏移X
				// lastX and lastY change only while dragging, so before a drag these deltas
				// measure the whole movement from the down point.
				float deltaY = y - lastY;//相对于上次的偏移Y

				if (!this.isDrag) {
					if (Math.abs(deltaY) > mTouchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
						// At either end of the range a move toward it goes to the parent, so an
						// outer scrolling view can take over.
						if (component.getScrollY() >= component.getScrollRange() && deltaY < 0) {
							//到达滚动范围最大值,不再拖动,改变父元素事件拦截策略
                            requestDisallowInterceptTouchEvent(view, false);
						} else if (component.getScrollY() <= 0 && deltaY > 0) {
							//到达滚动范围最小值,不再拖动,改变父元素事件拦截策略
                            requestDisallowInterceptTouchEvent(view, false);
                        } else {
							//在范围内拖动,准备开始拖动,改变父元素事件拦截策略
                            this.isDrag = true;
							requestDisallowInterceptTouchEvent(view, true);
						}
					} else if (Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
						//达到临界状态,Item没有横向可滚动区域,允许父元素点击事件拦截和传递
                        requestDisallowInterceptTouchEvent(view, false);
					}
				}

				if (this.isDrag) {
					view.cancelLongPress();
					view.setPressed(false);
					
					lastX = x;
					lastY = y;
					// Moving the finger down by 20 scrolls the content back by 20.
					component.scrollBy(-deltaY);
					view.invalidate();
				}

				break;
			case MotionEvent.ACTION_UP:
				// Pixels per second, capped at the system maximum; the negated value is passed so
				// a downward swipe scrolls back toward the top.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				final int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity) {
					component.fling(-velocityY);
					view.invalidate();
				}
				endDrag();
				break;
		}
		// Returning false leaves the event to the view's own handling as well.
		return false;
	}
}
