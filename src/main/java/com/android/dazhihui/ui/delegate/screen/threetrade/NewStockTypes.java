/*
 * Parallel arrays in which the name at each index pairs with the code at the same index.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

public class NewStockTypes {
    public static final String[] typeNames = {"无限售流通股", "首发后个人类限售股", "股权激励限售股", "首发后机构类限售股", "高管锁定股", "首发前个人类限售股", "首发前机构类限售股", "非流通股"};
    public static final String[] typeCodes = {"1", "2", "3", "4", "5", "6", "7", "8"};
}
