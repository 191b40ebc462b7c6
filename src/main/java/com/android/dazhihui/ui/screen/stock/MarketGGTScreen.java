/*
 * Hosts a tabbed market screen. init builds one menu item per tab from parallel name and
 * market-code arrays, gives the names to the header and checks a starting tab. After that, the
 * header reports check changes to onTabCheckedChanged. Each tab's fragment is created lazily on
 * its first check and stored under an index-based tag; later it is only shown or hidden, so it
 * keeps its state. The checked tab's market code decides whether the volume bar shows and how much
 * bottom margin the fragment container gets. currentIndex, updated on tab switches, tells
 * changeLookFace which fragment to retheme.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.GGTMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.AhParityListScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.GGTVolumeDataView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class MarketGGTScreen extends BaseActivity implements DzhMainHeader.TabCheckListener {
    private GGTVolumeDataView volumeDataView;
    View rootView;
    private View fragmentContent;
    private DzhMainHeader mainHeader;
    private List<GGTMenuVo.MenuItem> menuItems;
    /**
     * Index of the last tab checked; changeLookFace uses it to find the fragment to retheme.
     */
    private int currentIndex = 0;
    /**
     * tabNames[k] and marketTypes[k] together form one menu item in init, so both arrays must keep
     * the same length and order; the AH股 entry pairs with 0 because its fragment takes no market
     * code.
     */
    private String[] tabNames = new String[]{"沪港通", "深港通", "沪股通", "深股通", "AH股"};
    private int[] marketTypes = new int[]{207, 2314, 58, 59, 0};

    /**
     * The AH股 label gets its own list screen; any other tab gets a market list whose code is
     * parsed from urlPath. A non-numeric urlPath makes the parse throw, and null is returned,
     * which the caller treats as nothing to add.
     */
    private Fragment createFragment(int i) {
        if (this.menuItems.get(i).fname.equals("AH股")) {
            return AhParityListScreen.newInstance(new Bundle());
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("market_vo", new MarketVo(this.menuItems.get(i).fname, false, false, Integer.valueOf(this.menuItems.get(i).urlPath).intValue()));
            bundle.putBoolean("isNotShowMenuPopupWindow", true);
            return MarketListFragment.newInstance(bundle);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The tag is unique per tab index, e.g. index 2 gives "dzh:TabGGT:2", so a fragment added
     * earlier is found again instead of being recreated.
     */
    private String getFragmentTag(int i) {
        return "dzh:TabGGT:" + i;
    }

    @Override
    public void onTabCheckedChanged(CompoundButton compoundButton, int i, boolean z) {
        // z tells whether tab i became checked (true) or unchecked (false); an existing fragment
        // is shown or hidden accordingly.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentByTag(getFragmentTag(i));
        // Counting runs on every change of tab i, checked or unchecked, whenever its countid is
        // positive.
        if (this.menuItems.get(i).countid > 0) {
            Functions.statisticsCount("", this.menuItems.get(i).countid);
        }
        FragmentTransaction transaction;
        if (fragment != null) {
            if (z) {
                transaction = supportFragmentManager.beginTransaction();
                transaction.show(fragment);
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, at the cost of losing it if the activity is restored.
                transaction.commitAllowingStateLoss();
                if (fragment instanceof ScreenFragment) {
                    ((ScreenFragment) fragment).show();
                }
                this.currentIndex = i;
            } else {
                transaction = supportFragmentManager.beginTransaction();
                transaction.hide(fragment);
                transaction.commitAllowingStateLoss();
                if (fragment instanceof ScreenFragment) {
                    ((ScreenFragment) fragment).beforeHidden();
                }
            }
        } else if (z) {
            // On the first check of this tab the fragment is created and added; if creation
            // returned null nothing is added, yet currentIndex still moves to i.
            fragment = createFragment(i);
            if (fragment != null) {
                transaction = supportFragmentManager.beginTransaction();
                transaction.add(R.id.fragmentContent, fragment, getFragmentTag(i));
                transaction.commitAllowingStateLoss();
            }
            this.currentIndex = i;
        }
        // The code for the volume-bar decision is 0 for the AH股 tab or an unparsable urlPath, and
        // the parsed urlPath otherwise.
        int intValue;
        if (this.menuItems.get(i).fname.equals("AH股")) {
            intValue = 0;
        } else {
            try {
                intValue = Integer.valueOf(this.menuItems.get(i).urlPath).intValue();
            } catch (Exception e) {
                intValue = 0;
            }
        }
        // The volume bar is shown only for these market types
        if (intValue == 207 || intValue == 2314 || intValue == 42 || intValue == 58 || intValue == 59) {
            // For a listed code the bar is made visible (0 is View.VISIBLE) and the container gets
            // the dip30 bottom margin to leave room for it; the AH股 tab yields 0 and takes the
            // other branch.
            if (this.volumeDataView.getVisibility() != 0) {
                this.volumeDataView.setVisibility(0);
            }
            ((RelativeLayout.LayoutParams) this.fragmentContent.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dip30);
            return;
        }
        ((RelativeLayout.LayoutParams) this.fragmentContent.getLayoutParams()).bottomMargin = 0;
        this.volumeDataView.setVisibility(8);
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        // The header and current fragment are rethemed only once init has set mainHeader.
        if (this.mainHeader != null) {
            this.mainHeader.refreshLookFace();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(this.currentIndex));
            if (fragment != null && (fragment instanceof ScreenFragment)) {
                ((ScreenFragment) fragment).changeLookFace(lookFace);
            }
        }
        // -1 as an ARGB int is opaque white, used for every theme but BLACK.
        if (lookFace == LookFace.BLACK) {
            this.rootView.setBackgroundColor(-15657958);
        } else {
            this.rootView.setBackgroundColor(-1);
        }
        // The volume bar is rethemed only while visible.
        if (this.volumeDataView != null && this.volumeDataView.getVisibility() == 0) {
            this.volumeDataView.applyTheme(lookFace);
        }
    }

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.market_ggt_screen);
        this.rootView = findViewById(R.id.root_view);
        this.mainHeader = (DzhMainHeader) findViewById(R.id.dzhMainHeader);
        this.mainHeader.setOnCheckedChangeListener(this);
        this.fragmentContent = findViewById(R.id.fragmentContent);
        this.volumeDataView = (GGTVolumeDataView) findViewById(R.id.ggt_vol_view_new);
        int appType = AppConfig.getFlag();
        // For this app flag only the first two tabs and codes are kept; the arrays are replaced
        // before any menu item is built from them.
        if (8664 == appType) {
            this.tabNames = new String[]{"沪港通", "深港通"};
            this.marketTypes = new int[]{207, 2314};
        }
        List arrayList = new ArrayList();
        // Items are built only when menuItems is null, so a repeated init keeps the existing
        // items.
        if (this.menuItems == null) {
            this.menuItems = new ArrayList();
            for (int i2 = 0; i2 < this.tabNames.length; i2++) {
                GGTMenuVo.MenuItem menuItem = new GGTMenuVo.MenuItem();
                menuItem.fname = this.tabNames[i2];
                menuItem.urlPath = String.valueOf(this.marketTypes[i2]);
                this.menuItems.add(menuItem);
            }
        }
        for (int i3 = 0; i3 < this.menuItems.size(); i3++) {
            arrayList.add(this.menuItems.get(i3).fname);
        }
        this.mainHeader.setTabs(this, 9, arrayList);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra picks the starting tab by label: 207 looks up 港股通 and 208 looks up AH股.
            // indexOf gives -1 for an absent label, which is reset to 0; e.g. type 208 in the
            // two-tab setup starts on tab 0.
            int type = intent.getIntExtra("type", 0);
            if (type == 207) {
                this.currentIndex = arrayList.indexOf("港股通");
            } else if (type == 208) {
                this.currentIndex = arrayList.indexOf("AH股");
            }
            if (this.currentIndex < 0) {
                this.currentIndex = 0;
            }
        }
        // init adds no fragment itself; fragments are created only in onTabCheckedChanged.
        this.mainHeader.checkTab(this.currentIndex, -1);
    }
}
