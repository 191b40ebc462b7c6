/*
 * Activity whose init is empty, so it sets no layout or state.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseActivity;

public class BondMarketScreen extends BaseActivity {
    @Override
    protected void init(Bundle bundle) {
    }
}
