/*
 * Builds the fragments for a tabbed trade-query screen whose tab titles come from markName, using
 * either the same-day query menu or the history query menu. Each tab is a CancelOrderScreen
 * configured by a Bundle. The Bundle's category number is chosen by matching the selected tab
 * title against four query names. It also carries markName and the current view mode, and one list
 * show mode combined with one flag value adds an extra key.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.AppConfig;

public class NationalDebtTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected void initContentViews() {
        // If markName matches neither name, titles stays null and createFragment returns null.
        if (titles == null) {
            // titles is filled only while it is still null, so a list set earlier is kept;
            // markName must already be set because equals is called on it.
            if (this.markName.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) { // 当日查询
                titles = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (this.markName.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) { // 历史查询
                titles = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public ScreenFragment createFragment(int position) {
        CancelOrderScreen f = null;
        if (titles != null && titles.length != 0) {
            // The same-day trades title is tested first and built in the last two branches; the
            // other three titles are matched in turn, and a title matching none of them leaves f
            // null.
            if (!this.titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {//当日成交
                if (this.titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
                    // Under each title the two branches differ only in one key: with list show
                    // mode 0 and flag 8639 the bundle also gets "1026" set to 4.
                    if (AppConfig.getListShowMode() == 0) {
                        f = new CancelOrderScreen();
                        Bundle b = new Bundle();
                        b.putInt("category", 11134); // 当日委托
                        b.putString("name_Mark", this.markName);
                        // showstyle carries the numeric value of the activity's viewMode at the
                        // moment the fragment is built, so a later mode change does not reach a
                        // fragment that already exists.
                        b.putInt("showstyle", viewMode.getValue());
                        if (AppConfig.getFlag() == 8639) {
                            b.putInt("1026", 4);
                        }
                        f.setArguments(b);
                    } else {
                        f = new CancelOrderScreen();
                        Bundle b = new Bundle();
                        b.putInt("category", 11134); // 当日委托
                        b.putString("name_Mark", this.markName);
                        b.putInt("showstyle", viewMode.getValue());
                        f.setArguments(b);
                    }
                } else if (this.titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
                    if (AppConfig.getListShowMode() == 0) {
                        f = new CancelOrderScreen();
                        Bundle b = new Bundle();
                        b.putInt("category", 11142); // 历史成交
                        b.putString("name_Mark", this.markName);
                        b.putInt("showstyle", viewMode.getValue());
                        if (AppConfig.getFlag() == 8639) {
                            b.putInt("1026", 4);
                        }
                        f.setArguments(b);
                    } else {
                        f = new CancelOrderScreen();
                        Bundle b = new Bundle();
                        b.putInt("category", 11142); // 历史成交
                        b.putString("name_Mark", this.markName);
                        b.putInt("showstyle", viewMode.getValue());
                        f.setArguments(b);
                    }
                } else if (this.titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
                    if (AppConfig.getListShowMode() == 0) {
                        f = new CancelOrderScreen();
                        Bundle b = new Bundle();
                        b.putInt("category", 11136); // 历史委托
                        b.putString("name_Mark", this.markName);
                        b.putInt("showstyle", viewMode.getValue());
                        if (AppConfig.getFlag() == 8639) {
                            b.putInt("1026", 4);
                        }
                        f.setArguments(b);
                    } else {
                        f = new CancelOrderScreen();
                        Bundle b = new Bundle();
                        b.putInt("category", 11136); // 历史委托
                        b.putString("name_Mark", this.markName);
                        b.putInt("showstyle", viewMode.getValue());
                        f.setArguments(b);
                    }
                }
            } else if (AppConfig.getListShowMode() == 0) {
                f = new CancelOrderScreen();
                Bundle b = new Bundle();
                b.putInt("category", 11140); // 当日成交
                b.putString("name_Mark", this.markName);
                b.putInt("showstyle", viewMode.getValue());
                if (AppConfig.getFlag() == 8639) {
                    b.putInt("1026", 4);
                }
                f.setArguments(b);
            } else {
                f = new CancelOrderScreen();
                Bundle b = new Bundle();
                b.putInt("category", 11140); // 当日成交
                b.putString("name_Mark", this.markName);
                b.putInt("showstyle", viewMode.getValue());
                f.setArguments(b);
            }

        }
        // Null when titles is null or empty or when the selected title matches none of the four
        // query names.
        return f;
    }
}
