/*
 * Forwards web-view load errors to a HomeFragment: each onReceivedError call asks the fragment's
 * refresh layout to show result 2, and does nothing while that layout is null.
 */
package com.android.dazhihui.ui.screen.stock;

import android.webkit.WebView;

import com.android.dazhihui.ui.widget.MyWebVeiw;

/**
 * 首页网页版资讯（newsMap type 2）的加载回调：加载出错时下拉刷新显示失败。
 */
class WebLoadListener extends MyWebVeiw.WebViewLoadListener {
    private final HomeFragment fragment;

    WebLoadListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.showResult(2);
        }
    }
}
