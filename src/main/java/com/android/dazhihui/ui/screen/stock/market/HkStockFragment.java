/*
 * Configures MarketListFragment for market id 40 through its arguments bundle.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * 港股行情页：港股按涨幅排列的列表（嵌在 MarketUsHkFragment 里）。
 */
public class HkStockFragment extends MarketListFragment {
    /**
     * Recreation uses this constructor, so the arguments stay identical.
     */
    public HkStockFragment() {
        Bundle args = new Bundle();
        args.putInt("market_id", 40);
        args.putString("market_name", "港股");
        setArguments(args);
    }
}
