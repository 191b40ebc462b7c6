/*
 * Adapts RequestAdapter callbacks to a plain ResponseListener, passing each response, timeout and
 * network exception on unchanged with the same arguments.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.RequestAdapter;

/**
 * 把登记请求的回调交给持有它的控件（行情列表等不属于某个页面的 View）。
 */
public class StockRequestAdapter extends RequestAdapter {
    /**
     * Receives every forwarded callback. It is set once in the constructor and never replaced.
     */
    private final ResponseListener listener;

    public StockRequestAdapter(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleResponseEx(NetRequest request, NetResponse response) {
        listener.handleResponse(request, response);
    }

    @Override
    public void handleTimeoutEx(NetRequest request) {
        listener.handleTimeout(request);
    }

    @Override
    public void netExceptionEx(NetRequest request, Exception exception) {
        listener.netException(request, exception);
    }
}
