/*
 * Presenter for a TradeRefreshView: refresh sends the request and setLoading toggles the loading
 * state.
 */
package com.android.dazhihui.ui.delegate.screen.trade.m;

import com.android.dazhihui.mvp.presenter.BasePresenter;

public abstract class TradeRefreshPresenter extends BasePresenter<TradeRefreshView> {
    public abstract void setLoading(boolean isClose);
    /** 发送请求的方法*/
    public abstract void refresh();
}
