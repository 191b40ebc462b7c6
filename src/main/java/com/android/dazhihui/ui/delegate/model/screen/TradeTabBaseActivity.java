/*
 * Hosts a tabbed trade screen. A subclass supplies a string array of tab titles and a matching
 * list of fragments, and init lays out the header, a MagicIndicator tab strip and a ViewPager
 * bound to each other. When there are more than four titles and limiting is on, the first three
 * are shown, the fourth tab is a "more" tab, and the remaining titles go into extraTabs. Each page
 * change updates currentIndex, calls header.setup again and the onPageChanged hook, and calls
 * show() on some fragment types. createTitleObj picks the header style and right button from the
 * current page's title. A convertible-bond subscription tab can carry a red-dot badge that depends
 * on a per-account stored flag; the flag is reset when that page is selected.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.widget.indicator.util.ViewPagerHelper;
import com.android.dazhihui.ui.widget.indicator.util.DensityUtil;
import com.android.dazhihui.ui.widget.magicIndicator.view.IndicatorHandler;
import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerTitleView;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtension;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConvertibleBondSubscribeScreen;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockBatchScreen;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment2;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.warn.WarnFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.magicIndicator.view.ColorTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.LineIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.NavigatorAdapter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TradeTabBaseActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /** 界面菜单 */
    private String[] titles;
    /**
     * Filled by the subclass in setFragments. It must hold exactly one fragment per visible tab,
     * in title order.
     */
    private ArrayList<Fragment> fragments;

    private FrameLayout contentLayout;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    private DzhHeader header;
    private NavigatorAdapter navigatorAdapter;
    /** 选项卡数量 */
    private int tabCount;

    /**
     * Titles that do not fit in the tab strip, in their original order, starting with the fourth
     * title.
     */
    protected ArrayList<String> extraTabs = new ArrayList<String>();

    /**
     * Set by tab clicks and by page selection.
     */
    private int currentIndex;

    /**
     * Returns false, leaving the pager without an adapter, when the fragment count does not match
     * the visible tab count. In that case init skips selecting the initial tab.
     */
    private boolean initTabs() {
        tabCount = getTitles().length;

        // The first getTitles() call has cached the full resource array in titles. Here titles is
        // replaced by the shortened one, so later getTitles() calls return at most four entries.
        // Example: 6 titles give [t0, t1, t2, more], extraTabs = [t3, t4, t5] and tabCount = 4.
        if (tabCount > 4 && shouldLimitTabs()) {
            List<String> subList = Arrays.asList(getTitles());
            titles = new String[4];
            for (int i = 0; i < 3; i++) {
                titles[i] = subList.get(i);
            }
            titles[3] = getMoreTabName();
            extraTabs.addAll(subList.subList(3, tabCount));
            tabCount = 4;
        }

        // With a single tab the strip and its dividers are hidden, leaving only the page.
        if (tabCount == 1){
            findViewById(R.id.magic_indicator).setVisibility(View.GONE);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            findViewById(R.id.divide_line1).setVisibility(View.GONE);
        }

        fragments = new ArrayList<>();
        setFragments(fragments);

        // After limiting, tabCount is 4, so the subclass must supply 4 fragments (the last one for
        // the "more" tab), not one per original title.
        if(fragments == null || fragments.isEmpty() || fragments.size() != tabCount) {
            Functions.log("TradeTabBaseActivity", "Tab菜单与界面无法匹配！");
            return false;
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        navigatorAdapter = new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts the possibly shortened titles array, so the strip shows the same number
                // of tabs as the pager.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                final BadgePagerTitleView titleView = new BadgePagerTitleView(context);

                ColorTitleView colorTitle = new ColorTitleView(context);
                colorTitle.setText(titles[position]);
                colorTitle.setNormalColor(getResources().getColor(R.color.gray));
                colorTitle.setSelectedColor(getResources().getColor(R.color.bule_color));
                // Tabs share the screen width equally. Example: a 1080 px screen with 4 titles
                // gives 270 px per tab.
                colorTitle.setWidth(com.android.dazhihui.AppConfig.getInstance().getScreenWidth() / titles.length);

                colorTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click moves the indicator and the pager itself and runs the
                        // onPageChanged hook directly, besides the pager listener below.
                        currentIndex = position;
                        magicIndicator.onPageSelected(position);
                        viewPager.setCurrentItem(position);
                        onPageChanged();
                    }
                });
                titleView.setInnerPagerTitleView(colorTitle);
                // The loop only checks whether this position is below tabCount and whether its
                // title is the convertible-bond subscription menu text.
                for(int i = 0; i < tabCount; i++){
                    if (position == i && getTitles()[i].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))){
                        // The badge is set up only when the stored flag for the current account is
                        // 1, and it is attached only when the screen reports a refresh. It is not
                        // attached when the title view is built.
                        if (fragments.get(position) instanceof ConvertibleBondSubscribeScreen && TradeUtils.getIntValue("" + TradeUtils.account, TradeConstants.convertibleBondBadgeKey) == 1){
                            ((ConvertibleBondSubscribeScreen)fragments.get(position)).setRefreshListener(new ConvertibleBondSubscribeScreen.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    ImageView badge = (ImageView) LayoutInflater.from(context).inflate(R.layout.simple_red_dot_badge_layout, null);
                                    titleView.setBadgeView(badge);
                                    // The red dot sits 2 dp to the left of the title text's right
                                    // edge, with its top aligned to the text's top.
                                    titleView.setXBadgeRule(new BadgeRule(AnchorPosition.CONTENT_RIGHT,
                                            -DensityUtil.dip2px(context, 2.0)));
                                    titleView.setYBadgeRule(new BadgeRule(AnchorPosition.CONTENT_TOP,
                                            0));
                                }
                            });
                        }
                        break;
                    }
                }

                // Removal of the badge is handled in onPageSelected.
                titleView.setAutoCancelBadge(false);
                return titleView;
            }

            @Override
            public IndicatorHandler getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                // setIndicatorMode has to be called before the navigator asks for the indicator.
                // Only mode 2 gets a fixed 20 dp line width.
                indicator.setMode(indicatorMode);
                indicator.setRoundRadius(5.0F);
                if (indicatorMode == 2) {
                    indicator.setLineWidth(DensityUtil.dip2px(context, 20.0));
                }
                indicator.setColors(getResources().getColor(R.color.bule_color));
                return indicator;
            }

        };

        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Returns the existing fragment instances from the list instead of creating new ones. Any
        // position outside the list yields null.
        pagerAdapter = new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                if (position >= 0 && position < fragments.size()) {
                    return fragments.get(position);
                }
                return null;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page stays attached while the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Entering the convertible-bond tab stores 0 for the current account. Title views
                // built afterwards by getTitleView therefore no longer register the listener that
                // adds the dot.
                if (navigatorAdapter != null && getTitles()[position].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                    if (navigatorAdapter.getTitleView(TradeTabBaseActivity.this, position) instanceof BadgePagerTitleView) {
                        ((BadgePagerTitleView) navigatorAdapter.getTitleView(TradeTabBaseActivity.this, position)).setBadgeView(null);
                    }
                    TradeUtils.saveValue("" + TradeUtils.account, TradeConstants.convertibleBondBadgeKey, "0");
                    navigatorAdapter.notifyDataSetChanged();
                }
                currentIndex = position;
                // Set up again so the header matches the page that is now selected.
                header.setup(TradeTabBaseActivity.this, TradeTabBaseActivity.this);
                onPageChanged();
                Fragment fragment = pagerAdapter.getItem(position);
                // LazyFragment subclasses of TableListScreen are excluded from this show() call.
                if (fragment != null && fragment instanceof TableListScreen && !(fragment instanceof LazyFragment)) {
                    TableListScreen tableListScreen = (TableListScreen) fragment;
                    tableListScreen.show();
                }
                if (fragment != null && fragment instanceof FundCompanyFragment2) {
                    FundCompanyFragment2 fundCompanyFragment2 = (FundCompanyFragment2) fragment;
                    fundCompanyFragment2.show();
                }
                if (fragment != null && fragment instanceof FundCompanyFragment) {
                    FundCompanyFragment fundCompanyFragment = (FundCompanyFragment) fragment;
                    fundCompanyFragment.show();
                }
                if (fragment != null
                        && fragment instanceof WarnFragment) {
                    WarnFragment warnFragment = (WarnFragment) fragment;
                    warnFragment.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        return true;
    }

    /**
     * Label of the fourth tab when titles are limited. Subclasses may override it.
     */
    protected String getMoreTabName() {
        return "更多";
    }

    public abstract String getRightTitle();

    /**
     * Valid only after initTabs has passed the fragment check, because pagerAdapter is null until
     * then. The cast fails if the page is not a ScreenFragment.
     */
    public ScreenFragment getCurrentFragment() {
        return (ScreenFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    public DzhHeader getHeader() {
        return header;
    }

    public abstract int getTitlesResId();

    /**
     * Loads the resource array on the first call and caches it. After limiting, this returns the
     * shortened array with the "more" entry.
     */
    public String[] getTitles() {
        if (titles == null) {
            titles = getResources().getStringArray(getTitlesResId());
        }
        return titles;
    }
    /**
     * Page selected after a successful initTabs. It is not applied when the tabs fail to match.
     */
    public int getInitialTab() {
        return 0;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returning false keeps every title as its own tab and leaves extraTabs empty.
     */
    public boolean shouldLimitTabs() {
        return true;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 is the header's back button and tag 3 is its right button.
        int tag = (Integer) view.getTag();
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            // The right button either asks the margin extension page for its tip info under flag
            // 8624, or opens the shareholder-account dialog of the hosting NewStockTwoMainActivity
            // for new stock and convertible bond pages.
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MarginContractExtension && AppConfig.getFlag() == 8624) {
                ((MarginContractExtension) pagerAdapter.getItem(viewPager.getCurrentItem())).requestTipInfo();
            } else if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof NewStockBatchScreen || pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ConvertibleBondSubscribeScreen) {
                ((NewStockTwoMainActivity) pagerAdapter.getItem(viewPager.getCurrentItem()).getActivity()).showAccountDialog();
            }
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // Redraws the header with the new look after the base class applies it.
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig conf) {
        // viewPager is still null when initViews calls header.setup, so the first title is used
        // then. Under flag 8624 the extension page gets a question-mark button.
        if (getTitles()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.MarginContractExtensionMenu_Extension)) && AppConfig.getFlag() == 8624) {
            conf.style = 8232;
            conf.rightImage = getResources().getDrawable(R.drawable.question_mark);
        }else if (AppConfig.getFlag() == 8627 && getTitles()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.MarginContractExtensionMenu_Extension))) {
            // Under flag 8627 the extension page shows a text right button instead of an image,
            // and it returns early after setting the same title and listener as the other cases.
            conf.style = 16424;
            conf.rightText = getResources().getString(R.string.extension_select_time_right);
            conf.title = getRightTitle();
            conf.listener = this;
            return;
        } else if (getTitles()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.one_key_stock)) ||
                getTitles()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {
            // Pages for one-key stock and convertible-bond subscription get an account button.
            // OnChildClick answers it by opening the host activity's account dialog.
            conf.style = 8232;
            conf.rightImage = getResources().getDrawable(R.drawable.zhanghu);
        } else {
            conf.style = 40;
        }
        conf.title = getRightTitle();
        conf.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // The header passes itself in here, and this replaces the view found in initViews.
        header = title;
    }

    /**
     * Set through setIndicatorMode and read when the indicator is created. Mode 2 fixes the line
     * width.
     */
    private int indicatorMode = 0;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The views must exist before initTabs, which uses magicIndicator, viewPager and
        // findViewById.
        initViews();

        if (initTabs()) {
            viewPager.setCurrentItem(getInitialTab());
        }
    }

    /**
     * Add the fragments in the same order as the visible titles. With limiting on, a fourth
     * fragment serves the "more" tab.
     */
    public abstract void setFragments(ArrayList<Fragment> fragments);

    /**
     * Runs after each page selection and tab click. Subclasses override it, for example to follow
     * getCurrentIndex().
     */
    public void onPageChanged() {};

    public void setIndicatorMode(int mode) {
        indicatorMode = mode;
    }

    /**
     * Replaces any earlier custom view and shows the container above the tabs. The view spans the
     * full width with wrap-content height (-1 and -2). Requires initViews to have run, and a null
     * view is ignored.
     */
    public void setCustomView(View view) {
        if (view == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        contentLayout.addView(view, new ViewGroup.LayoutParams(-1, -2));
    }

    protected void initViews() {
        setContentView(R.layout.trade_tab_base);
        header = (DzhHeader) findViewById(R.id.tradeTabBase_Header);
        // At this point viewPager is still null, which createTitleObj guards against.
        header.setup(this, this);
        contentLayout = (FrameLayout) findViewById(R.id.flContent);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.tradeTabBase_ViewPage);
    }
}
