/*
 * Shows a row of tab labels above one content area and swaps in the screen that belongs to the
 * tapped label. init sets the layout, reads the intent extras and loads the labels from a resource
 * array, then binds clicks and calls showTab for the first tab or the one named by the "name"
 * extra. showTab restyles the labels, then hides the previous fragment and adds or shows the next
 * one, which is found by its label tag or built by createFragment. Tab switches, the back key and
 * the header refresh button all act on currentFragment, so it must match the selected label.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CancelEntrustScreen;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenuFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class TechnologyCommonStock extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    public DzhHeader header;
    /**
     * Five label views in layout order; refreshTabs hides any view past the end of the loaded
     * label array.
     */
    private TextView[] tabViews;
    private String[] tabNames;
    /**
     * The initial value is replaced in initViews by the tradeTechnologyMenu resource array.
     */
    private String[] defaultTabNames = { "盘后定价买", "盘后定价卖" };
    /**
     * Label text of the selected tab; it decides label styling, the header title, the fragment tag
     * and which fragment createFragment builds.
     */
    private String currentTab = "";
    private Bundle arguments;
    private FragmentManager fragmentManager;
    /**
     * Fragment now on screen; showTab hides it before showing the next one.
     */
    private ScreenFragment currentFragment;

    private void initViews() {
        this.header = ((DzhHeader) findViewById(R.id.trade_header));
        this.tabViews = new TextView[5];
        this.tabViews[0] = ((TextView) findViewById(R.id.tv_buy));
        this.tabViews[1] = ((TextView) findViewById(R.id.tv_sell));
        this.tabViews[2] = ((TextView) findViewById(R.id.tv_cancel));
        this.tabViews[3] = ((TextView) findViewById(R.id.tv_cc));
        this.tabViews[4] = ((TextView) findViewById(R.id.tv_search));
        this.defaultTabNames = getResources().getStringArray(R.array.tradeTechnologyMenu);
        this.currentTab = this.defaultTabNames[0];
    }

    private void initData() {
        // Extras are null when the activity starts without a bundle, and a missing "name" falls
        // back too, so in both cases the first label stays selected.
        if (this.arguments != null) {
            this.currentTab = this.arguments.getString("name", this.defaultTabNames[0]);
        }
        // The header must be set up before showTab, because refreshTabs writes the header title.
        this.header.setup(this, this);
        this.fragmentManager = getSupportFragmentManager();
        showTab(this.currentTab);
    }

    private void bindTabClicks() {
        View.OnClickListener clickListener = new TabClickListener();
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setOnClickListener(clickListener);
        }
    }

    /**
     * Fragments are added with their tab label as tag in showTab, so each tab's fragment is built
     * once and then reused from the fragment manager.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager fm, String tabName) {
        ScreenFragment fragment = (ScreenFragment) fm.findFragmentByTag(tabName);
        if (fragment == null) {
            fragment = createFragment(tabName);
        }
        return fragment;
    }

    /**
     * Example: switching from buy to sell calls beforeHidden and hide on the buy fragment, adds
     * the sell fragment under its label tag on first use or shows it later, then calls its show
     * hook and commits.
     */
    private void showTab(String tabName) {
        this.currentTab = tabName;
        refreshTabs();
        ScreenFragment prevFragment = this.currentFragment;
        // Before initData assigns the manager, only the label styling changes and no fragment is
        // touched.
        if (this.fragmentManager == null) {
            return;
        }
        ScreenFragment nextFragment = findOrCreateFragment(this.fragmentManager, tabName);
        this.currentFragment = nextFragment;
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if (prevFragment != null) {
            prevFragment.beforeHidden();
            transaction.hide(prevFragment);
        }
        // Fragments already added are shown rather than added again, which keeps their state
        // across tab switches.
        if (!nextFragment.isAdded()) {
            transaction.add(R.id.trade_content, nextFragment, tabName);
        } else {
            transaction.show(nextFragment);
        }
        if (this.currentFragment != null) {
            this.currentFragment.show();
        }
        // Allowing state loss lets the switch commit even after the activity state has been saved;
        // the transaction is then not kept if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The label text is the key for both the selected tab and the fragment lookup.
            String tabName = ((TextView) v).getText().toString();
            // Tapping the selected tab does nothing.
            if (TechnologyCommonStock.this.currentTab.equals(tabName)) {
                return;
            }

            // Leaving a buy or sell screen clears its stock query first.
            if (TechnologyCommonStock.this.currentFragment instanceof EntrustFragment) {
                EntrustFragment tempEntrust = (EntrustFragment) TechnologyCommonStock.this.currentFragment;
                tempEntrust.clearStockQuery();
            }
            TechnologyCommonStock.this.showTab(tabName);
        }
    }

    /**
     * Maps a label to a fresh fragment by comparing it with string resources. Buy and sell both
     * get EntrustFragment and differ only by "type" 0 or 1. The query tab gets
     * TradeQueryMenuFragment with type 2. A label that matches none returns null.
     */
    private ScreenFragment createFragment(String tabName) {
        DelegateFragment fragment = null;
        
        if (getResources().getString(R.string.tradeTechnology_buy).equals(tabName)) {
            fragment = new EntrustFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            fragment.setArguments(bundle);
        } else if (getResources().getString(R.string.tradeTechnology_sell).equals(tabName)) {
            fragment = new EntrustFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            fragment.setArguments(bundle);
        } else if (getResources().getString(R.string.tradeTechnology_cancel).equals(tabName)) {
            // In list mode 0 the cancel tab uses CancelOrderScreen, with category 11132 when
            // technology query is not supported and 2 when it is; any other mode uses
            // CancelEntrustScreen with no arguments.
            int listMode = AppConfig.getListShowMode();
            if (listMode == 0) {
                fragment = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                if (!AppConfig.isSupportTechnologyQuery()){
                    bundle.putInt("category", 11132);
                }else{
                    bundle.putInt("category", 2);
                }
                fragment.setArguments(bundle);
            } else {
                fragment = new CancelEntrustScreen();
            }
        } else if (getResources().getString(R.string.tradeTechnology_query).equals(tabName)) {
            fragment = new TradeQueryMenuFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            fragment.setArguments(bundle);
        }
        
        return fragment;
    }

    /**
     * Every shown label is reset to black at size 15, and the one equal to currentTab turns blue
     * at size 18. Example: with two labels, views 2 to 4 are hidden.
     */
    public void refreshTabs() {
        this.tabNames = this.defaultTabNames;
		for (int i = 0; i < this.tabViews.length; i++) {
			if (i >= this.tabNames.length) {
				this.tabViews[i].setVisibility(View.GONE);
			} else {
				this.tabViews[i].setText(this.tabNames[i]);
				this.tabViews[i].setTextColor(Color.BLACK);
				this.tabViews[i].setTextSize(15);
				if (this.currentTab.equals(this.tabNames[i])) {
					this.tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
					this.tabViews[i].setTextSize(18);
				}
			}
		}
        // This replaces the fixed title set in createTitleObj with the selected tab's label.
        this.header.setTitle(this.currentTab);
    }

    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.trade_common_stock_layout);
        this.arguments = getIntent().getExtras();
        initViews();
        bindTabClicks();
        initData();
    }

    @Override
    public void onBackPressed() {
        // On a buy or sell screen the back key goes to the fragment and does not close the
        // activity here.
        if (this.currentFragment instanceof EntrustFragment) {
            ((EntrustFragment) this.currentFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Header tag 0 closes the screen, tag 3 refreshes the fragment of the current tab, and
        // other tags are ignored; the click is always reported as handled.
        int tag = ((Integer) v.getTag()).intValue();
        switch (tag) {
            case 0:
                finish();
                break;
            case 3:

                if (getResources().getString(R.string.tradeTechnology_buy).equals(this.currentTab)) {
                    ((EntrustFragment) this.currentFragment).refresh();
                } else if (getResources().getString(R.string.tradeTechnology_sell).equals(this.currentTab)) {
                    ((EntrustFragment) this.currentFragment).refresh();// 刷新
                } else if (getResources().getString(R.string.tradeTechnology_cancel).equals(this.currentTab)) {

                    // The cancel tab may hold either cancel fragment type, depending on the list
                    // mode in createFragment, so the type is checked before refreshing.
                    if (this.currentFragment instanceof CancelEntrustScreen) {
                        ((CancelEntrustScreen) this.currentFragment).refresh();
                    } else if (this.currentFragment instanceof CancelOrderScreen) {
                        ((CancelOrderScreen) this.currentFragment).refreshData();
                    }
                }

                break;
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace newFace) {
        super.changeLookFace(newFace);
        this.header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Configures the header style, this activity as click listener, a fixed title and the
        // refresh icon on the right.
        config.style = 8232;
        config.listener = this;
        config.title = "撤单";
        config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }
}
