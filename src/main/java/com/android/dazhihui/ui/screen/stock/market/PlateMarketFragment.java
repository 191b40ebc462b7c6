package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * 板块行情页签：板块按涨幅排列的列表。
 */
public class PlateMarketFragment extends MarketListFragment {
    public PlateMarketFragment() {
        Bundle args = new Bundle();
        args.putInt("market_id", 30);
        args.putString("market_name", "行业板块");
        setArguments(args);
    }
}
