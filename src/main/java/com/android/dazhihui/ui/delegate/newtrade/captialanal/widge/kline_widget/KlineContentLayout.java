/*
 * Parent layout of the K-line chart that watches touches before its children and turns two-finger
 * spreads into zoom steps and landscape horizontal drags into whole-bar scrolling on the KlineView
 * holder. touchMode carries the gesture state between events (1 idle, 2 pinch, 3 drag). While a
 * gesture is active, the layout stops its own parent from stealing the touches, and it releases
 * that block on cancel, the next down, or up. setHolder must be called before any two-finger or
 * horizontal gesture, since those paths call the holder.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * K线父容器
 */
public class KlineContentLayout extends LinearLayout {
    private int touchSlop;
    private KlineView klineView; // K线图holder
    private int touchMode = 1; // 触控模型
    private int lastTouchX; //  横坐标
    /**
     * Finger spacing at the last zoom step or second finger down; zoom is measured against it.
     */
    private float lastDistance = 1f;

    public KlineContentLayout(Context context) {
        super(context);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getTouchModel() {
        return touchMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so a second finger's down arrives as
        // ACTION_POINTER_DOWN.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float spacing;
        switch (action) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch records its start x and deliberately falls through, so any leftover
                // pinch or drag state is reset like a cancel.
                this.lastTouchX = ((int) event.getX());
                // 按下时同样复位触控模型
            case MotionEvent.ACTION_CANCEL:
                if ((this.touchMode == 2) || (this.touchMode == 3)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    this.touchMode = 1;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch mode starts only when two fingers are more than 10 px apart and the chart
                // is in NORMAL display mode; the case then falls through so the same event is also
                // handled as a move.
                this.lastDistance = getPointerSpacing(event);
                if ((this.lastDistance > 10.0F) && (this.klineView.getDisplayModel() == KlineView.DisplayMode.NORMAL)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    this.touchMode = 2;
                }
                // 继续按移动处理
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 2) {
                    // 放大缩小
                    spacing = getPointerSpacing(event);
                    float spacingChange = spacing - this.lastDistance;
                    // One zoom step fires each time the spacing grows or shrinks by 50 to 200 px,
                    // e.g. 100 to 170 px gives +70, so zoomIn runs and 170 becomes the new
                    // baseline; jumps of 200 px or more are ignored and keep the old baseline.
                    if ((spacingChange > 50.0F) && (spacingChange < 200.0F)) {
                        this.klineView.zoomIn();
                        this.lastDistance = spacing;
                        break;
                    }
                    if ((spacingChange < -50.0F) && (spacingChange > -200.0F)) {
                        this.klineView.zoomOut();
                        this.lastDistance = spacing;
                        break;
                    }
                } else if (isHorizontalSlide(event)) { // 触控行为判断
                    // The drag distance is turned into whole bars by integer division, e.g. a 45
                    // px move with 10 px bars scrolls 4 bars; resetting lastTouchX drops the 5 px
                    // remainder.
                    this.touchMode = 3;
                    // 横向滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // 横向滑动时处理
                    this.klineView.scrollKLine(((int) event.getX() - this.lastTouchX) / this.klineView.getKLineWidth());
                    // 记录触摸点位置
                    this.lastTouchX = ((int) event.getX());
                }
                break;
            case MotionEvent.ACTION_UP: // 手指放开屏幕
                // Ending a pinch or drag returns true, which intercepts the up so children receive
                // a cancel instead of treating it as a tap.
                if ((this.touchMode == 2) || (this.touchMode == 3)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    this.touchMode = 1;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setHolder(KlineView holder) {
        this.klineView = holder;
    }

    /**
     * Straight-line distance between the first two pointers, or 0 when only one finger is down.
     */
    private float getPointerSpacing(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            float pointX = event.getX(0) - event.getX(1);
            float pointY = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(pointX * pointX + pointY * pointY);
        }
        return 0F;
    }

    public KlineContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public KlineContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }


    /**
     * A move counts as horizontal only beyond the system touch slop and only in landscape, so in
     * portrait single-finger moves are left to the children and the parent.
     */
    private boolean isHorizontalSlide(MotionEvent e) {
        return Math.abs(e.getX() - this.lastTouchX) > touchSlop//滑动距离大于touchSlop
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
