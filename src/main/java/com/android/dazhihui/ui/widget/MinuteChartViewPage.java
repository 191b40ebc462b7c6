/*
 * A ViewPager whose touch handling can be switched off with setEnable(true). It then neither
 * intercepts nor consumes touches, which leaves them to its children and parents. Otherwise it
 * pages normally but swallows IllegalArgumentException and ArrayIndexOutOfBoundsException thrown
 * by ViewPager's touch handling.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MinuteChartViewPage extends ViewPager {

    private boolean touchEnable = false;

    public MinuteChartViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchEnable) {
            return false;
        } else {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            } catch (ArrayIndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnable) {
            return false;
        } else {
            try {
                super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // Claims the event even when super threw, so the rest of the gesture is still
            // delivered here.
            return true;
        }
    }

    public void setEnable(boolean enable) {
        this.touchEnable = enable;
    }
}
