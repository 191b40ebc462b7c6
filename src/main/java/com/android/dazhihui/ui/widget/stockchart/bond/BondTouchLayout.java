/*
 * Turns touches that pass through this layout into chart gestures for an IBondTouchHolder, which
 * must be set before the first touch because mHolder is used without null checks. One-finger
 * horizontal drags become onScrollDistance calls, and two-finger pinches become onScaleFactor
 * calls relative to the starting spacing. A fast release starts an OverScroller fling, whose
 * positions computeScroll feeds back as more scroll deltas. The shared mTouchModel goes from idle
 * to pinch or drag and back to idle on up or cancel. While in pinch or drag it also stops
 * ancestors from intercepting touches.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import com.android.dazhihui.util.Functions;

/** 可转债中间布局父类 */
public class BondTouchLayout extends LinearLayout implements View.OnLongClickListener {

  /**
   * Stored in mActivePointerId after an up or cancel, when no pointer is being tracked.
   */
  private static final int INVALID_POINTER = -1;

  /**
   * Values for mTouchModel: idle or a possible tap, a two-finger pinch, and a one-finger drag that
   * has claimed the gesture from its ancestors.
   */
  private static final int SINGLE_TOUCH_STATUS = 1,
      MULTI_TOUCH_STATUS = 2,
      SINGLE_FINGER_MOVE_STATUS = 3;

  private int mActivePointerId = INVALID_POINTER;

  /**
   * Coordinates of the last intercepted event, kept so onLongClick can place the move view under
   * the finger.
   */
  private float currentX, currentY;

  /**
   * mPointDistances is the last pinch spacing applied and initialDistance the spacing at pinch
   * start; a pinch from 200px to 300px sends a factor of 1.5.
   */
  private float mPointDistances = 1.0f, initialDistance;

  private int mTouchModel = SINGLE_TOUCH_STATUS;

  /**
   * Each drag step sends the X distance from this value, which only advances when a step is
   * actually applied.
   */
  private float mLastTouchX;
  /**
   * lastScrollX is the fling position last sent to the holder, so computeScroll can send only the
   * difference.
   */
  private int mTouchSlop, lastScrollX;
  private float mMinVelocity, mMaxVelocity;
  private IBondTouchHolder mHolder;
  private VelocityTracker mVelocityTracker;
  private OverScroller mScroller;

  public BondTouchLayout(Context context) {
    super(context);
    init();
  }

  public BondTouchLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BondTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * In landscape a drag is always allowed; otherwise the holder decides from the pending X delta.
   */
  private boolean canMoveKline(MotionEvent event) {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        || mHolder.canMoveDistance(event.getX() - mLastTouchX);
  }

  /**
   * Spacing of pointer indexes 0 and 1, or 0 with one pointer; for example (0,0) and (30,40) give
   * 50.
   */
  private float distances(MotionEvent event) {
    float xPoint, yPoint;
    if (event.getPointerCount() > 1) {
      xPoint = event.getX(0) - event.getX(1);
      yPoint = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(xPoint * xPoint + yPoint * yPoint);
    }
    return 0;
  }

