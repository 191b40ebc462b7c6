package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

/**
 * 融资融券买卖页签里除 TradeMainFragment 之外的委托页的共同类型：切换页签时 resetPage，
 * 刷新键 refresh，返回键 onBackPressed。
 */
public abstract class BaseTradeFragment extends DelegateFragment {

    /** 回到本页签时把页面恢复到初始状态。 */
    public abstract void resetPage();
}
