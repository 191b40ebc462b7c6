package com.android.dazhihui.ui.delegate.screen.setplan;

/**
 * 程序化认购、申购、赎回的共用数据：accountOpened 为刚开过基金户（开户页 FundOpenFormNew 置位）。
 */
public class SetPlanEntrust {
    public static boolean accountOpened;
}
