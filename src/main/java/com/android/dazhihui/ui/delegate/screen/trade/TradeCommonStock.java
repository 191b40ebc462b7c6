/*
 * Runs a five-tab stock trading screen (buy, sell, cancel, holdings, query) inside one activity,
 * with one fragment per tab. The launch extras pick the starting tab, the trade type and the
 * values the buy and sell pages can prefill. Trade type 1 swaps in the match-buy and match-sell
 * titles and changes the arguments handed to each new fragment. A tab's fragment is created on its
 * first visit and tagged with its index, then hidden and shown on later switches rather than
 * replaced. Header buttons for back, refresh and list style act on whichever fragment is current.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeMainFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 普通交易
 */
public class TradeCommonStock extends DelegateBaseActivity implements DzhHeader.ChildClickListener,DzhHeader.HeaderListener{
    /**
     * Container layouts for the query, holdings and cancel areas; initData hides all three
     * together in one trade mode.
     */
    private RelativeLayout searchLayout, capitalLayout, cancelLayout;


    /**
     * Copied from the launch extras into each new buy or sell fragment's arguments.
     */
    private boolean fromTechnologyMenu = false;

    /**
     * 1 selects match mode: match tab titles, different cancel-list arguments and query type 4;
     * any other value uses the normal path.
     */
    private int tradeType;

    /**
     * Both title arrays must stay five long, since refreshTabs indexes them with the same i it
     * uses for tabViews.
     */
    private final String[] buyTitles = {"买入", "卖出", "撤单", "持仓", "查询"};
    private final String[] matchTitles = {"匹配买入", "匹配卖出", "撤单", "持仓", "查询"};
    /**
     * Points at buyTitles or matchTitles, whichever refreshTabs chose last.
     */
    private String[] tabTitles;
    public DzhHeader header;
    private TextView[] tabViews;
    private View[] tabIndicators;
    /**
     * Selected tab, 0 to 4; it indexes tabViews and tabIndicators and, as a string, forms the
     * fragment tag.
     */
    private int currentTab;
    /**
     * The visible fragment; showTab hides it when another tab is chosen, and header buttons
     * dispatch to it by its type.
     */
    private ScreenFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Index of the last shown tab; it sets the slide direction only when showTab is asked to
     * animate.
     */
    private int previousTab;
    /**
     * Intent extras; initData reads them without a null check, so the activity must be started
     * with extras, as start() does.
     */
    private Bundle arguments;
    /**
     * Cached list view mode from app config; it is re-read before each use because it is a global
     * setting.
     */
    private ViewMode listStyle;
    /**
     * The code, account, price and amount extras are public so fragments hosted here can read
     * them.
     */
    public String stockCode;
    public String account;
    public String price;
    public String amount;

    /**
     * Must run after setContentView, since every lookup here targets trade_common_layout.
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
        searchLayout = (RelativeLayout)findViewById(R.id.ll_search);//查询
        capitalLayout = (RelativeLayout)findViewById(R.id.rl_capital);//持仓
        cancelLayout = (RelativeLayout)findViewById(R.id.rl_cancel);//撤单
        tabViews = new TextView[5];
        tabIndicators = new View[5];
        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabIndicators[0] = findViewById(R.id.vBuy);
        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabIndicators[1] = findViewById(R.id.vSell);
        tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        tabIndicators[2] = findViewById(R.id.vCancel);
        tabViews[3] = (TextView) findViewById(R.id.tv_cc);
        tabIndicators[3] = findViewById(R.id.vCc);
        tabViews[4] = (TextView) findViewById(R.id.tv_search);
        tabIndicators[4] = findViewById(R.id.vSearch);
        // Forces the holdings tab label visible whatever the layout declares.
        tabViews[3].setVisibility(View.VISIBLE);
    }

    /**
     * Runs after initViews because header.setup and showTab both use the views found there.
     */
    private void initData() {
        // A missing "type" opens the buy tab (0); a missing "trade_type" means normal mode (0).
        fromTechnologyMenu = arguments.getBoolean("isFromTechnologyMenu", false);
        listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        currentTab = arguments.getInt("type", 0);
        tradeType = arguments.getInt("trade_type", 0);
        stockCode = arguments.getString("scode");
        account = arguments.getString("saccount");
        price = arguments.getString("sprice");
        amount = arguments.getString("amount");
        header.setup(this,this);
        // The three layouts are hidden only when match mode, the global match flag and the app
        // flag all hold at once.
        if (tradeType == 1 && TradeUtils.matchFlag == 1 && AppConfig.getFlag() == 8661) {
            capitalLayout.setVisibility(View.GONE);//持仓
            cancelLayout.setVisibility(View.GONE);//撤单
            searchLayout.setVisibility(View.GONE);//查询
        }
        fragmentManager = getSupportFragmentManager();
        // The fragment manager is set just above, so this first showTab gets past its null guard
        // and adds the starting fragment.
        showTab(currentTab, false);
    }

