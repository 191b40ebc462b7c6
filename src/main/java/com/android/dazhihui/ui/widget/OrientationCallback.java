package com.android.dazhihui.ui.widget;

public interface OrientationCallback {
    /**
     * 竖屏状态，变化value值
     * @param orientation 竖屏状态orientation
     */
    void onPortrait(int orientation);

    /**
     * 横屏状态，变化value值
     * @param orientation 横屏状态orientation
     */
    void onLandscape(int orientation);
}
