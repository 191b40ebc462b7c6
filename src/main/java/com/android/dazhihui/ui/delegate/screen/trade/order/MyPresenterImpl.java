/*
 * Fetches two data sets for a TradeRefreshView: setLoading sends function 11104 and refresh sends
 * 12764, and each builder is registered through addRequest after it executes. setLoading is
 * throttled by the canRequest and lastRequestTime fields, which its own final callback resets. A
 * call made while a request is pending is therefore dropped, unless 30 seconds have passed.
 */
package com.android.dazhihui.ui.delegate.screen.trade.order;

import com.android.dazhihui.request.task.HttpRequestTask;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeRefreshPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeRefreshView;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.util.AppConfig;

public class MyPresenterImpl extends TradeRefreshPresenter {
    /**
     * Cleared when an 11104 request is sent, and set again by that request's fourth callback or by
     * the 30-second timeout check.
     */
    private boolean canRequest = true;
    /**
     * Wall-clock milliseconds of the last 11104 request actually sent; zero before the first one.
     */
    private long lastRequestTime = 0;

    @Override
    public void setLoading(final boolean showLoading) {
        // A new request is allowed once the previous one finished or 30 seconds have passed
        if (!canRequest && System.currentTimeMillis() - lastRequestTime > 30 * 1000) {
            // Example: a request sent at 0 ms with no reply yet blocks a call at 20000 ms, while a
            // call at 31000 ms reopens the gate here and sends.
            canRequest = true;
        }
        if (!canRequest) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        canRequest = false;
        HttpRequestTask.Builder<Bean11104_12132> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        // The spinner is always requested; showLoading is only passed through to the view
        // callbacks.
        builder.setShowLoading(true);
        builder.setShowErrorMsg(false);
        builder.setShowToast(true);
        builder.setDataClass(Bean11104_12132.class);
        builder.setFuncId(11104);
        builder.addParam("1028", "0");
        builder.addParam("1234", "1");
        builder.applyConsumer(task -> {
            // Flag 8682 sends no 6098 parameter, flag 8627 sends "0", and every other flag sends
            // "1".
            if (AppConfig.getFlag() != 8682) {
                if (AppConfig.getFlag() == 8627) {
                    task.addParam("6098", "0");
                } else {
                    task.addParam("6098", "1");
                }
            }
        });
        // Error and empty replies both reach the view as a null bean, so showBean11104 must accept
        // null.
        builder.setAllCallbacks(data -> ((TradeRefreshView) view).showBean11104(data, showLoading),
                error -> ((TradeRefreshView) view).showBean11104(null, showLoading),
                empty -> ((TradeRefreshView) view).showBean11104(null, showLoading),
                () -> {
                    // Reopens the gate so the next setLoading call can send without waiting for
                    // the timeout.
                    canRequest = true;
                });
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void refresh() {
        HttpRequestTask.Builder<Bean12764> builder = HttpRequestTask.newBuilder();
        builder.setView(view);
        builder.setDataClass(Bean12764.class);
        builder.setFuncId(12764);
        builder.addParam("1750", "7");
        builder.addIntParam("2315", 0);
        // Only a data callback is set here; no error or empty handler is given.
        builder.setDataCallback(((TradeRefreshView) view)::showBean12764);
        builder.execute();
        addRequest(builder);
    }
}
