/*
 * Hosts a four-tab options screen whose tabs are three StockOptionsEntrustFragment views and an
 * OptionOrderListScreen, with labels and header title chosen by posType. init binds views and
 * listeners, then initData reads the intent and shows the first tab. switchTab hides the previous
 * fragment, adds or shows the chosen one, and records it in currentFragment. Fragments are tagged
 * with their tab index, so each one is created on first use and found by tag afterwards. The
 * header refresh button calls refresh on the current fragment, cast by tabType.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class StockOptionsPosActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    public DzhHeader header;

    private TextView[] tabViews;

    /**
     * Selected tab, 0 to 3; it is also written into each new entrust fragment's "type" argument.
     */
    private int tabType;
    /**
     * A value of 0 selects the opening labels and, for tab 2, category 12586; any other value
     * selects the closing labels and category 12580.
     */
    private int posType;
    private ScreenFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Tab shown last, compared with the new tab to pick the slide direction when switchTab
     * animates.
     */
    private int lastIndex;

    public StockOptionsPosActivity() {
        tabType = 0;
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);

        tabViews = new TextView[4];

        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabViews[2] = (TextView) findViewById(R.id.tv_bd);
        tabViews[3] = (TextView) findViewById(R.id.tv_cancel);
        tabViews[3].setVisibility(View.VISIBLE);
    }

    private void initData() {
        // The intent must carry extras, since getInt is called on them directly. fragmentManager
        // is set before switchTab runs, because switchTab otherwise only updates titles and
        // returns.
        Bundle extras = getIntent().getExtras();
        tabType = extras.getInt("type");
        posType = extras.getInt("postype");
        header.setup(this, this);
        fragmentManager = getSupportFragmentManager();
        switchTab(tabType, false);
    }

    private void bindClickListeners() {
        StockOptionsPosActivity.TabClickListener listener = new StockOptionsPosActivity.TabClickListener();

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(listener);
        }
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Tapping the tab that is already selected returns without touching the fragments.
            if (id == R.id.tv_buy) {
                if (tabType == 0) {
                    return;
                }
                tabType = 0;
            } else if (id == R.id.tv_sell) {
                if (tabType == 1) {
                    return;
                }
                tabType = 1;
            } else if (id == R.id.tv_cancel) {
                if (tabType == 3) {
                    return;
                }
                tabType = 3;
            } else if (id == R.id.tv_bd) {
                if (tabType == 2) {
                    return;
                }
                tabType = 2;
            }
            switchTab(tabType, false);
        }
    }

    /**
     * Builds the fragment for a tab. Tabs 0 and 1 always use category 12580, tab 2 uses 12586 only
     * when posType is 0, and tab 3 is an order list with category 12574 and no postype or type.
     * Any other value returns null. The "type" argument reads tabType, which switchTab has already
     * set to this tab.
     */
    private ScreenFragment createFragment(int tab) {
        TableListScreen fragment = null;
        switch (tab) {
            case 0:
                fragment = new StockOptionsEntrustFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("postype", posType);
                bundle.putInt("type", tabType);
                bundle.putInt("category", 12580);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new StockOptionsEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("postype", posType);
                bundle.putInt("type", tabType);
                bundle.putInt("category", 12580);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new StockOptionsEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("postype", posType);
                bundle.putInt("type", tabType);
                if(posType == 0){
                    bundle.putInt("category", 12586);
                } else {
                    bundle.putInt("category", 12580);
                }
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new OptionOrderListScreen();
                bundle = new Bundle();
                bundle.putInt("category", 12574);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public boolean OnChildClick(View view) {
        int tag = (Integer) view.getTag();

        switch (tag) {
            case 0:
                finish();
                break;
            case 3:
                // The refresh button (tag 3) refreshes whichever fragment is showing; the cast
                // follows tabType, which matches the fragment class createFragment builds for that
                // tab.
                if(tabType == 0 || tabType == 1 || tabType == 2) {
                    ((StockOptionsEntrustFragment)currentFragment).refresh();
                } else if(tabType == 3){
                    ((OptionOrderListScreen)currentFragment).refresh();
                }
                break;
        }

        return true;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 8232;
        titleConfig.listener = this;
        // This title is replaced by updateTabTitles on every switchTab.
        titleConfig.title = "撤单";
        titleConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void init(Bundle bundle) {
        // Order matters: tabViews and the header must exist before listeners are bound and before
        // initData calls switchTab, which sets the tab labels and the header title.
        super.init(bundle);
        setContentView(R.layout.stockoptions_pos_layout);
        bindViews();
        bindClickListeners();
        initData();
    }

    public void updateTabTitles() {
        String[] titles;
        // posType 0 gives the opening labels and any other value gives the closing ones; the
        // header takes the selected tab's label, and titles[i] pairs with tabViews[i] below.
        if(posType == 0) {
            titles = new String[]{"买入开仓", "卖出开仓", "备兑开仓", "撤单"};
            switch (tabType) {
                case 0:
                    header.setTitle("买入开仓");
                    break;
                case 1:
                    header.setTitle("卖出开仓");
                    break;
                case 2:
                    header.setTitle("备兑开仓");
                    break;
                case 3:
                    header.setTitle("撤单");
                    break;
            }
        } else {
            titles = new String[]{"买入平仓", "卖出平仓", "备兑平仓", "撤单"};
            switch (tabType) {
                case 0:
                    header.setTitle("买入平仓");
                    break;
                case 1:
                    header.setTitle("卖出平仓");
                    break;
                case 2:
                    header.setTitle("备兑平仓");
                    break;
                case 3:
                    header.setTitle("撤单");
                    break;
            }
        }

        // Every tab is reset to black at size 15 first, then the selected one is drawn in
        // bule_color at size 18.
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setText(titles[i]);
            this.tabViews[i].setTextColor(Color.BLACK);
            this.tabViews[i].setTextSize(15);
            if (tabType == i) {
                this.tabViews[i].setTextColor(this.getResources().getColor(R.color.bule_color));
                this.tabViews[i].setTextSize(18);
            }
        }
    }

    private void switchTab(int tab, boolean isOrder) {
        tabType = tab;
        updateTabTitles();
        // The previous fragment is captured before the lookup below replaces currentFragment.
        ScreenFragment oldFragment = currentFragment;

        if (fragmentManager == null) {
            return;
        }

        currentFragment = findFragment(fragmentManager, tab);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Animations apply only when isOrder is true: moving to a lower index slides right,
        // otherwise left. Both shown callers pass false.
        if (isOrder) {
            if (lastIndex > tab) {
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        // beforeHidden runs on the old fragment before the transaction hides it.
        if (oldFragment != null) {
            oldFragment.beforeHidden();
            transaction.hide(oldFragment);
        }
        // A fragment not yet added is added under its tab index as tag, which is how findFragment
        // finds it next time.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.trade_content, currentFragment, tab + "");
        } else {
            transaction.show(currentFragment);
        }

        lastIndex = tab;
        if (currentFragment != null) {
            // show() runs on the new fragment before the transaction commits.
            currentFragment.show();
        }
        transaction.commit();
    }

    /**
     * Reuses a fragment already in the manager under this tab's tag, and creates one only when
     * none exists.
     */
    private ScreenFragment findFragment(FragmentManager fragmentManager, int tab) {
        ScreenFragment fragment = (ScreenFragment) fragmentManager.findFragmentByTag(tab + "");
        if (fragment == null) {
            fragment = createFragment(tab);
        }
        return fragment;
    }
}
