/*
 * Builds the pages of a tabbed trade screen by matching each title from the TradeNewRobotMenu
 * array against three string resources. Each match creates one fragment with its own arguments. A
 * title that matches none of them is skipped, so there can be fewer pages than titles.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class NewRobotTabActivity extends TradeTabBaseActivity {
    @Override
    public int getTitlesResId() {
        return R.array.TradeNewRobotMenu;
    }

    @Override
    public String getRightTitle() {
        return getResources().getString(R.string.TradeMenu_NewRobot);
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources r = getResources();
        for (String title : getTitles()) {
            Fragment fragment = null;
            Bundle bundle = null;
            if (title.equals(r.getString(R.string.TradeNewRobotMenu_PayBill))) {
                bundle = new Bundle();
                // Entrust and cancel pages are told apart by the "type" argument, 0 here and 1
                // below.
                bundle.putInt("type", 0);
                fragment = new NewRobotEntrustFragment();
            } else if (title.equals(r.getString(R.string.TradeNewRobotMenu_Cancel))) {
                bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment = new StockCancelScreen();
            } else if (title.equals(r.getString(R.string.TradeNewRobotMenu_Detail))) {
                bundle = new Bundle();
                // The detail page reuses the filter screen and selects its data with category
                // 18006.
                bundle.putInt("category", 18006);
                fragment = new NewStockFilterScreen();
            }
            // An unmatched title leaves fragment null, so nothing is added for it.
            if (fragment != null) {
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }
}
