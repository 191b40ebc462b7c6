/*
 * Query screen whose tabs depend on which menu entry opened it. initContentViews picks the tab
 * titles from markName. createFragment builds a RepurchaseMenuScreen for the selected title,
 * passing a category code and the title as name_Mark. titles, markName, resources and
 * selectedIndex are inherited fields, and createFragment returns null while titles is unset or
 * empty.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 查询
 */
public class OfferRepurchaseTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected void initContentViews() {
        // Titles already set are kept; otherwise the tab set follows the menu name passed in
        // markName.
        if (titles == null) {
            if (markName.equals(resources.getString(R.string.OfferRepurchaseMenu_DRCX))) {
                titles = resources.getStringArray(R.array.OfferRepurchaseEntrustQueryMenu);
            } else if (markName.equals(resources.getString(R.string.OfferRepurchaseMenu_LSCX))) {
                titles = resources.getStringArray(R.array.OfferRepurchaseDealQueryMenu);
            } else {
                // Any other name gives a single tab titled with the name itself. For example, the
                // name OfferRepurchaseMenu_LSCJ yields one tab, which createFragment maps to
                // category 12290.
                titles = new String[]{markName};
            }
        }
    }

    @Override
    public ScreenFragment createFragment(int position) {
        RepurchaseMenuScreen menuScreen = null;
        if (titles == null || titles.length == 0) {
            return null;
        }
        // The fragment is chosen from titles[selectedIndex], not from the position argument. A
        // title outside the four known strings leaves menuScreen null, and null is returned.
        if (titles[selectedIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_DRWT))) {
            menuScreen = new RepurchaseMenuScreen();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12284);
            bundle.putString("name_Mark", titles[selectedIndex]);
            menuScreen.setArguments(bundle);
        } else if (titles[selectedIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_LSWT))) {
            menuScreen = new RepurchaseMenuScreen();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12340);
            bundle.putString("name_Mark", titles[selectedIndex]);
            menuScreen.setArguments(bundle);
        } else if (titles[selectedIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            menuScreen = new RepurchaseMenuScreen();
            Bundle bundle = new Bundle();
            // OfferRepurchaseMenu_DRCJ and OfferRepurchaseMenu_LSCJ share category 12290 and
            // differ only in the name_Mark they pass.
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", titles[selectedIndex]);
            menuScreen.setArguments(bundle);
        } else if (titles[selectedIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            menuScreen = new RepurchaseMenuScreen();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", titles[selectedIndex]);
            menuScreen.setArguments(bundle);
        }
        return menuScreen;
    }

}
