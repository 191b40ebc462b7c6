package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu laid over a page: hidden until show(); a touch outside its content closes it unless
 * setClickOutClose(false).
 */
public class PopupMenu extends FrameLayout {
    private boolean clickOutClose = true;

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickOutClose(boolean clickOutClose) {
        this.clickOutClose = clickOutClose;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickOutClose && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
