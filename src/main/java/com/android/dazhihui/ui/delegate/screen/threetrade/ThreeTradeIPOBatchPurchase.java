/*
 * Builds the tabs of a batch-purchase screen. getTitlesResId names the title array, and
 * setFragments creates one IpoBatchPurchaseFragment for each recognised title, telling them apart
 * by a "type" argument of 0x1002 or 0x1001. A title matching neither string adds no fragment, so
 * the fragment list can be shorter than the title list. getRightTitle supplies the header's
 * right-hand text.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 股份分批申购
 */
public class ThreeTradeIPOBatchPurchase extends TradeTabBaseActivity implements View.OnClickListener {

    @Override
    public int getTitlesResId() {
        return R.array.ThreeTradeShareBatchPurchaseMenu;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources resources = this.getResources();
        Bundle bundle = null;
        for (String title : this.getTitles()) {
            if (title.equals(resources.getString(R.string.ThreeTradeShareBatchPurchaseMenu_GKFXXJ))) {
                Fragment fragment = new IpoBatchPurchaseFragment();
				// A new Bundle is created for each tab, so the two fragments never share one
				// arguments object.
				bundle = new Bundle();
				bundle.putInt("type", 0x1002);
				fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_GKFXSG))) {
                Fragment fragment = new IpoBatchPurchaseFragment();
				bundle = new Bundle();
				bundle.putInt("type", 0x1001);
				fragment.setArguments(bundle);
                fragments.add(fragment);
            }


        }
    }


    @Override
    public String getRightTitle() {
        return "一键申报";
    }


    @Override
    public void onClick(View v) {
    }
}
