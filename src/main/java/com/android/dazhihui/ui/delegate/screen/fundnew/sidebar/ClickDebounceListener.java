/*
 * Click listener that drops any click arriving within 800 ms of the previous one and passes the
 * rest to onSafeClick.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.view.View;

public abstract class ClickDebounceListener implements View.OnClickListener{
    /**
     * Static, so the window is shared by every instance: a click on one debounced view can
     * suppress a click on another.
     */
    private static long lastClickTime;

    protected abstract void onSafeClick(View v);

    protected boolean isRapidClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // Each call moves the mark, suppressed or not: clicks at 1000, 1500 and 2200 ms give pass,
        // drop, drop.
        if (0 < interval && interval < 800) {
            lastClickTime = now;
            return true;
        }
        lastClickTime = now;
        return false;
    }

    @Override
    public void onClick(View v) {
        if (isRapidClick()) {
            return;
        }
        onSafeClick(v);
    }
}
