/*
 * Hosts a tabbed screen whose tab indicator switches between fragments placed in R.id.frame, one
 * for each mode code from 1002 to 1006. A fragment is created the first time its mode is selected
 * and tagged by mode. Later switches find it by that tag and only hide or show it, so its state is
 * kept. Mode 1001 switches nothing and refreshes the current mode's fragment. The starting mode
 * comes from the intent, and currentMode holds the last mode switched to, so the next switch knows
 * which fragment to hide.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.TabIndicatorLayout;

public class SelfStockMoreListScreen extends BaseActivity implements TabIndicatorLayout.TabSelectionListener {
    /**
     * Mode whose fragment was last switched to; switchTab reads it to find the fragment to hide,
     * then overwrites it with the new mode.
     */
    private int currentMode;
    private TabIndicatorLayout tabIndicator;

    @Override
    protected void changeLookFace(LookFace mode) {
        super.changeLookFace(mode);
        // Only BLACK and WHITE reach the tab indicator; the null checks cover calls made before
        // init has looked the indicator up.
        if (mode != null) {
            switch (mode) {
                case BLACK:
                    TabIndicatorLayout tabIndicatorLayout = this.tabIndicator;
                    if (tabIndicatorLayout != null) {
                        tabIndicatorLayout.setTheme(mode);
                        return;
                    }
                    return;
                case WHITE:
                    TabIndicatorLayout tabIndicatorLayout2 = this.tabIndicator;
                    if (tabIndicatorLayout2 != null) {
                        tabIndicatorLayout2.setTheme(mode);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_stock_money_activity);
        this.tabIndicator = (TabIndicatorLayout) findViewById(R.id.tab_indicator);
        findViewById(R.id.root);
        this.tabIndicator.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        // 1004 is used when there is no intent or the intent carries no "mode" extra.
        this.currentMode = 1004;
        if (intent != null) {
            this.currentMode = intent.getIntExtra("mode", 1004);
        }
        // Since currentMode already equals the target, switchTab looks up the same tag for both
        // fragments. On a first start neither exists, so the fragment is created and added. If the
        // fragment manager restored one and it is visible, it is hidden and then shown again.
        onTabSelected(this.currentMode);
        this.tabIndicator.selectMode(this.currentMode);
        changeLookFace(this.mLookFace);
    }

    @Override
    public void onTabSelected(int mode) {
        switch (mode) {
            // Refreshes the visible fragment of the current mode and returns; currentMode and the
            // shown fragment stay as they are.
            case 1001:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagForMode(this.currentMode));
                if (fragment != null && fragment.isVisible()) {
                    ((ScreenFragment) fragment).refresh();
                    return;
                }
                return;
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                switchTab(mode, true);
                return;
            default:
                return;
        }
    }

    /**
     * Hides the current mode's fragment if it is visible, then shows the target (currentState
     * true) or hides it (false); a missing target is created and added only when currentState is
     * true. Each step is its own transaction committed with commitAllowingStateLoss, so it is not
     * refused after the activity's state has been saved. Commits are scheduled, so the
     * ScreenFragment show and beforeHidden callbacks may run before the transaction is applied.
     */
    private void switchTab(int mode, boolean currentState) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment prevFragment = manager.findFragmentByTag(tagForMode(this.currentMode));
        Fragment targetFragment = manager.findFragmentByTag(tagForMode(mode));
        if (prevFragment != null && prevFragment.isVisible()) {
            FragmentTransaction tx = manager.beginTransaction();
            tx.hide(prevFragment);
            tx.commitAllowingStateLoss();
            if (prevFragment instanceof ScreenFragment) {
                ((ScreenFragment) prevFragment).beforeHidden();
            }
        }
        if (targetFragment != null) {
            if (currentState) {
                FragmentTransaction tx2 = manager.beginTransaction();
                tx2.show(targetFragment);
                tx2.commitAllowingStateLoss();
                if (targetFragment instanceof ScreenFragment) {
                    ((ScreenFragment) targetFragment).show();
                }
            } else {
                FragmentTransaction tx3 = manager.beginTransaction();
                tx3.hide(targetFragment);
                tx3.commitAllowingStateLoss();
                if (targetFragment instanceof ScreenFragment) {
                    ((ScreenFragment) targetFragment).beforeHidden();
                }
            }
        } else if (currentState) {
            Fragment fragment = createFragment(mode);
            FragmentTransaction tx4 = manager.beginTransaction();
            tx4.add(R.id.frame, fragment, tagForMode(mode));
            tx4.commitAllowingStateLoss();
        }
        // Set even when the target was only hidden or not created, so the next switch hides from
        // this mode.
        this.currentMode = mode;
    }

    /**
     * One tag per mode, for example 1004 gives "dzh:ZiJinTab2:1004"; switchTab finds already added
     * fragments by it.
     */
    private String tagForMode(int mode) {
        return "dzh:ZiJinTab2:" + mode;
    }

    /**
     * Modes 1002, 1003, 1004 and 1006 get a MarketTabFragment given its mode through
     * setFirstMenuType, and 1005 gets a news list titled with stock_self_news. Other modes return
     * null, but onTabSelected passes only 1002 to 1006 to switchTab.
     */
    private Fragment createFragment(int mode) {
        switch (mode) {
            case 1002:
                MarketTabFragment fragment2 = new MarketTabFragment();
                fragment2.setFirstMenuType(mode);
                return fragment2;
            case 1003:
                MarketTabFragment fragment3 = new MarketTabFragment();
                fragment3.setFirstMenuType(mode);
                return fragment3;
            case 1004:
                MarketTabFragment fragment4 = new MarketTabFragment();
                fragment4.setFirstMenuType(mode);
                return fragment4;
            case 1005:
                return NewsListFragment.newInstance(2, String.valueOf(1), getResources().getString(R.string.stock_self_news), false, true);
            case 1006:
                MarketTabFragment fragment5 = new MarketTabFragment();
                fragment5.setFirstMenuType(mode);
                return fragment5;
            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends router pair key 2002 with 1 on resume; onPause sends 2 for the same key.
        DzhApplication.getInstance().notifyRouterPair(2002, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DzhApplication.getInstance().notifyRouterPair(2002, 2);
    }
}
