/*
 * Declares the query operations of a presenter bound to a TradeQueryView. All of them except
 * queryByPair take a HashMap of request parameters, and since every method returns void, results
 * can only come back through the view's callbacks.
 */
package com.android.dazhihui.ui.delegate.screen.trade.m;

import com.android.dazhihui.mvp.presenter.BasePresenter;

import java.util.HashMap;

public abstract class TradeQueryPresenter extends BasePresenter<TradeQueryView> {

    /**
     * 查询请求
     */
    public abstract void queryByType(int type, HashMap<String, String> params);
    /**
     * 查询请求
     */
    public abstract void queryByTypeWithFlag(int id, boolean needFlag, HashMap<String, String> params);

    public abstract void queryByPair(String reqno, String cached);

    public abstract void queryHistory(HashMap<String, String> params);

    public abstract void queryToday(HashMap<String, String> params);

    public abstract void queryDetail(HashMap<String, String> params);
}
