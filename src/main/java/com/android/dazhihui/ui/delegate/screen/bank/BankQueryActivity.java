/*
 * Supplies the fragment for each page position: position 1 gets a BankQueryFragment carrying this
 * activity's category in its arguments, and every other position gets null.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNormalFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class BankQueryActivity extends TradeBaseNormalFragmentActivity {
    @Override
    public ScreenFragment createFragment(int position) {
        ScreenFragment fragment = null;
        switch (position) {
            case 1:
                BankQueryFragment fragment2 = new BankQueryFragment();
                Bundle argument = new Bundle();
                argument.putInt("category", this.category);
                fragment2.setArguments(argument);
                return fragment2;
            default:
                return fragment;
        }
    }
}
