package com.android.dazhihui.trade.core;

import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.TradeUtils;

/**
 * The trade session as the screens see it: who is logged in (the login state itself is
 * TradeUtils'), the customer and user codes and the access token the server gave.
 */
public class TradeSession {
    private static TradeSession instance;

    /** The session in use; null when no trade login is open. */
    public static TradeSession current;
    public static String userCode;
    public static String customerCode;
    public static String accessToken;

    public static synchronized TradeSession getInstance() {
        if (instance == null) {
            instance = new TradeSession();
        }
        return instance;
    }

    public static boolean isLoggedIn() {
        return TradeUtils.isLoggedIn();
    }

    public static void logout() {
        getInstance().clear();
        TradeUtils.logout();
    }

    /** A mobile account (11 digits) is bound to the trade login. */
    public static boolean isMobileBound() {
        String[] info = UserSession.userInfo;
        return info != null && info.length > 1 && info[0] != null && info[0].length() == 11;
    }

    /** Logs another of the user's accounts in; the listener hears how the change ends. */
    public void changeAccount(AccountChangeListener listener, TradeAccount account) {
        TradeManager.getInstance().addAccountChangeListener(listener);
        TradeManager.getInstance().login(null, account);
    }

    public void clear() {
        current = null;
        userCode = null;
        customerCode = null;
        accessToken = null;
    }
}
