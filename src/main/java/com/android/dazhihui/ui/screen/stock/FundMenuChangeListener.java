/*
 * Builds a bundle of the fund's name, code and is_currency flag from FundScreen, then asks the
 * screen to show the page class for the new tag. Tag 0 is the minute chart, 1 holdings, 2 shares,
 * 3 structure and 4 text. Any other tag builds the bundle but shows nothing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.widget.MenuItemView;

/**
 * 基金页的页签（MenuItemView 的 tag）：走势、持仓、份额、结构、概况，各换上对应的页。
 */
class FundMenuChangeListener implements MenuItemView.MenuChangeListener {
    final FundScreen screen;

    FundMenuChangeListener(FundScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onMenuChanged(int oldTag, int newTag) {
        // A fresh bundle is built on each switch, so the page gets the screen's current fund after
        // switchFund.
        Bundle b = new Bundle();
        b.putString("name", screen.stockName);
        b.putString("code", screen.stockCode);
        b.putBoolean("is_currency", screen.isCurrency);
        switch (newTag) {
            case 0:
                screen.showFragment(MinuteChartFragment.class, b);
                break;
            case 1:
                screen.showFragment(FundHoldFragment.class, b);
                break;
            case 2:
                screen.showFragment(FundShareFragment.class, b);
                break;
            case 3:
                screen.showFragment(FundStructFragment.class, b);
                break;
            case 4:
                screen.showFragment(FundTextFragment.class, b);
                break;
        }
    }
}
