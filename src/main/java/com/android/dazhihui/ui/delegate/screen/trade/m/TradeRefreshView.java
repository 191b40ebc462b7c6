/*
 * Callback interface for refresh results: 11104/12132 data comes with a needHQ flag, and 12764
 * data arrives as its own bean.
 */
package com.android.dazhihui.ui.delegate.screen.trade.m;

import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;

public interface TradeRefreshView extends BaseView {
    /** 11104/12132 回调*/
    void showBean11104(Bean11104_12132 bean11104, boolean needHQ);
    /** 12764 回调*/
    void showBean12764(Bean12764 bean);

}
