/*
 * Builds the trade query tab screens. The menu name in markName picks either the today-query or
 * the history-query title array. createFragment then returns a CancelOrderScreen for the tab at
 * selectedIndex. Each of the four known titles maps to its own category code, which is stored in
 * the fragment arguments together with markName.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.AppConfig;

public class TradeTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override
    protected void initContentViews() {
        // Titles are chosen from markName only if no titles were set yet; an unknown markName
        // leaves titles null.
        if (titles == null) {
            // markName must be non-null here because equals is called on it. An unknown markName
            // leaves titles null.
            if (markName.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                titles = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (markName.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                titles = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }


    /**
     * Example: on the history-orders title (TradeQueryMenu_LSWT) the fragment gets category 11136
     * and name_Mark = markName.
     */
    @Override
    public ScreenFragment createFragment(int position) {
        CancelOrderScreen fragment = null;
        // With no titles there is no tab to build, so null is returned before
        // titles[selectedIndex] is read. selectedIndex must lie inside the titles array.
        if (titles == null || titles.length == 0) {
            return null;
        }

        // Titles are compared with resource strings, so a title must exactly equal the localized
        // menu text to match.
        if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {//当日成交 (同单元格列表和卡片列表样式同一个界面)
            // Both list-mode branches build the same fragment, so the list show mode does not
            // change the result. The same holds for the three branches below.
            if (AppConfig.getListShowMode() == 0) {//普通列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11140);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            } else {//卡片列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11140);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            }

        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {//当日委托
            if (AppConfig.getListShowMode() == 0) {//普通列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11134);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            } else {//卡片列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11134);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            }

        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {//历史成交
            if (AppConfig.getListShowMode() == 0) {//普通列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11142);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            } else {//卡片列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11142);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            }
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {//历史委托
            if (AppConfig.getListShowMode() == 0) {//普通列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11136);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            } else {//卡片列表
                fragment = new CancelOrderScreen();
                Bundle arg = new Bundle();
                arg.putInt("category", 11136);
                arg.putString("name_Mark", markName);
                fragment.setArguments(arg);
            }
        }
        // Stays null when the selected title matches none of the four query titles.
        return fragment;
    }

}
