/*
 * Callbacks through which ThreeTradePresenter delivers results: onQueryResult or onError for the
 * price query, and onEntrustResult or onEntrustError for an entrust submission.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.contract;

import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.EntrustBean;

/**
 * @decs: 通用的交易V层接口
 */
public interface ThreeTradeView extends BaseView {
    void onQueryResult(Bean12124 bean);

    void onError(NetworkResult networkResult);
    void onEntrustResult(EntrustBean bean);

    void onEntrustError(NetworkResult networkResult);
}
