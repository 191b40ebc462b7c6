package com.android.dazhihui.ui.screen.moneybox;

/**
 * State of the money-box offer for the current trade login (0 = not yet asked).
 */
public class MoneyBoxState {
    public static int status = 0;
}