  /**
   * The fling starts at 0 with an unbounded X range and no Y motion, so getCurrX is an offset from
   * the release point. Resetting lastScrollX to 0 keeps the first delta correct.
   */
  private void fling(int velocityX) {
    if (!mScroller.isFinished()) mScroller.abortAnimation();
    lastScrollX = 0;
    mScroller.fling(
        0, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    ViewCompat.postInvalidateOnAnimation(this);
  }

  /**
   * Touch slop is the threshold both for starting a drag and for sending a new pinch factor; the
   * fling velocities are in pixels per second.
   */
  private void init() {
    Context context = getContext();
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
    mMaxVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
    mMinVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
    mScroller = new OverScroller(context);
  }

  /**
   * 如果多点触控时一个手指抬起 那么将移动单根K线 并在抬起手指之后再次滑动 可以继续移动（防止因为多点触控而无法滑动问题）
   *
   * @param event 点击事件对象
   */
  private void onSecondaryPointerUp(MotionEvent event) {
    int pointerIndex = event.getActionIndex();
    int pointerId = event.getPointerId(pointerIndex);
    // The lifted pointer is swapped only if it was the tracked one. The other pointer is index 1
    // when index 0 lifts, and index 0 otherwise.
    if (pointerId == mActivePointerId) {
      // This was our active pointer going up. Choose a new
      // active pointer and adjust accordingly.
      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      mLastTouchX = event.getX(newPointerIndex);
      mActivePointerId = event.getPointerId(newPointerIndex);
    }
  }

  private void processCancelEvent() {
    mActivePointerId = INVALID_POINTER;
    // The parent is released only if a pinch or drag had claimed the gesture.
    if (mTouchModel == MULTI_TOUCH_STATUS || mTouchModel == SINGLE_FINGER_MOVE_STATUS) {
      getParent().requestDisallowInterceptTouchEvent(false);
      mTouchModel = SINGLE_TOUCH_STATUS;
    }
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  private void processMoveEvent(MotionEvent event) {
    if (mTouchModel == MULTI_TOUCH_STATUS) { // 如果是两指缩放图表
      float distances = distances(event);
      // Pinch factors are sent only after the spacing moves by more than the touch slop since the
      // last one applied, which limits how often the chart rescales.
      if (Math.abs(distances - mPointDistances) > mTouchSlop) {
        mPointDistances = distances;
        mHolder.onScaleFactor(distances / initialDistance);
      }
    } else { // 移动图表
      // event.getX() reads pointer index 0, not necessarily the tracked pointer.
      float moveF = event.getX() - mLastTouchX;
      // A drag starts once horizontal movement passes the slop and is allowed, and it then stops
      // ancestors from intercepting the rest of the gesture.
      if (mTouchModel != SINGLE_FINGER_MOVE_STATUS
          && Math.abs(moveF) > mTouchSlop
          && canMoveKline(event)) {
        mTouchModel = SINGLE_FINGER_MOVE_STATUS;
        getParent().requestDisallowInterceptTouchEvent(true);
      }
      // A step that is not allowed leaves mLastTouchX in place, so the movement adds up into the
      // next check.
      if (mTouchModel == SINGLE_FINGER_MOVE_STATUS && canMoveKline(event)) {
        mHolder.onScrollDistance(moveF);
        mLastTouchX = event.getX();
      }
    }
  }

  /**
   * Returns true when a drag or pinch ends, which makes onInterceptTouchEvent take the up event.
   * Velocity is measured per 1000 ms and capped at one eighth of the maximum, so a maximum of 8000
   * gives a cap of 1000. A fling starts only if the magnitude exceeds the minimum.
   */
  private boolean processUpEvent() {
    mActivePointerId = INVALID_POINTER;
    if (mTouchModel == MULTI_TOUCH_STATUS || mTouchModel == SINGLE_FINGER_MOVE_STATUS) {
      if (mTouchModel == SINGLE_FINGER_MOVE_STATUS) {
        mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity / 8);
        int vX = (int) mVelocityTracker.getXVelocity();
        if (Math.abs(vX) > mMinVelocity) fling(vX);
      }
      getParent().requestDisallowInterceptTouchEvent(false);
      mTouchModel = SINGLE_TOUCH_STATUS;
      if (mVelocityTracker != null) {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
      }
      return true;
    }
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
    return false;
  }

  @Override
  public void computeScroll() {
    // Each animation frame sends the movement since the last applied position. If the holder
    // refuses, lastScrollX stays put and the next delta includes it. Frames keep being posted
    // while the scroller still reports movement.
    if (!mScroller.isFinished())
      if (mScroller.computeScrollOffset()) {
        int newX = mScroller.getCurrX();
        float dx = newX - lastScrollX;
        if (mHolder.canMoveDistance(dx)) {
          mHolder.onScrollDistance(dx);
          lastScrollX = newX;
        }
        ViewCompat.postInvalidateOnAnimation(this);
      }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The tracker is created lazily here and recycled on up or cancel, so it always exists before
    // processUpEvent reads it.
    if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
    final int action = ev.getActionMasked();
    mVelocityTracker.addMovement(ev);
    currentX = ev.getX();
    currentY = ev.getY();
    Functions.log("BondMoveLayout DebugBondTouch", ev.toString());
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // A new touch stops any running fling.
        mScroller.abortAnimation();
        mLastTouchX = ev.getX();
        mActivePointerId = ev.getPointerId(0);
        break;
      case MotionEvent.ACTION_MOVE:
        processMoveEvent(ev);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        onSecondaryPointerUp(ev);
        // When one finger lifts during a pinch, the remaining finger continues as a drag.
        // Resetting mLastTouchX to that finger avoids a jump on the next move.
        if (mTouchModel == MULTI_TOUCH_STATUS) {
          mTouchModel = SINGLE_FINGER_MOVE_STATUS;
          mLastTouchX = ev.getX(ev.getActionIndex() == 0 ? 1 : 0);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (processUpEvent()) return true;
        break;
      case MotionEvent.ACTION_CANCEL:
        processCancelEvent();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger starts a pinch only if the two are farther apart than the slop;
        // onScaleBegin is called before any scale factor.
        mPointDistances = distances(ev);
        if (mPointDistances > mTouchSlop) {
          getParent().requestDisallowInterceptTouchEvent(true);
          mHolder.onScaleBegin();
          initialDistance = mPointDistances;
          mTouchModel = MULTI_TOUCH_STATUS;
        }
        break;
      default:
        break;
    }
    // Apart from the up after a gesture, interception follows LinearLayout's default.
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onLongClick(View v) {
    // Ignored during a drag or pinch; returning false leaves the long click unconsumed.
    if (mTouchModel != SINGLE_TOUCH_STATUS) return false;
    mHolder.changeMovePosition(currentX, currentY);
    mHolder.showMoveView(true);
    return false;
  }

  public void setBondTouchHolder(IBondTouchHolder holder) {
    mHolder = holder;
  }
}
