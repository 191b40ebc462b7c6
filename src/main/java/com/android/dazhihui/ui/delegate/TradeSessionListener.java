package com.android.dazhihui.ui.delegate;

/**
 * Told how a login of a stored trade account, started by the trade tab, ends.
 */
public interface TradeSessionListener {
    /** The trade session is gone and the current account must log in again. */
    void onReloginRequested();

    void onReloginSucceeded();

    /** The server refused the account or its password. */
    void onReloginFailed();

    /** The login could not be carried out (no connection to the trade server). */
    void onReloginCancelled();
}
