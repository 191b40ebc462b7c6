/*
 * Base for network requests: it holds display flags, callbacks and parse settings, and sends
 * replies through an inner RequestAdapter that ignores them once cancelled is set. A timeout or
 * network exception shows a message when showErrorMsg is on, passes a NetworkResult to
 * errorCallback, and then calls finishRequest, which hides loading and runs finishCallback. The
 * IRequestAdapterListener methods pass straight to that same adapter, so requests are sent and
 * registered through the object that filters their replies.
 */
package com.android.dazhihui.request.base;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.request.model.DataParser;
import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;

import java.util.ArrayList;

public abstract class BaseRequest implements ResponseListener, IRequestAdapterListener {
    protected BaseView view;

    protected boolean showLoading;
    protected boolean showErrorMsg;
    protected boolean showDialog;
    protected Action finishCallback;
    protected Object tag;
    protected ArrayList<DataParser> dataList;
    protected int funcId;
    protected DataCallback dataCallback;
    protected ResultCallback resultCallback;
    protected ErrorCallback errorCallback;
    protected boolean cancelled = false;
    /**
     * Each callback checks cancelled first, so late replies, timeouts and exceptions are ignored
     * instead of reaching a released view or cleared callbacks.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(NetRequest request, NetResponse response) {
            if (!BaseRequest.this.cancelled) {
                BaseRequest.this.handleResponse(request, response);
            }
        }

        @Override
        public void handleTimeoutEx(NetRequest request) {
            if (!BaseRequest.this.cancelled) {
                BaseRequest.this.handleTimeout(request);
            }
        }

        @Override
        public void netExceptionEx(NetRequest request, Exception e) {
            if (!BaseRequest.this.cancelled) {
                BaseRequest.this.netException(request, e);
            }
        }
    };

    @Override
    public void handleTimeout(NetRequest request) {
        // With no view, nothing happens: errorCallback, hideLoading and finishCallback are all
        // skipped.
        if (view == null) return;

        if (showErrorMsg && view != null)
            view.showMessage(R.string.request_data_timeout);

        if (errorCallback != null)
            errorCallback.onError(new NetworkResult(2, request.getTag()));

        finishRequest();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Same rule as handleTimeout; here the NetworkResult also carries the exception.
        if (view == null) return;

        if (showErrorMsg && view != null)
            view.showMessage(R.string.request_data_exception);

        if (errorCallback != null)
            errorCallback.onError(new NetworkResult(1, e, request.getTag()));

        finishRequest();
    }

    /**
     * Last step of the timeout and exception paths: the loading indicator is hidden only when
     * showLoading is set, and finishCallback runs only when it is present.
     */
    protected void finishRequest() {
        if (showLoading && view != null)
            view.hideLoading();

        if (finishCallback != null)
            finishCallback.run();
    }

    /**
     * These pass to requestAdapter, so every request is tied to the callbacks that check
     * cancelled.
     */
    @Override
    public void removeRequest(NetRequest request) {
        requestAdapter.removeRequest(request);
    }

    @Override
    public void setAutoRequestPeriod(long l) {
        requestAdapter.setAutoRequestPeriod(l);
    }

    @Override
    public void sendRequest(NetRequest request) {
        requestAdapter.sendRequest(request);
    }

    @Override
    public void registRequestListener(NetRequest request) {
        requestAdapter.registRequestListener(request);
    }

    @Override
    public void setAutoRequest(NetRequest request) {
        requestAdapter.setAutoRequest(request);
    }
}
