/*
 * Declares the order-side operations of a presenter bound to a TradeOrderView: submitting orders,
 * entrusts and field sets, toggling loading, querying stock details and checking an order. Every
 * method returns void, so a subclass can only hand results back through the view's callbacks, not
 * to the caller.
 */
package com.android.dazhihui.ui.delegate.screen.trade.m;

import com.android.dazhihui.mvp.presenter.BasePresenter;
import com.android.dazhihui.ui.model.trade.EntrustBean;

public abstract class TradeOrderPresenter extends BasePresenter<TradeOrderView> {

    public abstract void submitOrder(int type, String gddm, String bin, String stockCode,
                                     String save, String cached, String reqno, String price,
                                     String quant, String status, String parent, Object gddmPub);

    public abstract void submitEntrust(String action, EntrustBean entrust);

    public abstract void submitSixFields(String gddm, String bin, String stockCode, String save, String quant, String addition);

    /** 提交两个文本字段*/
    public abstract void submitPair(String field1, String field2);

    public abstract void setLoading(boolean isClose);

    /**
     * Queries the stock's details (22028) by market code and stock code.
     */
    public abstract void queryStockInfo(String mFuncId, String topVolume);

    public abstract void checkOrder(String bondCode, String stockCode);
}
