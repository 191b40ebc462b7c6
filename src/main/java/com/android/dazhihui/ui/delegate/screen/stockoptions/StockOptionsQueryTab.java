/*
 * Picks a stock-options query screen's tab titles from markName and makes each tab an
 * OptionOrderListScreen, with the query given as a "category" argument.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class StockOptionsQueryTab extends TradeBaseNewFragmentActivity {

    @Override
    protected void initContentViews() {
        if (titles == null) { //判断资源是否为空 为空则重新赋值
            // markName is checked against four menu names. If none matches, titles stays null and
            // createFragment returns null.
            if (markName.equals(resources.getString(R.string.StockOptionsMenu_CJCX))) {
                titles = resources.getStringArray(R.array.StockQueryMenu_CJCX_Menu);
            } else if (markName.equals(resources.getString(R.string.StockOptionsMenu_WTCX))) {
                titles = resources.getStringArray(R.array.StockQueryMenu_WTCX_Menu);
            } else if (markName.equals(resources.getString(R.string.StockOptionsMenu_DRCX))) {
                titles = resources.getStringArray(R.array.StockOptionsMenu_DRCX_Menu);
            } else if (markName.equals(resources.getString(R.string.StockOptionsMenu_LSCX))) {
                titles = resources.getStringArray(R.array.StockOptionsMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public ScreenFragment createFragment(int i) {
        if (titles == null || titles.length == 0) {
            return null;
        }
        OptionOrderListScreen fragment = new OptionOrderListScreen();
        Bundle bundle = new Bundle();
        if (titles[selectedIndex].equals(getString(R.string.StockOptionsMenu_DRCJ))) {
            bundle.putInt("category", 12576);
        } else if (titles[selectedIndex].equals(getString(R.string.StockOptionsMenu_DRWT))) {
            bundle.putInt("category", 12572);
        } else if (titles[selectedIndex].equals(getString(R.string.StockOptionsMenu_LSCJ))) {
            bundle.putInt("category", 12590);
        } else if (titles[selectedIndex].equals(getString(R.string.StockOptionsMenu_LSWT))) {
            bundle.putInt("category", 12588);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
