/*
 * Hosts a four-tab trading screen (buy, sell, cancel, holdings) that keeps one fragment per tab
 * alive and switches between them by hiding and showing. `init` and `onNewIntent` both read the
 * intent extras, look up the tab views, bind clicks and call `showTab` with the requested tab.
 * `showTab` restyles the tab bar through `refreshTabs`, then swaps fragments. The swap finds the
 * target fragment by its tab tag or builds it in `createFragment`. Header clicks toggle the stored
 * view mode or refresh whatever fragment `currentFragment` holds, choosing the cast from the
 * shared `tab` index.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtOrderScreen;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeMainFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class TradeCommonStock2 extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    /**
     * Array index is the tab number (0 buy, 1 sell, 2 cancel, 3 holdings) that `createFragment`,
     * `refreshTabs` and `OnChildClick` switch on.
     */
    private final String[] tabNames = {"买入", "卖出", "撤单", "持仓"};
    /**
     * Current tab index, set from the "type" extra, by tab clicks and by `showTab`; header actions
     * use it to decide how to cast `currentFragment`.
     */
    private int tab = 0;
    public String stockCode;// 股票代码
    public String stockAccount;
    public String stockPrice;
    public String amount;
    public DzhHeader header;
    /*-------tab container start--------*/
    private TextView[] tabViews;
    private View[] tabIndicators;
    private String[] tabTitles;
    /*-------tab container end----------*/
    private FragmentManager fragmentManager;
    /**
     * Fragment now visible; replaced in `showTab` after the previous one is captured for hiding.
     */
    private ScreenFragment currentFragment;
    /**
     * Read only to pick the slide direction when `showTab` is asked to animate.
     */
    private int lastTab;
    private Bundle extras;
    private ViewMode lookFace;//查看模式
    /**
     * Taken from the "sh_sz_type" extra and forwarded into the arguments of every fragment that
     * `createFragment` builds with arguments.
     */
    private int shShzType;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_layout);
        // Order matters: `initData` ends in `showTab`, which styles `tabViews` and writes to
        // `header`, so `initViews` must run first.
        extras = getIntent().getExtras();
        initViews();
        bindTabClicks();
        initData();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
        tabViews = new TextView[4];
        tabIndicators = new View[4];

        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabIndicators[0] = findViewById(R.id.vBuy);

        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabIndicators[1] = findViewById(R.id.vSell);

        tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        tabIndicators[2] = findViewById(R.id.vCancel);

        tabViews[3] = (TextView) findViewById(R.id.tv_cc);
        tabIndicators[3] = findViewById(R.id.vCc);
        tabViews[3].setText("持仓");

        RelativeLayout llSearch = (RelativeLayout) findViewById(R.id.ll_search);
        llSearch.setVisibility(View.GONE);
    }

    private void initData() {
        lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        // `Bundle.getInt` gives 0 when the key is absent, so a missing "type" opens the buy tab.
        tab = extras.getInt("type");
        stockCode = extras.getString("scode");
        stockAccount = extras.getString("saccount");
        stockPrice = extras.getString("sprice");
        extras.getString("amount");
        shShzType = extras.getInt("sh_sz_type");
        header.setup(this, this);
        // Must be assigned before `showTab`, which otherwise only restyles the tabs and returns
        // without showing any fragment.
        fragmentManager = getSupportFragmentManager();
        showTab(tab, false);
    }

    private void bindTabClicks() {
        TabClickListener listener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(listener);
        }
    }

    /**
     * Tabs 0 and 1 share one fragment class and differ only in the "type" argument. Tabs 2 and 3
     * pick their class from app configuration flags.
     */
    private ScreenFragment createFragment(int tab) {
        DelegateFragment fragment = null;
        switch (tab) {
            case 0: // 买入
                fragment = new TradeMainFragment();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                args.putBoolean("isHsgtTrade", true);
                args.putInt("sh_sz_type", shShzType);
                fragment.setArguments(args);
                break;
            case 1: // 卖出
                fragment = new TradeMainFragment();
                args = new Bundle();
                args.putInt("type", 1);
                args.putBoolean("isHsgtTrade", true);
                args.putInt("sh_sz_type", shShzType);
                fragment.setArguments(args);
                break;
            case 2:
                // List mode 0 gets a `GgtOrderScreen` with category and market arguments; any
                // other mode gets a `CancelEntrustScreen` with no arguments.
                if (AppConfig.getListShowMode() == 0) {
                    fragment = new GgtOrderScreen();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", 12656);
                    bundle.putInt("sh_sz_type", shShzType);
                    fragment.setArguments(bundle);
                } else {
                    fragment = new CancelEntrustScreen();
                }
                break;
            case 3: // 持仓
                // `OnChildClick` repeats this same flag check to choose its cast for tab 3, so
                // both places must keep agreeing on the class.
                if (AppConfig.isSupportGgtVersionNew()) {
                    fragment = new GgtRecordFragment();
                } else {
                    fragment = new GgtFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12654);
                bundle.putInt("sh_sz_type", shShzType);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    /**
     * 头部按钮点击回调：0 返回，2 切换查看模式，3 刷新
     */
    @Override
    public boolean OnChildClick(View v) {
        // Header children carry their position as an `Integer` tag; the cast unboxes it, so every
        // clickable child needs such a tag.
        int position = (Integer) v.getTag();
        switch (position) {
            case 2:
                // Flips a 0/1 value: 0 becomes 1 and 1 becomes 0. It is then read back so the
                // cached `lookFace` matches what was stored.
                com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - lookFace.getValue());
                lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (lookFace == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (lookFace == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                // Only the cancel and holdings tabs react to the mode change, and the cancel tab
                // only when it is showing a `GgtOrderScreen`.
                if (tab == 2) {
                    if (currentFragment instanceof GgtOrderScreen) {
                        ((GgtOrderScreen)currentFragment).onScreenSelected(lookFace);
                    }
                } else if (tab == 3) {
                    // No instanceof check here; the cast is sound only because `createFragment`
                    // chose the class with the same flag.
                    if (AppConfig.isSupportGgtVersionNew()) {
                        ((GgtRecordFragment) currentFragment).onViewModeChanged(lookFace);
                    } else {
                        ((GgtFragment) currentFragment).onViewModeChanged(lookFace);
                    }
                }
                break;
            case 3:
                // Refresh is dispatched per tab. The instanceof checks let tab 2 work with
                // whichever list class the list mode produced.
                switch (tab) {
                    case 0:
                    case 1:
                        if (currentFragment instanceof TradeMainFragment) {
                            ((TradeMainFragment)currentFragment).refreshData();
                        }
                        break;
                    case 2:
                        if (currentFragment instanceof CancelEntrustScreen) {
                            ((CancelEntrustScreen) currentFragment).refresh();
                        } else if (currentFragment instanceof CancelOrderScreen) {
                            ((CancelOrderScreen) currentFragment).refresh();
                        } else if (currentFragment instanceof GgtOrderScreen) {
                            ((GgtOrderScreen) currentFragment).refresh();
                        }
                        break;
                    case 3:
                        if (AppConfig.isSupportGgtVersionNew()) {
                            ((GgtRecordFragment) currentFragment).refresh(true);
                        } else {
                            ((GgtFragment) currentFragment).refresh();
                        }
                        break;
                }
                break;
            // Position 0 is the back button and closes the activity.
            case 0:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace lookFaceStyle) {
        super.changeLookFace(lookFaceStyle);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context c, DzhHeader.TitleConfig h) {
        // The header style constant depends on whether list switching is supported.
        if (AppConfig.isSupportListSwitch())
            h.style = 10280;
        else
            h.style = 8232;
        h.listener = this;
        // Initial title only; `refreshTabs` replaces it with the selected tab's name once a tab is
        // shown.
        h.title = "撤单";
        h.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        if (lookFace == ViewMode.ORIGINAL) {
            h.moreImage = getResources().getDrawable(R.drawable.card);
        } else if (lookFace == ViewMode.NEW) {
            h.moreImage = getResources().getDrawable(R.drawable.list);
        }
    }

    @Override
    public void getTitle(DzhHeader titles) {
        header = titles;
    }

    /**
     * Lets other code switch tabs; like every caller in this class it passes false, so no slide
     * animation runs.
     */
    public void selectTab(int tab) {
        showTab(tab, false);
    }

    @Override
    public void onBackPressed() {
        // On buy and sell tabs the back key goes to the fragment, and the activity is not finished
        // by this path.
        if (currentFragment instanceof TradeMainFragment) {
            currentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-runs the whole setup with the new extras. Fragments already added are found again by
        // tag and reused, so only the tab selection and cached fields change.
        extras = intent.getExtras();
        initViews();
        bindTabClicks();
        initData();
    }

    /**
     * Tab-bar click handler. Clicking the current tab does nothing, and otherwise the handler
     * updates `tab` and the header's more image, logs a usage action and then calls `showTab`.
     */
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_buy: // 买入
                    // The early return skips the fragment swap and statistics for a tab that is
                    // already showing.
                    if (tab == 0) {
                        return;
                    }
                    tab = 0;
                    header.setMoreImage(null);
                    Functions.statisticsUserAction("", 1350);
                    break;
                case R.id.tv_sell: // 卖出
                    if (tab == 1) {
                        return;
                    }
                    tab = 1;
                    header.setMoreImage(null);
                    Functions.statisticsUserAction("", 1351);
                    break;
                case R.id.tv_cancel: // 撤单
                    if (tab == 2) {
                        return;
                    }
                    tab = 2;
                    lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (lookFace == ViewMode.ORIGINAL) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (lookFace == ViewMode.NEW) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    Functions.statisticsUserAction("", 1352);
                    break;
                case R.id.tv_cc: // 持仓
                    if (tab == 3) {
                        return;
                    }
                    tab = 3;
                    if (AppConfig.isSupportGgtVersionNew()) {
                        lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                        if (lookFace == ViewMode.ORIGINAL) {
                            header.setMoreImage(getResources().getDrawable(R.drawable.card));
                        } else if (lookFace == ViewMode.NEW) {
                            header.setMoreImage(getResources().getDrawable(R.drawable.list));
                        }
                    }
                    break;
            }

            // `showTab` has not run yet, so `currentFragment` is still the outgoing tab's fragment
            // here.
            if (currentFragment instanceof TradeMainFragment) {
                ((TradeMainFragment)currentFragment).notifyPageShown();
            }

            showTab(tab, false);
        }

    }

    public void refreshTabs() {
        // Every tab is reset to grey, size 15 with its indicator hidden, and only the selected one
        // is restyled. For example, with tab 2 the cancel label turns blue at size 18 and its
        // indicator shows.
        tabTitles = tabNames;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(tabTitles[i]);
            tabViews[i].setTextColor(0xff333333);
            tabViews[i].setTextSize(15);
            tabIndicators[i].setVisibility(View.INVISIBLE);
            if (tab == i) {
                tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                tabViews[i].setTextSize(18);
                tabIndicators[i].setVisibility(View.VISIBLE);
            }
        }

        // Buy and sell clear the header's more image. Cancel always shows the view-mode icon, and
        // holdings shows it only with the new Ggt version.
        switch (tab) {
            case 0:
                header.setTitle("买入");
                header.setMoreImage(null);
                break;
            case 1:
                header.setTitle("卖出");
                header.setMoreImage(null);
                break;
            case 2:
                header.setTitle("撤单");
                lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (lookFace == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (lookFace == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                break;
            case 3:
                header.setTitle("持仓");
                if (AppConfig.isSupportGgtVersionNew()) {
                    lookFace = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (lookFace == ViewMode.ORIGINAL) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (lookFace == ViewMode.NEW) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                }
                break;
        }
    }

    // 切换TAB，利用FragmentManager
    private void showTab(int tab, boolean needRegetCodeAndNum) {
        // Stored before `refreshTabs` so the highlight and header title follow the new tab.
        this.tab = tab;

        refreshTabs();

        // Captured before `currentFragment` is overwritten, so the outgoing fragment can be
        // hidden.
        ScreenFragment lastFragment = currentFragment;

        FragmentManager man = fragmentManager;
        if (man == null) {
            return;
        }

        // The tag is the tab index as a string, for example "2", matching the tag used when
        // adding, so a later switch reuses the same instance.
        ScreenFragment newFragment = findOrCreateFragment(man, tab);
        currentFragment = newFragment;

        FragmentTransaction t = fragmentManager.beginTransaction();
        if (needRegetCodeAndNum) {
            // Moving to a lower index slides right and any other move slides left; for example,
            // going from tab 3 to tab 1 uses the right-slide animations.
            if (lastTab > tab) {
                t.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                t.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }

        if (lastFragment != null) {
            // The outgoing fragment is notified before it is hidden within this same transaction.
            lastFragment.beforeHidden();
            t.hide(lastFragment);
        }

        // First display adds the fragment into `trade_content` under its tab tag. After that it is
        // only shown and hidden, so its state survives tab switches.
        if (!newFragment.isAdded()) {
            t.add(R.id.trade_content, newFragment, "" + tab);
        } else {
            t.show(newFragment);
        }
        lastTab = tab;
        // `show()` is called on the fragment before the transaction commits.
        if (currentFragment != null) {
            currentFragment.show();
        }

        t.commit();
    }

    private ScreenFragment findOrCreateFragment(FragmentManager man, int tab) {
        ScreenFragment fragment = (ScreenFragment) man.findFragmentByTag("" + tab);
        if (fragment == null) {
            fragment = createFragment(tab);
        }
        return fragment;
    }
}
