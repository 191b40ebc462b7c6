/*
 * Runs as the step after ad parsing and asks the home page to reload its ads, but only while the
 * fragment still has a view, so a reply arriving after the view is gone is dropped.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.network.protocol.RequestHandler;
import com.android.dazhihui.network.protocol.ResponseListener;

/**
 * 广告请求（OpenAdManager.requestAds）的下一步：广告解析完后让首页显示它们；
 * 超时和异常由 OpenAdManager 转给 listener。
 */
class AdLoadCallback extends RequestHandler {
    private final HomeFragment fragment;

    AdLoadCallback(ResponseListener listener, HomeFragment fragment) {
        super(listener);
        this.fragment = fragment;
    }

    @Override
    public void invokeNextHandle(Object object) {
        if (fragment.getView() != null) {
            fragment.loadAdData();
        }
    }
}
