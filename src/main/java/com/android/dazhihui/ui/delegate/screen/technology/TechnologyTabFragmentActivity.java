/*
 * Builds the fragment for the selected tab of a query screen, using fields of the base class:
 * titles, markName, resources and selectedIndex. initContentViews fills titles from one of two
 * string arrays when markName equals the day-query or history-query label. createFragment compares
 * the selected title with four query labels and returns a CancelOrderScreen whose "category"
 * depends on the label and on the list show mode.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.AppConfig;

public class TechnologyTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected void initContentViews() {

        // Titles already set are kept; a markName matching neither label leaves titles null.
        if (titles == null) {
            if (markName.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                titles = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (markName.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                titles = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }

    }

    @Override
    public ScreenFragment createFragment(int position) {

        ScreenFragment f = null;

        // With no titles there is nothing to pick, so null is returned.
        if (titles == null || titles.length == 0) {
            return f;
        }

        // The title is chosen by the base class's selectedIndex, not by the position argument.
        // Each of the four branches passes markName on as "name_Mark".
        if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {// 当日成交
            // List mode 0 uses category 22066 for this tab, and other modes use 11140; the three
            // branches below follow the same pattern with their own pair of values.
            if (AppConfig.getListShowMode() == 0) {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22066);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            } else {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11140);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            }
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {// 当日委托
            if (AppConfig.getListShowMode() == 0) {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22064);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            } else {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11134);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            }
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {// 历史成交
            // Here mode 0 passes 4 and other modes pass 11142.
            if (AppConfig.getListShowMode() == 0) {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 4);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            } else {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11142);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            }
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {// 历史委托
            if (AppConfig.getListShowMode() == 0) {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 3);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            } else {
                f = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11136);
                bundle.putString("name_Mark", markName);
                f.setArguments(bundle);
            }
        }

        // A selected title matching none of the four labels returns null.
        return f;
    }

}
