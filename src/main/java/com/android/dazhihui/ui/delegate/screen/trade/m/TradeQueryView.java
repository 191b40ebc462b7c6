/*
 * Callback interface a query screen implements. Replies come in as typed beans such as
 * EntrustBean, Bean11102, Bean12154, Bean22028 and Bean12124, with a separate detail callback for
 * 12124. General, list, detail, check and extra results arrive as raw NetworkResult objects.
 */
package com.android.dazhihui.ui.delegate.screen.trade.m;

import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

/**
 * 查询的回调View
 */
public interface TradeQueryView extends BaseView {
    void showEntrust(EntrustBean bean);
    /** 返回11102值*/
    void showBean11102(Bean11102 bean);
    /** 返回12154值*/
    void showBean12154(Bean12154 bean);

    void showEmpty();
    /**返回22028值*/
    void showBean22028(Bean22028 bean);
    /**收到12124回调*/
    void showBean12124(Bean12124 bean);

    void showBean12124Detail(Bean12124 bean);

    void showResult(NetworkResult netResult);

    void showListResult(NetworkResult netResult);

    void showDetailResult(NetworkResult netResult);

    void showCheckResult(NetworkResult netResult);

    void showExtraResult(NetworkResult netResult);
}
