/*
 * Shows a tabbed after-hours trading screen with four tabs: after-hours buy, after-hours sell,
 * cancel and query. init inflates the layout, finds the tab views, binds one shared click
 * listener, then sets up the header and fragment manager and shows tab 0. Each tab's fragment is
 * looked up by a tag equal to its index and created only when absent, then shown while the
 * previous one is hidden, so fragments keep their state between switches. The header's refresh and
 * more buttons act on the current fragment; on the cancel tab, the more button toggles the global
 * list/card view mode in AppConfig.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.technology.EntrustFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * @class 盘后的交易界面
 */
public class ChuangPanhouCommonStock extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    public DzhHeader header;
    /**
     * Indexed like TAB_NAMES and selectedTab: 0 buy, 1 sell, 2 cancel, 3 query.
     */
    private TextView[] tabViews;
    /**
     * 当前显示的页卡标题
     */
    private String[] tabTitles;
    /**
     * 页卡下标
     */
    private int selectedTab = 0;
    /**
     * 上次所在的页卡下标
     */
    private int lastTab;
    /**
     * fragment管理对象
     */
    private FragmentManager fragmentManager;
    /**
     * 当前的页卡
     */
    private ScreenFragment currentFragment;
    /**
     * 页卡标题
     */
    private final String[] TAB_NAMES = {"盘后买入", "盘后卖出", "撤单", "查询"};

    private ViewMode viewMode;

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
        tabViews = new TextView[4];
        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        tabViews[3] = (TextView) findViewById(R.id.tv_search);
        // The layout's tv_cc view is hidden, leaving only the four tabs above.
        findViewById(R.id.tv_cc).setVisibility(View.GONE);
    }

    private void initHeader() {
        header.setup(this, this);
        // The fragment manager must be set before showTab; if it were null, showTab would only
        // refresh the tab titles and return.
        fragmentManager = getSupportFragmentManager();
        showTab(selectedTab, false);
    }

    private void bindTabClicks() {
        TabClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(tabClickListener);
        }
    }

    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected returns at once; otherwise selectedTab
            // takes the clicked index and that tab is shown.
            int viewId = v.getId();
            if (viewId == R.id.tv_buy) {
                if (selectedTab == 0) {
                    return;
                }
                selectedTab = 0;
            } else if (viewId == R.id.tv_sell) {
                if (selectedTab == 1) {
                    return;
                }
                selectedTab = 1;
            } else if (viewId == R.id.tv_cancel) {
                if (selectedTab == 2) {
                    return;
                }
                selectedTab = 2;
            } else if (viewId == R.id.tv_search) {
                if (selectedTab == 3) {
                    return;
                }
                selectedTab = 3;
            }
            // The more icon appears only on the cancel tab: ORIGINAL mode shows the card icon and
            // NEW shows the list icon. Every other tab clears the icon with null.
            if(viewId == R.id.tv_cancel){ //切换模式时候修改card和list的布局
                viewMode = AppConfig.getInstance().getViewMode();
                if (viewMode == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (viewMode == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
            }else{
                header.setMoreImage(null);
            }
            // An EntrustFragment being left has its stock query cleared before the switch.
            if (currentFragment instanceof EntrustFragment) {
                ((EntrustFragment) currentFragment).clearStockQuery();
            }
            showTab(selectedTab, false);
        }
    }

    private ScreenFragment findOrCreateFragment(FragmentManager fragmentManager, int tab) {
        // The tag is the tab index as a string, for example "2", matching the tag showTab uses
        // when it adds the fragment.
        ScreenFragment fragment = (ScreenFragment) fragmentManager.findFragmentByTag("" + tab);
        if (fragment == null) {
            fragment = createFragment(tab);
        }
        return fragment;
    }

    private ScreenFragment createFragment(int type) {
        DelegateFragment f = null;
        Bundle bundle;
        // Tabs 0 and 1 get an EntrustFragment with category true and type 0 or 1. Tab 3 gets a
        // TradeQueryMenuFragment with type 3. Any other value returns null; showTab is only called
        // here with 0 to 3.
        switch (type) {
            case 0:
                f = new EntrustFragment();
                bundle = new Bundle();
                bundle.putBoolean("category", true);
                bundle.putInt("type", 0);
                f.setArguments(bundle);
                break;
            case 1:
                f = new EntrustFragment();
                bundle = new Bundle();
                bundle.putBoolean("category", true);
                bundle.putInt("type", 1);
                f.setArguments(bundle);
                break;
            case 2:
                // Uses the util AppConfig list-show mode, not the imported AppConfig view mode.
                // Mode 0 gives a CancelOrderScreen with category 2 and special_flag 3; any other
                // mode gives a CancelEntrustScreen with no arguments.
                if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0) {
                    f = new CancelOrderScreen();
                    bundle = new Bundle();
                    bundle.putInt("category", 2);
                    bundle.putInt("special_flag", 3);
                    ((CancelOrderScreen) f).setArguments(bundle);
                } else {
                    f = new CancelEntrustScreen();
                }
                break;
            case 3:
                f = new TradeQueryMenuFragment();
                bundle = new Bundle();
                bundle.putInt("type", 3);
                f.setArguments(bundle);
                break;

        }
        return f;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_stock_layout);
        // The order matters: initViews fills tabViews, which bindTabClicks iterates, and
        // initHeader comes last because showTab calls refreshTabs, which uses both tabViews and
        // header.
        initViews();
        bindTabClicks();
        initHeader();
    }

    public void refreshTabs() {
        this.tabTitles = TAB_NAMES;
        // Every tab is first reset to black 15-size text, then the selected one is redrawn in
        // bule_color at size 18.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(tabTitles[i]);
            tabViews[i].setTextColor(Color.BLACK);
            tabViews[i].setTextSize(15);
            if (selectedTab == i) {
                tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                tabViews[i].setTextSize(18);
            }
        }
        // Runs on every tab refresh, replacing whatever title the header had.
        header.setTitle(getString(R.string.TradeMenu_ChuangBoard));
    }

    private void showTab(int position, boolean animate) {
        // The soft keyboard is hidden on every tab switch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        selectedTab = position;
        refreshTabs();
        ScreenFragment oldFragment = currentFragment;
        if (fragmentManager == null) {
            return;
        }
        currentFragment = findOrCreateFragment(fragmentManager, position);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every call here passes false. When true, moving to a lower index than lastTab slides
        // right; otherwise it slides left.
        if (animate) {
            if (lastTab > position) {
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        if (oldFragment != null) {
            // The outgoing fragment gets beforeHidden before the transaction hides it.
            oldFragment.beforeHidden();
            transaction.hide(oldFragment);
        }
        // On the first visit the fragment is added under its index tag; later visits show the
        // existing instance.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.trade_content, currentFragment, position + "");
        } else {
            transaction.show(currentFragment);
        }
        lastTab = position;
        if (currentFragment != null) {
            currentFragment.show();
        }
        // commitAllowingStateLoss commits even after the activity state has been saved, instead of
        // throwing; the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public boolean OnChildClick(View view) {
        int i = ((Integer) view.getTag()).intValue();
        switch (i) {
            case 2: //不同模式点击修改
                // 撤单模式
                if(selectedTab == 2){ //如果是撤单界面的话，点击切换列表模式和卡片模式
                    // Flips the stored mode value: 0 becomes 1 and 1 becomes 0. The icon and the
                    // cancel screen are then updated from the new mode.
                    int tmpType = 1-AppConfig.getInstance().getViewMode().getValue();
                    AppConfig.getInstance().setViewMode(tmpType);
                    //更改整个交易界面的
                    viewMode = AppConfig.getInstance().getViewMode();
                    if (viewMode == ViewMode.ORIGINAL) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (viewMode == ViewMode.NEW) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    //更改撤单界面的
                    if (currentFragment instanceof CancelOrderScreen) {
                        ((CancelOrderScreen) currentFragment).onScreenSelected(viewMode);
                    }
                }
                break;
            case 0:
                finish();
                break;
            case 3: //更新数据
                // Refresh: tabs 0 and 1 cast the current fragment to EntrustFragment; tab 2 checks
                // which cancel screen is present; tab 3 does nothing.
                switch (selectedTab) {
                    case 0:
                    case 1:
                        ((EntrustFragment) currentFragment).refresh();
                        break;
                    case 2:
                        if (currentFragment instanceof CancelEntrustScreen) {
                            ((CancelEntrustScreen) currentFragment).refreshData();
                        } else if (currentFragment instanceof CancelOrderScreen) {
                            ((CancelOrderScreen) currentFragment).refreshData();
                        }
                        break;
                }
                break;
        }
        // Returns true for every tag, including tags that are not handled.
        return true;
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 10280;
        titleConfig.listener = (this);
        titleConfig.title = "撤单";
        titleConfig.rightImage = (getResources().getDrawable(R.drawable.icon_refresh));
        // viewMode stays null until the cancel tab is clicked or the more button toggles it; while
        // null, neither branch sets moreImage.
        if (viewMode == ViewMode.ORIGINAL) {
            titleConfig.moreImage = (getResources().getDrawable(R.drawable.card));
        } else if (viewMode == ViewMode.NEW) {
            titleConfig.moreImage = (getResources().getDrawable(R.drawable.list));
        }
    }

    public void getTitle(DzhHeader dzhHeader) {
        // Replaces the header field with the instance the header passes in.
        this.header = dzhHeader;
    }
}
