/*
 * Shows a four-tab bond market screen whose tabs map to BondCategory values through their labels.
 * init reads the type and subType extras, builds the labels from the categories and checks the tab
 * matching type. Each check change then goes through onTabCheckedChanged, which creates a
 * category's fragment once, adds it under a tag derived from that category and later only shows or
 * hides it. currentFragment holds the last checked fragment so changeLookFace can forward the
 * theme to it. subType reaches only the TiaoKuan tab, as its child index.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.ComprehensiveFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.widget.DzhMainHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarketKeZhuanZhaiScreen extends BaseActivity implements DzhMainHeader.TabCheckListener {
    private Fragment currentFragment;
    private DzhMainHeader mainHeader;
    /**
     * This is the default category code; init overwrites it from the intent, and a missing extra
     * gives 0.
     */
    private int type = BondCategory.FenXi.code;
    private int subType = 0;
    private List<String> tabLabels;

    /**
     * The category code and sub-tab index travel as extras; from a non-Activity context NEW_TASK
     * is added, because Android requires it to start an activity outside a task.
     */
    public static void start(Context context, int type, int subType) {
        Intent intent = new Intent(context, MarketKeZhuanZhaiScreen.class);
        intent.putExtra("type", type);
        intent.putExtra("subType", subType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The tag is built from the screen name plus the category code and label, so each category
     * maps to one fragment whatever its tab position; a fixed locale keeps the number formatting
     * stable.
     */
    private String getFragmentTag(BondCategory bondCategory) {
        return String.format(Locale.CHINESE, "%s,type:%d,name:%s", new Object[]{"MarketKeZhuanZhaiScreen", Integer.valueOf(bondCategory.code), bondCategory.label});
    }

    /**
     * Tab i resolves to its category through its label, so tabLabels must hold the exact
     * BondCategory labels.
     */
    private ScreenFragment createFragment(int i) {
        return createTabFragment(BondCategory.fromLabel(this.tabLabels.get(i)));
    }

    // Tab index for a category code, or 0 if none matches
    private int indexOfType(int i) {
        // Matching is by label against tabLabels, not by the category's ordinal.
        BondCategory fromCode = BondCategory.fromCode(i);
        int i2 = 0;
        if (fromCode != null) {
            String str = fromCode.label;
            int size = this.tabLabels.size();
            for (int i3 = 0; i3 < size; i3++) {
                if (str.equals(this.tabLabels.get(i3))) {
                    return i3;
                }
            }
        }
        return i2;
    }

    /**
     * This is the same label lookup as createFragment, used here to derive the fragment tag.
     */
    private BondCategory getCategory(int i) {
        return BondCategory.fromLabel(this.tabLabels.get(i));
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The base class rethemes first; a null theme then skips the current fragment and the
        // header.
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            if (this.currentFragment instanceof ScreenFragment) {
                ((ScreenFragment) this.currentFragment).changeLookFace(lookFace);
            }
            if (this.mainHeader != null) {
                this.mainHeader.refreshLookFace();
            }
        }
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.screen_kezhuanzhai);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras become 0 for both fields, replacing the FenXi default of type.
            this.type = intent.getIntExtra("type", 0);
            this.subType = intent.getIntExtra("subType", 0);
        }
        initTabs();
        // The current global theme is applied after initTabs, so the header refresh in
        // changeLookFace has a header to act on.
        changeLookFace(AppConfig.getInstance().getLookFace());
    }

    protected void initTabs() {
        this.mainHeader = (DzhMainHeader) findViewById(R.id.header);
        this.mainHeader.setOnCheckedChangeListener(this);
        // The tab order FenXi, HangQing, BiaoDi, TiaoKuan is fixed here; every tab index passed to
        // the header and to onTabCheckedChanged refers to this list.
        this.tabLabels = new ArrayList();
        this.tabLabels.add(BondCategory.FenXi.label);
        this.tabLabels.add(BondCategory.HangQing.label);
        this.tabLabels.add(BondCategory.BiaoDi.label);
        this.tabLabels.add(BondCategory.TiaoKuan.label);
        this.mainHeader.setTabs(this, 9, this.tabLabels);
        // The starting tab follows type, e.g. the HangQing code checks tab 1; an unmatched code
        // starts on tab 0.
        this.mainHeader.checkTab(indexOfType(this.type), -1);
    }

    @Override
    public void onTabCheckedChanged(CompoundButton compoundButton, int i, boolean z) {
        // Only a check (z true) updates currentFragment or creates a missing fragment; an uncheck
        // just hides an existing one.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String tag = getFragmentTag(getCategory(i));
        Fragment fragment = supportFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            if (z) {
                this.currentFragment = fragment;
                FragmentTransaction showTransaction = supportFragmentManager.beginTransaction();
                showTransaction.show(fragment);
                showTransaction.commitAllowingStateLoss();
                if (fragment instanceof ScreenFragment) {
                    ((ScreenFragment) fragment).show();
                }
            } else {
                FragmentTransaction hideTransaction = supportFragmentManager.beginTransaction();
                hideTransaction.hide(fragment);
                hideTransaction.commitAllowingStateLoss();
                if (fragment instanceof ScreenFragment) {
                    ((ScreenFragment) fragment).beforeHidden();
                }
            }
        } else if (z) {
            // On a category's first check its fragment is created; if that returns null,
            // currentFragment becomes null and nothing is added.
            ScreenFragment newFragment = createFragment(i);
            this.currentFragment = newFragment;
            if (newFragment != null) {
                FragmentTransaction addTransaction = supportFragmentManager.beginTransaction();
                addTransaction.add(R.id.container, newFragment, tag);
                addTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * HangQing and BiaoDi get market lists with codes 77 and 78 that refresh after creation, and
     * FenXi gets a ComprehensiveFragment. TiaoKuan gets a MarketContainerFragment without a header
     * whose child tab is subType. A null category, or one not in the switch, returns null.
     */
    private ScreenFragment createTabFragment(BondCategory bondCategory) {
        if (bondCategory != null) {
            Bundle bundle;
            switch (bondCategory) {
                case HangQing:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("可转债", false, false, 77));
                    bundle.putBoolean("refreshAfterCreate", true);
                    return MarketListFragment.newInstance(bundle);
                case TiaoKuan:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("条款跟踪", true, false, 0));
                    bundle.putBoolean("IsShowDzhHeader", false);
                    bundle.putInt("child_index", this.subType);
                    // This fragment receives its arguments through setBundle, not through a
                    // newInstance factory like the other tabs.
                    ScreenFragment marketContainerFragment = new MarketContainerFragment();
                    marketContainerFragment.setBundle(bundle);
                    return marketContainerFragment;
                case BiaoDi:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("转债正股", false, false, 78));
                    bundle.putBoolean("refreshAfterCreate", true);
                    return MarketListFragment.newInstance(bundle);
                case FenXi:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("综合分析", false, false, 0));
                    bundle.putBoolean("refreshAfterCreate", true);
                    return ComprehensiveFragment.newInstance(bundle);
            }
        }
        return null;
    }
}
