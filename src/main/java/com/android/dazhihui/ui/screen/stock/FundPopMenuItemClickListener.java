/*
 * Maps the menu position to TradeUtils.openTrade with 1 and the fund's code. Position 0 passes 11
 * and position 1 passes 13; any other position does nothing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.trade.protocol.TradeUtils;

/**
 * 基金页标题栏弹出菜单（popMenuIds：买入、卖出）：打开这只基金的买入或卖出委托。
 */
class FundPopMenuItemClickListener implements AdapterView.OnItemClickListener {
    final FundScreen screen;

    FundPopMenuItemClickListener(FundScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                TradeUtils.openTrade(screen, 1, screen.stockCode, null, 11);
                break;
            case 1:
                TradeUtils.openTrade(screen, 1, screen.stockCode, null, 13);
                break;
        }
    }
}
