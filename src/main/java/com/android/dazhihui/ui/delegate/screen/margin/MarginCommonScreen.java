/*
 * Runs a margin trading screen with five tabs (buy, sell, cancel, positions, query) in one
 * activity, swapping child fragments in a single content container. init reads the launch extras,
 * wires the views and tab clicks, then initData picks the first tab and calls showTab. showTab
 * restyles the tabs and header through updateTabs, then hides the old fragment and adds or shows
 * the new one. Fragments are tagged with their tab index, so createFragment builds each tab's page
 * once and later switches reuse it. A launch "mode" other than -1 turns tab 0 into a single page
 * from createModeFragment, hides the tab strip and derives the title from mode and type.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeMainFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 融资融券--普通委托
 */
public class MarginCommonScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /*选项卡菜单布局*/
    public LinearLayout festMenuLayout;
    /*页头组件*/
    public DzhHeader header;

    /*当前使用的选项卡名称*/
    private String[] tabTitles;
    /*选项卡文字组件*/
    private TextView[] tabTexts;
    /*选项卡指示条*/
    private View[] tabIndicators;
    /*选项卡名称*/
    private final String[] tabLabels = {"买入", "卖出", "撤单", "持仓", "查询"};
    /*当前选中的选项卡*/
    private int currentTab = 0;
    /*子页面的FragmentManager*/
    private FragmentManager fragmentManager;
    /*当前显示的Fragment*/
    private ScreenFragment currentFragment;
    /*上一次选中的选项卡*/
    private int lastTab;

    /**
     * Launch extras, read once in init and kept so that createFragment, createModeFragment and
     * updateTabs can read "type" and "special_flag" again later.
     */
    private Bundle intentExtras;

    /*股票代码*/
    public String stockCode;
    /** 直接还款时选中合约的编号 (6187) */
    public String contractNo;
    /*股票名称*/
    public String stockName;
    /*账户号*/
    public String account;
    /*当前价格*/
    public String price;
    /*数量*/
    public String quantity;
    /*附带信息（负债到期日）*/
    public String extraInfo;

    /**
     * Cached copy of the global view mode, re-read from the AppConfig singleton before a header
     * icon is picked; it stays null until the first read, and while null createTitleObj sets no
     * more image.
     */
    private ViewMode viewMode;

    /*功能模式（菜单给出时）：0 融资买入，1 融券卖出，2 还款，3 还券；type 选其中的方式；-1 普通委托*/
    private int mode = -1;

    /**
     * Order matters: intentExtras must be set before initData, and initViews must fill header,
     * festMenuLayout and the tab arrays before bindTabClicks and initData use them.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_layout);
        intentExtras = getIntent().getExtras();
        initViews();
        bindTabClicks();
        initData();
    }

    /**
     * 监听LookFace的变化
     */
    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();// 头部设置LookFace的变化
    }

    /**
     * 页头按钮点击入口
     */
    @Override
    public boolean OnChildClick(View child) {
        // The header child's tag selects the action: 0 closes the activity, 2 switches list/card
        // mode, 3 refreshes the current page; any other tag does nothing, and every tag returns
        // true.
        int childId = (Integer) child.getTag();
        switch (childId) {
            case 0:
                finish();
                break;
            case 2:
                // 撤单、持仓页切换列表/卡片显示模式
                if (currentTab == 2 || currentTab == 3) {
                    // The local mode shadows the activity's mode field, which stays unchanged; 1 -
                    // value flips 0 to 1 and 1 to 0.
                    int mode = 1 - com.android.dazhihui.AppConfig.getInstance().getViewMode().getValue();
                    com.android.dazhihui.AppConfig.getInstance().setViewMode(mode);
                    viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (viewMode == ViewMode.ORIGINAL) {
                        // The icon follows the new mode: card for ORIGINAL, list for NEW. The tab
                        // clicks and updateTabs use the same mapping.
                        header.setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (viewMode == ViewMode.NEW) {
                        header.setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    // The tab 2 page is told of the mode only when it is a MarginContractScreen;
                    // when the list show mode created a MarginCancelScreen instead, it is left
                    // as it is.
                    if (currentTab == 2 && currentFragment instanceof MarginContractScreen) {
                        ((MarginContractScreen) currentFragment).onScreenSelected(viewMode);
                    } else if (currentTab == 3) {
                        ((PositionFragment) currentFragment).changeViewMode(viewMode);
                    }
                }
                break;
            case 3:
                // 刷新当前页面
                switch (currentTab) {
                    case 0:
                    case 1:
                        // On the buy and sell tabs a TradeMainFragment reloads through
                        // refreshData; any other page there is cast to BaseTradeFragment and
                        // refreshed.
                        if (currentFragment instanceof TradeMainFragment) {
                            TradeMainFragment mainFrag = (TradeMainFragment) currentFragment;
                            mainFrag.refreshData();
                        } else {
                            BaseTradeFragment trade = (BaseTradeFragment) currentFragment;
                            trade.refresh();
                        }
                        break;
                    case 2:
                        // The cancel tab may hold either class, depending on the list show mode
                        // when it was created, so both are checked; the query tab has no refresh
                        // branch.
                        if (currentFragment instanceof MarginCancelScreen) {
                            MarginCancelScreen contractFrag = (MarginCancelScreen) currentFragment;
                            contractFrag.refresh();
                        } else if (currentFragment instanceof MarginContractScreen) {
                            MarginContractScreen contractFrag = (MarginContractScreen) currentFragment;
                            contractFrag.refreshData();
                        }
                        break;
                    case 3:
                        if (currentFragment instanceof PositionFragment) {
                            PositionFragment posFrag = (PositionFragment) currentFragment;
                            posFrag.refresh(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * 初始化页面布局组件
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
        festMenuLayout = (LinearLayout) findViewById(R.id.ll_festmenu);
        // Both arrays are indexed by the TabClickListener constants 0 to 4, and tabLabels has five
        // entries, so updateTabs can walk all three in step.
        tabTexts = new TextView[5];
        tabIndicators = new View[5];
        tabTexts[0] = (TextView) findViewById(R.id.tv_buy);
        tabIndicators[0] = findViewById(R.id.vBuy);
        tabTexts[1] = (TextView) findViewById(R.id.tv_sell);
        tabIndicators[1] = findViewById(R.id.vSell);
        tabTexts[2] = (TextView) findViewById(R.id.tv_cancel);
        tabIndicators[2] = findViewById(R.id.vCancel);
        tabTexts[3] = (TextView) findViewById(R.id.tv_cc);
        tabIndicators[3] = findViewById(R.id.vCc);
        tabTexts[4] = (TextView) findViewById(R.id.tv_search);
        tabIndicators[4] = findViewById(R.id.vSearch);
        // Makes the positions tab visible whatever its layout visibility is.
        tabTexts[3].setVisibility(View.VISIBLE);
    }

    private void initData() {
        // Bundle.getInt returns 0 for a missing key, so without "type" the screen opens on the buy
        // tab.
        currentTab = intentExtras.getInt("type");
        mode = intentExtras.getInt("mode", -1);
        if (mode != -1) {
            // A mode opens its one page on the first tab; type then picks the page's variant.
            currentTab = TabClickListener.TAB_BUY;
        }
        stockCode = intentExtras.getString("scode");
        account = intentExtras.getString("saccount");
        price = intentExtras.getString("sprice");
        quantity = intentExtras.getString("amount");
        header.setup(this, this);
        // The strip is hidden when opening on cancel or query, or in a mode; after that the tab
        // only changes through selectTab.
        if (currentTab == 2 || currentTab == 4 || mode != -1) {
            festMenuLayout.setVisibility(View.GONE);
        }
        // fragmentManager must be set before showTab; when it is null, showTab returns right after
        // updateTabs, so only titles and tab styling change.
        fragmentManager = getSupportFragmentManager();
        showTab(currentTab, false);
    }

    /**
     * 为各tab设置点击监听
     */
    private void bindTabClicks() {
        // One listener serves all five tabs and tells them apart by view id.
        TabClickListener litener = new TabClickListener();
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setOnClickListener(litener);
        }
    }

    /**
     * 根据tab位置创建对应的子页面
     */
    private ScreenFragment createFragment(int position) {
        // Each call builds a new instance. Reuse happens only through the tag lookup in
        // findOrCreateFragment, and a position outside 0 to 4 returns null.
        DelegateFragment fragment = null;
        Bundle bundle;
        switch (position) {
            case TabClickListener.TAB_BUY:
                if (mode != -1) {
                    // In a mode the tab is ignored and the launch "type" picks the variant, e.g.
                    // mode 1 gives TradeMainFragment type 3 whatever the type.
                    return createModeFragment(mode, intentExtras.getInt("type"));
                }
                fragment = new TradeMainFragment();
                bundle = new Bundle();
                bundle.putInt("type", 0);
                fragment.setArguments(bundle);
                break;
            case TabClickListener.TAB_SELL:
                fragment = new TradeMainFragment();
                bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment.setArguments(bundle);
                break;
            case TabClickListener.TAB_REVOKE:
                // The list show mode is read only when the cancel page is first created; since the
                // page is then reused by tag, a later change of that setting doesn't swap its
                // class.
                if (AppConfig.getListShowMode() == 0) {
                    fragment = new MarginContractScreen();
                    bundle = new Bundle();
                    bundle.putInt("category", 12140);
                    fragment.setArguments(bundle);
                } else {
                    fragment = new MarginCancelScreen();
                }
                break;
            case TabClickListener.TAB_HOLD:
                fragment = new PositionFragment();
                break;
            case TabClickListener.TAB_SEARCH:
                // A "menu" extra other than -1 is passed to newInstance; without it a plain query
                // menu page is created.
                if (getIntent().getExtras().getInt("menu", - 1) != -1) {
                    fragment = MarginQueryMenuFragment.newInstance(getIntent().getExtras().getInt("menu", - 1));
                } else {
                    fragment = new MarginQueryMenuFragment();
                }
                break;
        }
        return fragment;
    }

    /**
     * The page of a mode: 现金/直接还款 (mode 2 type 0) and 现券还券 (mode 3 type 0) are direct
     * repayments; the others are margin entrusts (MarginEntrustScreen types 2 融资买入, 3 融券卖出,
     * 5 卖券还款, 4 买券还券).
     */
    private ScreenFragment createModeFragment(int mode, int type) {
        // special_flag is copied from the launch extras, defaulting to false, into whichever page
        // is built.
        Bundle bundle = new Bundle();
        bundle.putBoolean("special_flag", intentExtras.getBoolean("special_flag", false));
        DelegateFragment fragment;
        // Only mode 2 or 3 with type 0 takes this path, e.g. mode 3 type 0 gives
        // MarginRepayEntrustFragment with type 1, and mode 2 type 0 gives type 0.
        if ((mode == 2 || mode == 3) && type == 0) {
            fragment = new MarginRepayEntrustFragment();
            bundle.putInt("type", mode == 2 ? 0 : 1);
            // 现券还券 lists the securities owed (12028), as the margin entrust screen asks for them
            bundle.putInt("category", 12028);
        } else {
            fragment = new TradeMainFragment();
            // Worked mapping: mode 0 gives 2, 1 gives 3, 2 gives 5, and any other mode falls
            // through to 4, e.g. mode 2 type 1 gives TradeMainFragment type 5.
            bundle.putInt("type", mode == 0 ? 2 : mode == 1 ? 3 : mode == 2 ? 5 : 4);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The constants equal the indexes of tabTexts and tabIndicators and the tags used for
     * fragments, so they must stay 0 to 4 in this order.
     */
    class TabClickListener implements View.OnClickListener {
        public static final int TAB_BUY = 0;
        public static final int TAB_SELL = 1;
        public static final int TAB_REVOKE = 2;
        public static final int TAB_HOLD = 3;
        public static final int TAB_SEARCH = 4;

        @Override
        public void onClick(View v) {
            // Each branch returns early when the tapped tab is already current, so its page is
            // neither reset nor shown again.
            int i = v.getId();
            if (i == R.id.tv_buy) {
                if (currentTab == TAB_BUY) {
                    return;
                }
                currentTab = TAB_BUY;
                // Buy, sell and search clear the header's more image, while cancel and positions
                // set it from the view mode; updateTabs then sets it again through showTab.
                header.setMoreImage(null);
            } else if (i == R.id.tv_sell) {
                if (currentTab == TAB_SELL) {
                    return;
                }
                currentTab = TAB_SELL;
                header.setMoreImage(null);
            } else if (i == R.id.tv_cancel) {
                if (currentTab == TAB_REVOKE) {
                    return;
                }
                currentTab = TAB_REVOKE;
                viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (viewMode == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (viewMode == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
            } else if (i == R.id.tv_cc) {
                if (currentTab == TAB_HOLD) {
                    return;
                }
                currentTab = TAB_HOLD;
                viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (viewMode == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (viewMode == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
            } else if (i == R.id.tv_search) {
                if (currentTab == TAB_SEARCH) {
                    return;
                }
                currentTab = TAB_SEARCH;
                header.setMoreImage(null);
            }
            //若当前页面已存在，刷新设置标记
            if (currentFragment instanceof BaseTradeFragment) {
                BaseTradeFragment baseTradeFragment = (BaseTradeFragment) currentFragment;
                baseTradeFragment.resetPage();
            } else if (currentFragment instanceof TradeMainFragment) {
                TradeMainFragment tradeMainFragment = (TradeMainFragment) currentFragment;
                tradeMainFragment.notifyPageShown();
            }
            showTab(currentTab, false);
        }
    }

    /**
     * Public entry for switching tabs from outside the strip, always without animation.
     */
    public void selectTab(int tab) {
        showTab(tab, false);
    }

    /**
     * Every tab is first reset to dark grey 15sp with its indicator hidden, then only the current
     * tab is raised to blue 18sp with its indicator shown.
     */
    public void updateTabs() {
        tabTitles = tabLabels;
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setText(tabTitles[i]);
            tabTexts[i].setTextColor(0xFF333333);
            tabTexts[i].setTextSize(15);
            tabIndicators[i].setVisibility(View.INVISIBLE);
            if (currentTab == i) {
                tabTexts[i].setTextColor(getResources().getColor(R.color.bule_color));
                tabTexts[i].setTextSize(18);
                tabIndicators[i].setVisibility(View.VISIBLE);
            }
        }
        switch (currentTab) {
            case 0:
                if (mode != -1) {
                    // In a mode the title comes from mode and the launch "type", e.g. mode 2 with
                    // type 0 takes MarginMenuMain_XJHK and with type 1 MarginMenuMain_MQHK; mode 3
                    // picks XQHH or MQHQ the same way.
                    header.setTitle(mode == 0 ? "融资买入" : mode == 1 ? "融券卖出" : getString(mode == 2
                            ? (intentExtras.getInt("type") == 0 ? R.string.MarginMenuMain_XJHK : R.string.MarginMenuMain_MQHK)
                            : (intentExtras.getInt("type") == 0 ? R.string.MarginMenuMain_XQHH : R.string.MarginMenuMain_MQHQ)));
                    header.setMoreImage(null);
                    break;
                }
                // For the four flag values listed the titles are the short 买入 and 卖出; for any
                // other flag they carry the 普通 prefix.
                header.setTitle((AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8623
                                || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8663) ? "买入" : "普通买入");
                header.setMoreImage(null);
                break;
            case 1:
                header.setTitle((AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8623
                                || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8663) ? "卖出" : "普通卖出");
                header.setMoreImage(null);
                break;
            case 2:
                header.setTitle("撤单");
                viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (viewMode == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (viewMode == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                break;
            case 3:
                header.setTitle("持仓");
                viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (viewMode == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else if (viewMode == ViewMode.NEW) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                break;
            case 4:
                // The query title is taken from a non-empty "title" extra, otherwise from
                // MarginMenuMain_ZHCX.
                if (TextUtils.isEmpty(getIntent().getExtras().getString("title"))) {
                    header.setTitle(getString(R.string.MarginMenuMain_ZHCX));
                } else {
                    header.setTitle(getIntent().getExtras().getString("title"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换到指定tab并显示对应页面
     */
    private void showTab(int tab, boolean withAnim) {
        // The soft keyboard is hidden on every tab switch, including the first one from initData.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // currentTab is set before updateTabs, because updateTabs styles and titles by it.
        currentTab = tab;
        updateTabs();

        ScreenFragment oldScr = currentFragment;
        if (fragmentManager == null) {
            return;
        }
        // The lookup tag is the index as a string, e.g. "2" for cancel, matching the tag given on
        // add below.
        currentFragment = findOrCreateFragment(fragmentManager, tab);
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (withAnim) {
            // Moving to a lower index slides right, otherwise left; every call in this class
            // passes false, so no animation runs.
            if (lastTab > tab) {
                t.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                t.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        if (oldScr != null) {
            // The old page gets beforeHidden before it is hidden, and it stays in the manager for
            // reuse.
            oldScr.beforeHidden();
            t.hide(oldScr);
        }
        if (!currentFragment.isAdded()) {
            // Adding with the index tag is what lets findOrCreateFragment find this page on later
            // switches.
            t.add(R.id.trade_content, currentFragment, tab + "");
        } else {
            t.show(currentFragment);
        }
        // lastTab is updated here so the next animated switch can compare against it.
        lastTab = tab;
        if (currentFragment != null) {
            currentFragment.show();
        }
        t.commit();
    }

    /**
     * A fragment found by tag is cast to ScreenFragment; only when none is found is a new page
     * built.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager fm, int key) {
        Fragment obj = fm.findFragmentByTag(key + "");
        return obj == null ? createFragment(key) : (ScreenFragment) obj;
    }


    /**
     * Trade pages get back presses themselves and the activity does not close for them; any other
     * page falls back to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BaseTradeFragment) {
            ((BaseTradeFragment) currentFragment).onBackPressed();
        } else if (currentFragment instanceof TradeMainFragment) {
            currentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The header style depends on whether list switching is supported.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        // 标题栏样式
        if (AppConfig.isSupportListSwitch()) {
            title.style = 10280;
        } else {
            title.style = 8232;
        }
        title.listener = this;
        // 中间
        title.title = "撤单";
        // 右边按钮
        title.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        if (viewMode == ViewMode.ORIGINAL) {
            title.moreImage = getResources().getDrawable(R.drawable.card);
        } else if (viewMode == ViewMode.NEW) {
            title.moreImage = getResources().getDrawable(R.drawable.list);
        }
    }

    /**
     * The header hands itself back here, replacing the reference found in initViews.
     */
    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }
}
