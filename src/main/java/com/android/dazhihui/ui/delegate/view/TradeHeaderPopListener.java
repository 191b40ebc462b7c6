package com.android.dazhihui.ui.delegate.view;

/**
 * Told when an item of the {@link TradeHeader}'s account list is picked: {@code addAccount} for
 * "添加账号", else the stored account and its entrust mode.
 */
public interface TradeHeaderPopListener {
    boolean onLoginResult(boolean addAccount, String entrustMode, String account);
}
