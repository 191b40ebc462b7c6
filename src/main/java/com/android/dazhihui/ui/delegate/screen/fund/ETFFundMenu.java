/*
 * Builds one tab per entry of R.array.ETFFundMenu and chooses the start tab from the intent's
 * "name" extra. setFragments maps two titles to query screens with fixed categories; every other
 * title gets an order fragment that works out the order kind from its own title. getInitialTab
 * falls back to the first tab when no title matches.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;

import java.util.ArrayList;

/**
 * ETF 申赎菜单：R.array.ETFFundMenu 的每一项一个页签（申购、赎回、现金认购为委托页，
 * 现金认购撤单为可撤委托，ETF当日委托为当日委托查询）。extras 的 "name" 选起始页签。
 */
public class ETFFundMenu extends TradeTabBaseActivity {
    private String tabName;

    @Override
    protected void init(Bundle savedInstanceState) {
        // tabName is read before super.init, so it is already set if the base class asks for the
        // initial tab during init.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tabName = bundle.getString("name");
        }
        super.init(savedInstanceState);
    }

    @Override
    public String getRightTitle() {
        // Returns an empty string, so no right-hand title text is supplied.
        return "";
    }

    @Override
    public int getTitlesResId() {
        return R.array.ETFFundMenu;
    }

    @Override
    public int getInitialTab() {
        String[] titles = getTitles();
        // A null tabName skips the loop. A null name or one that matches no title exactly gives
        // tab 0.
        for (int i = 0; tabName != null && i < titles.length; i++) {
            if (tabName.equals(titles[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        for (String title : getTitles()) {
            Bundle args = new Bundle();
            Fragment fragment;
            // Titles are compared with string resources, so the array entries must match those
            // strings exactly. Cash-subscription cancel uses category 11132, and today's orders
            // uses 11134.
            if (title.equals(getString(R.string.ETFFundMenu_CashRgCd))) {
                fragment = new CancelOrderScreen();
                args.putInt("category", 11132);
            } else if (title.equals(getString(R.string.ETFFundMenu_DRWT))) {
                fragment = new TradeQueryScreen();
                args.putInt("category", 11134);
            } else {
                // The title is passed as name_Mark, and FundEtfOrderFragment turns it into the
                // order kind.
                fragment = new FundEtfOrderFragment();
                args.putString("name_Mark", title);
            }
            fragment.setArguments(args);
            fragments.add(fragment);
        }
    }
}
