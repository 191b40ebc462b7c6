/*
 * A tab-style trade screen whose content setup does nothing and whose createFragment returns null
 * for every index.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class TianfuFundTabFragmentActivity extends TradeBaseNewFragmentActivity {


    @Override protected void initContentViews() {

    }

    @Override public ScreenFragment createFragment(int index) {
        return null;
    }
}
