/*
 * Callback contract with a per-offset onSlide that returns a boolean and a separate onSlideEnd.
 */
package com.android.dazhihui.ui.widget;

public interface SlideListener {
    boolean onSlide(float offset);

    void onSlideEnd();
}
