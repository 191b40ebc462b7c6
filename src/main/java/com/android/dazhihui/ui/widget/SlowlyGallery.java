/*
 * Limits a Gallery fling to one item: instead of the default fling scroll, it sends a single D-pad
 * key press in the matching direction.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowlyGallery extends Gallery {

    public SlowlyGallery(Context context) {
        super(context);

    }

    public SlowlyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SlowlyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 每次滑动只移动一项
        int kc;
        // A finger moving right (e2 x greater than e1 x) maps to DPAD_LEFT, the previous item; any
        // other fling, including one with no horizontal change, maps to DPAD_RIGHT. The fling is
        // always reported as handled.
        if (isFlingForward(e1, e2)) {
            kc = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kc = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kc, null);
        return true;
    }
}
