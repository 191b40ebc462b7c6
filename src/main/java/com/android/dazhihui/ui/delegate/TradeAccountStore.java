package com.android.dazhihui.ui.delegate;

import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.module.TradeDataManager;

import java.util.ArrayList;

/**
 * The trade accounts stored on this device and the one last chosen on the trade tab; logs a stored
 * account in through {@link TradeManager} and tells a {@link TradeSessionListener} how it ended.
 */
public class TradeAccountStore {
    private static final TradeAccountStore instance = new TradeAccountStore();

    public static TradeAccountStore getInstance() {
        return instance;
    }

    public ArrayList<TradeAccount> getAccountList() {
        return TradeManager.getInstance().getAccounts();
    }

    public String getCurrentAccount() {
        return TradeDataManager.currentAccount;
    }

    public void setCurrentAccount(String account) {
        TradeDataManager.currentAccount = account;
    }

    /**
     * Logs the stored account in: shakes hands with the trade server first when no session key
     * is held, as TradeLogin does.
     */
    public void login(final TradeSessionListener listener, final TradeAccount account) {
        final TradeManager.LoginListener loginListener = new TradeManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                setCurrentAccount(account.getAccount());
                listener.onReloginSucceeded();
            }

            @Override
            public void onNetworkFailure() {
                listener.onReloginCancelled();
            }

            @Override
            public void onAccountChangeEvent(TradeManager.AccountChangeEvent event) {
                listener.onReloginFailed();
            }
        };
        TradeManager manager = TradeManager.getInstance();
        if (manager.getStatus() == TradeManager.STATUS_CONNECTED) {
            manager.login(loginListener, account);
        } else {
            manager.connect(new TradeManager.AccountCallback() {
                @Override
                public void onSuccess() {
                    TradeManager.getInstance().login(loginListener, account);
                }

                @Override
                public void onFailure() {
                    listener.onReloginCancelled();
                }
            }, false);
        }
    }
}
