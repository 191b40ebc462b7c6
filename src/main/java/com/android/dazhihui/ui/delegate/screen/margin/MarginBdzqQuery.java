/*
 * Trade screen host whose createFragment returns a new MarginMenuFragment2 for every position it
 * is asked for.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class MarginBdzqQuery extends TradeBaseFragmentActivity {
    @Override
    public ScreenFragment createFragment(int pos) {
        return new MarginMenuFragment2();
    }
}
