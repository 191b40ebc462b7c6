/*
 * Supplies the fragment for a trade screen page, handing the activity's category to a
 * StructuredFundScreen through its arguments.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class StructuredFundActivity extends TradeBaseFragmentActivity {

    @Override
    public ScreenFragment createFragment(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", this.category);
        ScreenFragment fragment = null;
        // Only index 7 builds a fragment; any other index returns null.
        switch (index) {
            case 7:
                fragment = new StructuredFundScreen();
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }
}
