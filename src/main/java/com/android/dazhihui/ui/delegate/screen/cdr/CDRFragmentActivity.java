/*
 * Supplies the fragment for this trade activity: type 2 yields a CDRPermissionFragment, and the
 * launching intent's extras become its arguments, so it sees whatever bundle started the screen.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class CDRFragmentActivity extends TradeBaseFragmentActivity{
    @Override
    public ScreenFragment createFragment(int type) {
        Bundle bundle = getIntent().getExtras();
        ScreenFragment fragment = null;
        switch (type) {
            case 2:
                fragment = new CDRPermissionFragment();
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
