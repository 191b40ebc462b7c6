/*
 * Configures MarketListFragment for market id 1 through arguments.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * 沪深行情页签：沪深 A 股按涨幅排列的列表。
 */
public class HsMarketFragment extends MarketListFragment {
    public HsMarketFragment() {
        Bundle args = new Bundle();
        args.putInt("market_id", 1);
        // The display label travels as market_name beside the id.
        args.putString("market_name", "沪深A股");
        setArguments(args);
    }
}
