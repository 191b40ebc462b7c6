/*
 * Base for a tabbed screen. A subclass names a string array of titles and builds one fragment per
 * tab, and onCreateView wires them into a ViewPager under a MagicIndicator title strip. More than
 * four titles are folded into three tabs plus a "more" tab, and the rest are kept in extraTabs.
 * Title clicks and page swipes both update currentIndex and call the onPageSelected hook. The
 * convertible bond subscription tab can carry a red dot badge, driven by a flag saved per account,
 * and the flag is cleared once that tab is selected.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.widget.magicIndicator.view.LineIndicator;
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

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment2;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConvertibleBondSubscribeScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.warn.WarnFragment;
import com.android.dazhihui.ui.widget.indicator.util.DensityUtil;
import com.android.dazhihui.ui.widget.indicator.util.ViewPagerHelper;
import com.android.dazhihui.ui.widget.magicIndicator.view.ColorTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.NavigatorAdapter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tab tab结构基类
 */
public abstract class TabBaseFragment extends DelegateFragment {

    /*tab下方的横线模式,要设置其他的直接在这里改就可以了*/
    private int indicatorMode = 0;

    /**
     * Index of the selected tab, set by title clicks and by the page listener.
     */
    private int currentIndex;
    /**
     * Titles after the third when there are more than four. initTabs fills this list, and it is
     * protected so subclasses can read it.
     */
    protected ArrayList<String> extraTabs = new ArrayList<String>();

    private NavigatorAdapter navigatorAdapter;
    private ArrayList<Fragment> fragments;
    private View rootView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    /**
     * Loaded from getTitlesResId on first use. When there are more than four titles it is replaced
     * by the folded four-entry array, so later getTitles calls return the folded list.
     */
    private String[] titles;
    /**
     * Number of visible tabs, at most 4 after folding. createFragments must supply exactly this
     * many fragments.
     */
    private int tabCount;

    /**
     * 创建所有的Fragment,加入到指定的List里
     */
    public abstract void createFragments(ArrayList<Fragment> fragments);

    /**
     * Resource id of the string array whose entries become tab titles, read once by getTitles.
     */
    public abstract int getTitlesResId();

    public String[] getTitles() {
        if (titles == null) {
            titles = getResources().getStringArray(getTitlesResId());
        }
        return titles;
    }

