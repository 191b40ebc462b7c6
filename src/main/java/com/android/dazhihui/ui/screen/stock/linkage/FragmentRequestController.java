/*
 * Base class for per-fragment request controllers. It forwards request registration, sending,
 * removal and auto-refresh settings to one WeakRequestAdapter, which reports back to this object
 * as its ResponseListener. The response, timeout and exception callbacks are empty here, so a
 * subclass overrides the ones it needs and implements requestData. The requested flag links the
 * visibility hook to requestData: only markRequested sets it and only cancelRequests clears it, so
 * a subclass must call markRequested for later show events to skip requesting.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;

abstract class FragmentRequestController<F extends Fragment & StockDetailListener> implements ResponseListener, IRequestAdapterListener {
    protected final F fragment;
    protected final WeakRequestAdapter requestManager;
    /**
     * True after markRequested and until the next cancelRequests.
     */
    private boolean requested;

    public FragmentRequestController(final F fragment) {
        this.requested = false;
        this.fragment = fragment;
        // The fragment's activity is read once here, so the adapter keeps whatever activity the
        // fragment had when the controller was built.
        this.requestManager = new WeakRequestAdapter(this, fragment.getActivity());
    }

    /**
     * The flag is cleared before the adapter drops its requests, so the next visible call runs
     * requestData again.
     */
    public void cancelRequests() {
        this.requested = false;
        this.requestManager.clearRequest();
    }

    @Override
    public void handleResponse(final NetRequest request, final NetResponse response) {
    }

    @Override
    public void handleTimeout(final NetRequest request) {
    }

    protected void markRequested() {
        this.requested = true;
    }

    @Override
    public void netException(final NetRequest request, final Exception e) {
    }

    @Override
    public void registRequestListener(final NetRequest request) {
        this.requestManager.registRequestListener(request);
    }

    @Override
    public void removeRequest(final NetRequest request) {
        this.requestManager.removeRequest(request);
    }

    protected abstract void requestData();

    @Override
    public void sendRequest(final NetRequest request) {
        this.requestManager.sendRequest(request);
    }

    @Override
    public void setAutoRequest(final NetRequest request) {
        this.requestManager.setAutoRequest(request);
    }

    @Override
    public void setAutoRequestPeriod(final long millis) {
        this.requestManager.setAutoRequestPeriod(millis);
    }

    // Requests data once when shown; hiding cancels pending requests and allows a new request next time.
    public void onVisibilityChanged(final boolean visible) {
        if (visible) {
            if (!this.requested) {
                this.requestData();
            }
        } else {
            this.cancelRequests();
        }
    }
}