    /**
     * One shared listener serves all five tabs and tells them apart by view id.
     */
    private void bindListeners() {
        TabClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(tabClickListener);
        }
    }

    /**
     * Header clicks are told apart by the Integer tag on the clicked view: 0 is back, 2 is the
     * list style toggle, 3 is refresh.
     */
    @Override
    public boolean OnChildClick(View v) {
        switch ((Integer) v.getTag()) {
            // The toggle only acts on the cancel and holdings tabs, the same tabs on which
            // refreshTabs shows its icon.
            case 2:// 切换列表样式
                if (currentTab == 2 || currentTab == 3) {
                    // 1 minus the current value flips the global mode: a value of 0 becomes 1 and
                    // 1 becomes 0.
                    com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - listStyle.getValue());
                    listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (listStyle == ViewMode.ORIGINAL) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (listStyle == ViewMode.NEW) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    // The new mode is pushed into the open list so it redraws without being
                    // rebuilt.
                    if (currentTab == 2 && currentFragment instanceof CancelOrderScreen) {
                        ((CancelOrderScreen) currentFragment).onScreenSelected(listStyle);
                    } else if (currentTab == 3) {
                        ((GgtRecordFragment) currentFragment).applyViewMode(listStyle);
                    }
                }
                break;
            case 0:// 返回按钮
                finish();
                break;
            // Refresh dispatches by tab and by fragment type, because the cancel tab can hold
            // either of two screens.
            case 3:// 刷新按钮
                switch (currentTab) {
                    case 0: // 买入刷新
                    case 1: // 卖出刷新
                        if (currentFragment instanceof TradeMainFragment) {
                            ((TradeMainFragment) currentFragment).refreshData();
                        }
                        break;
                    case 2: // 撤单
                        if (currentFragment instanceof CancelEntrustScreen) {
                            ((CancelEntrustScreen) currentFragment).refreshData();
                        } else if (currentFragment instanceof CancelOrderScreen) {
                            ((CancelOrderScreen) currentFragment).refreshData();
                        }
                        break;
                    case 3: // 持仓
                        if (currentFragment instanceof GgtRecordFragment) {
                            ((GgtRecordFragment) currentFragment).requestData(false);
                        }
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * After a theme change the header is redrawn too, since the base class change alone does not
     * reach it here.
     */
    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    /**
     * Called by the header to build its config; the title set here is replaced by refreshTabs when
     * a tab is shown.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig param) {
        // Which of the two style values is used depends only on whether list switching is
        // supported.
        if (AppConfig.isSupportListSwitch()) {
            param.style = 10280;
        } else {
            param.style = 8232;
        }
        param.listener = this;
        param.title = "撤单";
        param.rightImage = getResources().getDrawable(R.drawable.icon_refresh);

        // The "more" icon shows the current list mode: card for ORIGINAL, list for NEW.
        listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        if (listStyle == ViewMode.ORIGINAL) {
            param.moreImage = getResources().getDrawable(R.drawable.card);
        } else if (listStyle == ViewMode.NEW) {
            param.moreImage = getResources().getDrawable(R.drawable.list);
        }

    }

    /**
     * Keeps the header instance the header itself hands over.
     */
    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * Clicking the tab that is already selected returns early, so it records no event and starts
     * no fragment transaction.
     */
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The buy, sell and cancel tabs each record an analytics event id; holdings and query
            // record none.
            if (v.getId() == R.id.tv_buy) {
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                header.setMoreImage(null);
                Functions.recordEvent("", 1350);
            } else if (v.getId() == R.id.tv_sell) {
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                header.setMoreImage(null);
                Functions.recordEvent("", 1351);
            } else if (v.getId() == R.id.tv_cancel) {
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (listStyle == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (listStyle == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                Functions.recordEvent("", 1352);
            } else if (v.getId() == R.id.tv_cc) {
                if (currentTab == 3) {
                    return;
                }
                currentTab = 3;
                listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (listStyle == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (listStyle == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
            } else if (v.getId() == R.id.tv_search) {
                if (currentTab == 4) {
                    return;
                }
                currentTab = 4;
                header.setMoreImage(null);
            }
            // currentFragment is still the outgoing one here, so a buy or sell page is notified
            // before it is hidden.
            if (currentFragment instanceof TradeMainFragment) {
                ((TradeMainFragment) currentFragment).notifyPageShown();
            }
            showTab(currentTab, false);
        }
    }


    /**
     * Order matters: the layout must be set before views are found, and listeners are bound before
     * initData shows the first tab.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_layout);
        arguments = getIntent().getExtras();
        initViews();
        bindListeners();
        initData();
    }

    // 切换二级tab页
    public void switchTab(int tab) {
        showTab(tab, false);
    }

    /**
     * Hides the old fragment and adds or shows the new one in a single transaction, so only one
     * tab's fragment is visible at a time.
     */
    private void showTab(int index, boolean reverse) {
        // The soft keyboard is hidden on every tab switch so it does not carry over from the
        // previous tab.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 选中当前tab，画线
        currentTab = index;
        refreshTabs();

        // The outgoing fragment is saved before currentFragment is replaced, so it can still be
        // hidden below.
        ScreenFragment oldFragment = currentFragment;
        if (fragmentManager == null) {
            return;
        }
        // index must be 0 to 4; for any other value createFragment returns null.
        ScreenFragment nowFragment = findOrCreateFragment(fragmentManager, index);
        currentFragment = nowFragment;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // With reverse set, moving to a lower index slides right (for example from tab 3 to 1) and
        // moving to a higher one slides left.
        if (reverse) {
            if (previousTab > index) {
                ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        // The outgoing fragment gets beforeHidden before the transaction hides it.
        if (oldFragment != null) {
            oldFragment.beforeHidden();
            ft.hide(oldFragment);
        }
        // The first visit adds the fragment under its tag, for example tab 2 as "2"; later visits
        // only show it, so its state is kept.
        if (!nowFragment.isAdded()) {
            ft.add(R.id.trade_content, nowFragment, "" + index);
        } else {
            ft.show(nowFragment);
        }
        previousTab = index;
        // show() is called on the fragment before the transaction is committed.
        if (currentFragment != null) {
            currentFragment.show();
        }
        ft.commit();
    }

    /**
     * Looking up by tag first means a fragment the manager already holds for this tab is reused
     * instead of being created again.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager fm, int index) {
        ScreenFragment fragment = (ScreenFragment) fm.findFragmentByTag("" + index);
        if (fragment == null) {
            fragment = createFragment(index);
        }
        return fragment;
    }

    /**
     * Builds a new fragment for a tab, setting its arguments from the trade type; any index
     * outside 0 to 4 falls to default and returns null.
     */
    private ScreenFragment createFragment(int index) {
        DelegateFragment f = null;
        Bundle bundle;
        switch (index) {
            case 0: // 买入
            case 1: // 卖出
                f = new TradeMainFragment();
                bundle = new Bundle();
                bundle.putInt("type", index);
                bundle.putBoolean("isFromTechnologyMenu", fromTechnologyMenu);
                bundle.putInt("trade_type", tradeType);
                f.setArguments(bundle);
                break;
            case 2: // 撤单
                // List show mode 0 uses CancelOrderScreen with a category argument; any other mode
                // uses CancelEntrustScreen with no arguments.
                if (AppConfig.getListShowMode() == 0) {
                    f = new CancelOrderScreen();
                    bundle = new Bundle();
                    // In match mode the cancel list also gets new_bond_type 1 and a different
                    // category.
                    if (tradeType == 1) {
                        bundle.putInt("category", 4097);
                        bundle.putInt("new_bond_type", 1);
                    } else {
                        bundle.putInt("category", 11132);
                    }
                    f.setArguments(bundle);
                } else {
                    f = new CancelEntrustScreen();
                }
                break;
            case 3: // 持仓
                f = new GgtRecordFragment();
                bundle = new Bundle();
                bundle.putInt("trade_type", tradeType);
                f.setArguments(bundle);
                break;
            case 4: // 查询
                f = new TradeQueryMenuFragment();
                bundle = new Bundle();
                // The query menu gets type 4 in match mode and 0 otherwise.
                bundle.putInt("type", tradeType == 1 ? 4 : 0);
                f.setArguments(bundle);
                break;
            default:
                break;
        }
        return f;
    }

    /**
     * On the buy and sell tabs the fragment handles back itself; every other tab falls back to the
     * activity's default back handling.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof TradeMainFragment) {
            currentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets every tab to the unselected style, then restyles the current one, so only one tab is
     * ever highlighted; for tab 1, its text is 18 and blue with its indicator shown.
     */
    public void refreshTabs() {
        // Titles are picked here on every refresh, since tradeType decides between the two sets.
        if (tradeType == 1) {
            tabTitles = matchTitles;
        } else {
            tabTitles = buyTitles;
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(tabTitles[i]);
            // 未选中
            tabViews[i].setTextColor(0xff333333);
            tabViews[i].setTextSize(15);
            tabIndicators[i].setVisibility(View.INVISIBLE);
            if (currentTab == i) {
                // 选中
                tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                tabViews[i].setTextSize(18);
                tabIndicators[i].setVisibility(View.VISIBLE);
            }
        }
        // The header title uses fixed strings, so in match mode tabs 0 and 1 still read 买入 and 卖出
        // here.
        switch (currentTab) {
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
                listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (listStyle == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (listStyle == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                break;
            case 3:
                header.setTitle("持仓");
                listStyle = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (listStyle == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (listStyle == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                break;
            case 4:
                header.setTitle("查询");
                header.setMoreImage(null);
                break;
            default:
                break;
        }
    }

    /**
     * Launch helper; it writes trade_type 1 into the caller's bundle before copying it into the
     * intent, so this route always opens in match mode.
     */
    public static void start(Context context, Bundle arguments) {
        Intent intent = new Intent(context, TradeCommonStock.class);
        arguments.putInt("trade_type",1);
        intent.putExtras(arguments);
        context.startActivity(intent);
    }
}