    /**
     * Must run before initTabs, which uses the magicIndicator and viewPager found here. An
     * override should still set both fields.
     */
    protected void initViews() {
        rootView.findViewById(R.id.tradeTabBase_Header).setVisibility(View.GONE);
        FrameLayout contentLayout = (FrameLayout) rootView.findViewById(R.id.flContent);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.tradeTabBase_ViewPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_tab_base, container, false);
        initViews();
        // The default index is applied only when initTabs succeeds. Otherwise the pager has no
        // adapter and shows no pages.
        if (initTabs()) {
            viewPager.setCurrentItem(getDefaultTabIndex());
        }
        return rootView;
    }

    public int getDefaultTabIndex() {
        return 0;
    }

    /**
     * 初始化Tab栏及页面，成功时返回true
     *
     */
    private boolean initTabs() {
        // 菜单项目
        tabCount = getTitles().length;
        // Folding example: six titles A to F become A, B, C and the "more" title, extraTabs gets
        // D, E and F, and tabCount drops to 4. Exactly four titles are kept as they are.
        if (tabCount > 4) {
            List<String> titles = Arrays.asList(getTitles());
            this.titles = new String[4];
            for (int i = 0; i < 3; i++) {
                this.titles[i] = titles.get(i);
            }
            this.titles[3] = getMoreTabTitle();
            extraTabs.addAll(titles.subList(3, tabCount));
            tabCount = 4;
        }
        if (tabCount == 1) {
            //只有一个时，不显示
            rootView.findViewById(R.id.magic_indicator).setVisibility(View.GONE);
            rootView.findViewById(R.id.divide_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.divide_line1).setVisibility(View.GONE);
        }
        fragments = new ArrayList<Fragment>();
        createFragments(fragments);

        // A mismatch is only logged. With six raw titles the subclass still has to add four
        // fragments, or the indicator and pager are left unwired.
        if (fragments == null || fragments.isEmpty() || fragments.size() != tabCount) {
            Functions.log("TradeTabBaseActivity", "Tab菜单与界面无法匹配！");
            return false;
        }
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        navigatorAdapter = new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts the possibly folded titles, which matches tabCount.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {

                BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
                ColorTitleView titleView = new ColorTitleView(context);
                titleView.setText(titles[index]);
                titleView.setNormalColor(getResources().getColor(R.color.gray));
                titleView.setSelectedColor(getResources().getColor(R.color.bule_color));
                // Each title gets an equal share of the screen width: 1080 px over four titles is
                // 270 px each.
                titleView.setWidth(AppConfig.getInstance().getScreenWidth() / titles.length);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking moves the indicator and pager directly. setCurrentItem also
                        // fires the page listener below when the page changes, so the
                        // onPageSelected hook can run twice for one click.
                        currentIndex = index;
                        magicIndicator.onPageSelected(index);
                        viewPager.setCurrentItem(index);
                        onPageSelected();
                    }
                });

                badgeTitleView.setInnerPagerTitleView(titleView);
                // The loop only matches i equal to index, so it checks just this tab's folded
                // title against the convertible bond subscription menu string.
                for (int i = 0; i < tabCount; i++) {
                    if (index == i && getTitles()[i].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                        if (fragments.get(index) instanceof ConvertibleBondSubscribeScreen) {
                            // The badge is wanted only when this account's saved flag is 1. The
                            // dot is not added here but when the fragment's onRefresh listener is
                            // invoked.
                            if (TradeUtils.getIntValue(TradeUtils.account + "", TradeConstants.CONVERTIBLE_BOND_BADGE) == 1) {
                                ((ConvertibleBondSubscribeScreen) fragments.get(index)).setRefreshListener(new ConvertibleBondSubscribeScreen.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        ImageView badge = (ImageView) LayoutInflater.from(context).inflate(R.layout.simple_red_dot_badge_layout, null);
                                        badgeTitleView.setBadgeView(badge);
                                        //setXBadgeRule:角标在tab中的位置，AnchorPosition.CONTENT_RIGHT：角标在标题的右边
                                        badgeTitleView.setXBadgeRule(new BadgeRule(AnchorPosition.CONTENT_RIGHT, -DensityUtil.dip2px(context, 2.0)));
                                        //setYBadgeRule：设置角标在标题的上方
                                        badgeTitleView.setYBadgeRule(new BadgeRule(AnchorPosition.CONTENT_TOP, 0));
                                    }
                                });

                            }

                        }
                        break;

                    }
                }


                // Removal of the dot is handled in the page listener below, which clears the saved
                // flag and rebuilds the titles.
                badgeTitleView.setAutoCancelBadge(false);

                return badgeTitleView;
            }

            @Override
            public IndicatorHandler getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setMode(indicatorMode);
                indicator.setRoundRadius(5);
                // Only mode 2 sets a fixed line width of 20 dp, and indicatorMode starts at 0
                // unless changed in code.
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
        pagerAdapter = new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Positions out of range yield null, which the page listener checks before calling
                // show().
                if (position >= 0 && position < fragments.size()) {
                    return fragments.get(position);
                } else {
                    return null;
                }
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // The limit equals the page count, so every page stays within the offscreen range and its
        // fragment is kept alive when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // 可转债申购右上角有一个小红点，小红点控制也写在这里
                if (navigatorAdapter != null && getTitles()[position].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                    if (navigatorAdapter.getTitleView(getContext(), position) instanceof BadgePagerTitleView) {
                        ((BadgePagerTitleView) navigatorAdapter.getTitleView(getContext(), position)).setBadgeView(null);
                    }
                    // Selecting the tab writes 0 for this account. After notifyDataSetChanged
                    // rebuilds the titles, getTitleView no longer registers the badge listener.
                    TradeUtils.saveValue(TradeUtils.account + "", TradeConstants.CONVERTIBLE_BOND_BADGE, "0");
                    navigatorAdapter.notifyDataSetChanged();
                }

                currentIndex = position;
                TabBaseFragment.this.onPageSelected();

                // getItem returns the stored fragment instance, so show() below acts on the live
                // page. Table screens that are also LazyFragments are skipped, since they load
                // through setUserVisibleHint instead.
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment != null) {
                    if (fragment instanceof TableListScreen && !(fragment instanceof LazyFragment)) {
                        ((TableListScreen) fragment).show();
                    }
                }
                if (fragment != null && fragment instanceof FundCompanyFragment2) {
                    ((FundCompanyFragment2) fragment).show();
                }

                if (fragment != null && fragment instanceof FundCompanyFragment) {
                    ((FundCompanyFragment) fragment).show();
                }

                if (fragment != null && fragment instanceof WarnFragment) {
                    ((WarnFragment) fragment).show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return true;
    }

    /**
     * Label of the fourth tab when titles are folded. Subclasses may override it.
     */
    protected String getMoreTabTitle() {
        return "更多";
    }

    /**
     * navigatorAdapter选中tab回调
     */
    public void onPageSelected() {

    }
}
