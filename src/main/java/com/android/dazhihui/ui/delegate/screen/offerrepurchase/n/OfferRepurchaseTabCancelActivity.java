/*
 * Cancel screen whose tabs come from the OfferRepurchaseMenuCancelMenu title array. Each
 * recognised tab gets a RepurchaseMenuScreen, which receives its category through the "category"
 * argument.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 撤单
 */
public class OfferRepurchaseTabCancelActivity extends TradeTabBaseActivity {

    @Override
    public String getRightTitle() {
        return getResources().getString(R.string.OfferRepurchaseMenu_CD);
    }

    @Override
    public int getTitlesResId() {
        return R.array.OfferRepurchaseMenuCancelMenu;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources resources = getResources();
        // Titles are checked in array order, so the fragments line up with them. A title that
        // matches neither string adds no fragment, which leaves the list shorter than the titles.
        for (String title : getTitles()) {
            if (title.equals(resources.getString(R.string.OfferRepurchaseMenu_SBCD))) {
                Bundle bundle = new Bundle();
                // The OfferRepurchaseMenu_SBCD tab uses category 12286, and the
                // OfferRepurchaseMenu_YYCX tab uses 12406.
                bundle.putInt("category", 12286);
                RepurchaseMenuScreen screen = new RepurchaseMenuScreen();
                screen.setArguments(bundle);
                fragments.add(screen);
            } else if (title.equals(resources.getString(R.string.OfferRepurchaseMenu_YYCX))) {
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12406);
                RepurchaseMenuScreen screen = new RepurchaseMenuScreen();
                screen.setArguments(bundle);
                fragments.add(screen);
            }

        }
    }

}
