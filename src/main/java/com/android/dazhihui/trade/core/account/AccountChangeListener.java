package com.android.dazhihui.trade.core.account;

import com.android.dazhihui.trade.core.TradeManager;

/**
 * Told when the trade account in use changes, or when switching to another account failed.
 */
public interface AccountChangeListener {
    void onAccountChanged();

    void onAccountChangeFailed(TradeManager.AccountChangeEvent event);
}
