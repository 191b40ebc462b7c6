/*
 * Fragment host whose createFragment builds no fragment: the local stays null, so extras are never
 * attached as arguments, and null is returned for every tag.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class DeclareFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public ScreenFragment createFragment(int currentTag) {
        Fragment fragment = null;
        if (fragment != null) {
            fragment.setArguments(getIntent().getExtras());
        }
        return (ScreenFragment) fragment;
    }
}
