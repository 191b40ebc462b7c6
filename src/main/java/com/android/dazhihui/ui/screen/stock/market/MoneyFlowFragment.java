/*
 * newInstance picks the market to show, hands the arguments to MarketListFragment.newInstance, and
 * copies the resulting arguments onto a MoneyFlowFragment.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 资金流页：参数 KEY_LIST_TYPE 为 LIST_TYPE_HUSHEN 时列沪深的资金流排行（市场表里“资金流”那个市场），
 * 否则列参数 "market_vo" 给出的市场。
 */
public class MoneyFlowFragment extends MarketListFragment {
    public static final String KEY_LIST_TYPE = "list_type";
    public static final int LIST_TYPE_HUSHEN = 1;

    public static MoneyFlowFragment newInstance(Bundle bundle) {
        // Copying the caller's bundle means adding market_vo never changes it; a null bundle gives
        // list type 0, so the 沪深 branch is skipped.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        if (args.getInt(KEY_LIST_TYPE) == LIST_TYPE_HUSHEN) {
            MarketVo flow = MarketManager.get().getMarketVo("资金流");
            if (flow != null) {
                // If the market table has no 资金流 entry, market_vo stays as the caller gave it.
                args.putParcelable("market_vo", flow);
            }
        }
        MoneyFlowFragment fragment = new MoneyFlowFragment();
        // Only the arguments are kept; the MarketListFragment instance is discarded, so the
        // returned object is still a MoneyFlowFragment.
        fragment.setArguments(MarketListFragment.newInstance(args).getArguments());
        return fragment;
    }
}
