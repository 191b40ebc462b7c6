package com.android.dazhihui.ui.screen.stock;

/**
 * 宿主 Activity 可实现的回调：首页切换了黑白主题。
 */
public interface FragmentCallback {
    void onThemeChanged();
}
