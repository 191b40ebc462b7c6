package com.android.dazhihui.ui.delegate.screen.threetrade.contract;

import com.android.dazhihui.mvp.presenter.BasePresenter;

/**
 * @decs: 业务逻辑P层
 */
public abstract class ThreeTradeBasePresenter extends BasePresenter<ThreeTradeView> {
}
