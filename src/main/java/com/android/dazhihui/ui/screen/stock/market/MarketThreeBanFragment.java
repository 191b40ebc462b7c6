/*
 * The no-argument constructor sets the arguments, so each instance opens on market id 60, named
 * 新三板.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * 行情页的新三板页签：新三板股票按涨幅排列的列表。
 */
public class MarketThreeBanFragment extends MarketListFragment {
    public MarketThreeBanFragment() {
        Bundle args = new Bundle();
        args.putInt("market_id", 60);
        args.putString("market_name", "新三板");
        setArguments(args);
    }
}
