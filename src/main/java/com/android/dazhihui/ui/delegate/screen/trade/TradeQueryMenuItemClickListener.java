/*
 * Turns a tap in the ordinary-trade query menu into a screen launch by matching the tapped row's
 * text against string resources, not its position. Most entries map to a query id, and the list
 * show mode then decides which of two query screens gets it. A few entries open their own screens
 * directly and return early.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.util.AppConfig;

/**
 * 查询菜单（普通交易）的点击：按菜单名打开当日/历史查询、资金流水、交割单、对账单、配号、中签和股东资料。
 */
class TradeQueryMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final TradeQueryMenu menu;

    TradeQueryMenuItemClickListener(TradeQueryMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row text is the only key, so a label that equals none of the compared string
        // resources does nothing and reaches the final return.
        String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
        Resources res = menu.getResources();
        Bundle bundle = new Bundle();
        int queryId;
        if (name.equals(res.getString(R.string.TradeQueryMenu_DRCX)) || name.equals(res.getString(R.string.TradeQueryMenu_LSCX))) {
            bundle.putString("name_Mark", name);
            menu.startScreen(TradeTabFragmentActivity.class, bundle);
            return;
        } else if (name.equals(res.getString(R.string.TradeQueryMenu_GDZL))) {
            menu.startScreen(ShareholderInfo.class);
            return;
        } else if (name.equals(res.getString(R.string.TradeQueryMenu_PH)) || name.equals(res.getString(R.string.TradeQueryMenu_ZQ))) {
            boolean ph = name.equals(res.getString(R.string.TradeQueryMenu_PH));
            // With the new new-stock feature on, 配号 and 中签 skip the query ids and open the
            // new-stock screen filtered by mark type 4353 or 4354.
            if (res.getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                bundle.putString("name_Mark", name);
                bundle.putBoolean("filter", true);
                bundle.putInt("mark_type", ph ? 4353 : 4354);
                menu.startScreen(NewStockFragmentActivity2.class, bundle);
                return;
            }
            queryId = ph ? 11148 : 12024;
        } else if (name.equals(res.getString(R.string.TradeQueryMenu_ZJLS))) {
            queryId = 11150;
        } else if (name.equals(res.getString(R.string.TradeQueryMenu_JGD))) {
            queryId = 11152;
        } else if (name.equals(res.getString(R.string.TradeQueryMenu_DZD))) {
            queryId = 11164;
        } else {
            return;
        }
        // Only 11148 and 12024 can reach TradeQuery, and only when the list mode is not 0. For
        // example, 配号 with the feature off and mode 1 sends category 11148 there, while 资金流水
        // always goes to TradeQueryActivity.
        if (AppConfig.getListShowMode() == 0 || queryId == 11150 || queryId == 11152 || queryId == 11164) {
            bundle.putInt("id_Mark", queryId);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", name);
            menu.startScreen(TradeQueryActivity.class, bundle);
        } else {
            bundle.putInt("category", queryId);
            menu.startScreen(TradeQuery.class, bundle);
        }
    }
}
