/*
 * Callback interface an order screen implements so its presenter can hand back results. Successful
 * replies arrive as typed beans named after function numbers, such as Bean11102, Bean11110 or
 * Bean22028. Submit and confirm outcomes and errors arrive as raw NetworkResult objects.
 * onBean11146Failed reports a failed 11146 query without any result object.
 */
package com.android.dazhihui.ui.delegate.screen.trade.m;

import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

/**
 * 下单的回调View
 */
public interface TradeOrderView extends BaseView {
    void showEmpty();
    void onError(NetworkResult netResult);

    void showBean11102(Bean11102 bean);

    /** 11146 回调*/
    void showBean11146(Bean11146_12130 bean);

    /** 22010 回调*/
    void showBean22010(Bean22010 bean);

    void onEntrustResult(EntrustBean entrust);

    /** 返回值为Bean11146*/
    void showBean11146Detail(Bean11146_12130 bean);

    void showSubmitResult(NetworkResult netResult);

    void onEntrustError(NetworkResult netResult);

    /** 11146 查询失败 */
    void onBean11146Failed();

    void showConfirmResult(NetworkResult netResult);
    /** 11110 回调*/
    void showBean11110(Bean11110 bean11110);

    /** 返回的22028内容*/
    void showBean22028(Bean22028 bean22028);
}
