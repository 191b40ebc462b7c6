/*
 * Creates the tender-offer page fragments for TradeBaseFragmentActivity: position 1 gives the info
 * fragment and position 2 the entrust fragment.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class TenderOfferFragmentActivity extends TradeBaseFragmentActivity {

    @Override
    public ScreenFragment createFragment(int position) {
        Bundle bundle = getIntent().getExtras();
        DelegateFragment fragment = null;
        switch (position) {
            case 1:
                fragment = new TenderOfferInfoFragment();
                break;
            case 2:
                fragment = new TenderOfferEntrustFragment();
                break;
        }

        // Both fragments receive the activity's intent extras as arguments. Any position other
        // than 1 or 2 leaves fragment null, and this call then throws a NullPointerException.
        fragment.setArguments(bundle);
        return fragment;
    }
}
