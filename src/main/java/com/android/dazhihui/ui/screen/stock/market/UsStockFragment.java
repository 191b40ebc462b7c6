/*
 * The no-argument constructor sets the arguments, so each instance opens on market id 50, named
 * 美股.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * 美股行情页：美股按涨幅排列的列表（嵌在 MarketUsHkFragment 里）。
 */
public class UsStockFragment extends MarketListFragment {
    public UsStockFragment() {
        Bundle args = new Bundle();
        args.putInt("market_id", 50);
        args.putString("market_name", "美股");
        setArguments(args);
    }
}
