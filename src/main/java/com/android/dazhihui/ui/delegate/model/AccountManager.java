package com.android.dazhihui.ui.delegate.model;

import android.content.Context;

import com.android.dazhihui.trade.core.TradeManager;

/**
 * Whether the trade account is being changed: while a login is on its way the trade pages neither
 * refresh nor switch to another page.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return instance;
    }

    public boolean isBusy() {
        return TradeManager.getInstance().isLoginPending();
    }
}
