/*
 * Hosts the market tab screen: a tab indicator over a pager of child screens. The titles and pages
 * depend on firstMenuType, on whether the Beijing exchange is supported and on whether
 * self-grouping is on. setFirstMenuType has to be called before onCreateView, because the titles
 * are picked there and the pages are later built from the same value. onActivityCreated attaches a
 * custom pager adapter to the child fragment manager and then fills the fragments array once, and
 * the adapter serves its pages from that array. show, beforeHidden, refresh and changeLookFace are
 * each passed on only to the page at the pager's current position.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListPage;
import com.android.dazhihui.ui.screen.stock.market.MoneyFlowFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.IntMapper;
import com.android.dazhihui.util.AppConfig;

public class MarketTabFragment extends ScreenFragment {
    private MyViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private MarketPagerAdapter pagerAdapter;
    /**
     * 第一个显示的菜单类型
     */
    private int firstMenuType = 0;

    /**
     * 是否显示北京市场
     */
    private final boolean hasBeijingMarket = AppConfig.isSupportBjStockExchange();

    /**
     * Child fragment manager of this fragment; it is set in onActivityCreated and shared by
     * initPages and the adapter.
     */
    private FragmentManager fragmentManager;
    /**
     * 页面fragment
     */
    private ScreenFragment[] fragments;
    /**
     * 页面标题
     */
    private String[] tabTitles = new String[]{"自选", "沪深", "行业", "概念"};

    /**
     * Written by the page-change listener that initPages registers.
     */
    private int selectedPage;

    private View rootView;

    /**
     * Takes effect only if called before onCreateView. createPage has pages for 1002, 1003, 1004
     * and 1006; any other value makes every page null.
     */
    public void setFirstMenuType(int type) {
        firstMenuType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clones the inflater with the MarketPageIndicator theme, so the views inflated from the
        // layout pick up that style.
        Context context = new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator);
        inflater = inflater.cloneInContext(context);
        // Type 1006 gets two tabs and every other type gets four. The first title is the selected
        // group's name when self-grouping is on, otherwise the fixed label, and the second title
        // names Beijing only when it is supported. For example, grouping off, type 1004 and
        // Beijing on give 自选, 沪深京, 行业, 概念.
        if (AppConfig.isSelfGrouping()) {
            if (firstMenuType == 1006) {
                if (hasBeijingMarket) {
                    tabTitles = new String[]{SelfGroupManager.getInstance().getSelectedGroupName(), "沪深京"};
                } else {
                    tabTitles = new String[]{SelfGroupManager.getInstance().getSelectedGroupName(), "沪深"};
                }
            } else {
                if (hasBeijingMarket) {
                    tabTitles = new String[]{SelfGroupManager.getInstance().getSelectedGroupName(), "沪深京", "行业", "概念"};
                } else {
                    tabTitles = new String[]{SelfGroupManager.getInstance().getSelectedGroupName(), "沪深", "行业", "概念"};
                }
            }
        } else {
            if (firstMenuType == 1006) {
                if (hasBeijingMarket) {
                    tabTitles = new String[]{"自选", "沪深京"};
                } else {
                    tabTitles = new String[]{"自选", "沪深"};
                }
            } else {
                if (hasBeijingMarket) {
                    tabTitles = new String[]{"自选", "沪深京", "行业", "概念"};
                } else {
                    tabTitles = new String[]{"自选", "沪深", "行业", "概念"};
                }
            }
        }
        rootView = inflater.inflate(R.layout.money_parent_layout, container, false);
        viewPager = (MyViewPager) rootView.findViewById(R.id.market_money_pager);
        viewPager.setIsCanScroll(false);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.market_tab);
        //设置标签个数
        tabIndicator.setTabDisplayNumber(4);
        //皮肤适配
        changeLookFace(mLookFace);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the child manager so the pages are nested inside this fragment and go through its
        // lifecycle.
        fragmentManager = getChildFragmentManager();
        pagerAdapter = new MarketPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all pages alive, since there are at most four.
        viewPager.setOffscreenPageLimit(4);
        tabIndicator.setViewPagerScrollSmooth(false);
        tabIndicator.setViewPager(viewPager);
        //页面尚未创建时才创建
        if (fragments == null) {
            initPages();
        }
    }

    /**
     * Builds one page per tab title. It returns without building anything once the manager reports
     * isDestroyed(), or when the activity is gone or finishing.
     */
    private void initPages() {
        // Building pages after the manager or the activity is gone would mean transactions on a
        // dead host, so both cases return early.
        if (fragmentManager != null && fragmentManager.isDestroyed()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The array length comes from tabTitles, so createPage is called for positions 0 to
        // length-1: positions 0 and 1 for type 1006, positions 0 to 3 otherwise.
        fragments = new ScreenFragment[tabTitles.length];

        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                System.out.println("guquan---mFirstMenuType = "+firstMenuType);
                fragments[i] = createPage(firstMenuType, i);
            }
        }
        // The listener is added only on the run that builds the pages, because initPages runs only
        // while fragments is null.
        if (pagerAdapter != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    MarketTabFragment.this.selectedPage = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        if (pagerAdapter != null) {
            // The pager was given the adapter while getCount was still 0. This notification makes
            // it read the new count, and because getItemPosition returns POSITION_NONE it
            // instantiates every page again.
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.requestLayout();
        viewPager.postInvalidate();
        if (tabIndicator != null) {
            tabIndicator.notifyDataSetChanged();
        }
        // Returns to the first page without animation; when the pager is already on page 0 nothing
        // is changed.
        if (viewPager.getCurrentItem() != 0) {
            if (fragments == null || fragments.length <= 0) {
                return;
            }
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
        if (viewPager != null && fragments != null) {
            int currentItem = viewPager.getCurrentItem();
            // The current item can fall outside the array or point to a null page, so the call is
            // forwarded only when a page exists at that index.
            if (currentItem < 0 || currentItem >= fragments.length || fragments[currentItem] == null) {
                return;
            }
            fragments[currentItem].beforeHidden();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (viewPager != null && pagerAdapter != null && fragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < 0 || currentItem >= fragments.length) {
                return;
            }
            ((MarketBaseScreen) fragments[currentItem]).refreshScreen(false);
        }
    }

    /**
     * 展现时调用
     */
    @Override
    public void show() {
        super.show();
        if (viewPager != null && fragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < 0 || currentItem >= fragments.length || fragments[currentItem] == null) {
                return;
            }
            fragments[currentItem].show();
        }
    }

    /**
     * 改变皮肤
     */
    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Without a theme or an attached activity there is no colour to look up, so nothing
        // further is done.
        if (null == lookFace || null == getActivity()) {
            return;
        }
        if (null != tabIndicator) {
            tabIndicator.refreshTheme();
        }
        // Only BLACK and WHITE record the theme and set the background colour; any other value
        // leaves both unchanged but is still passed on to the current page.
        switch (lookFace) {
            case BLACK:
                mLookFace = LookFace.BLACK;
                //改变背景颜色
                if (null != rootView) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                }
                break;
            case WHITE:
                mLookFace = LookFace.WHITE;
                if (null != rootView) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;
            default:
                break;
        }

        if (viewPager != null && fragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < 0 || currentItem >= fragments.length || fragments[currentItem] == null) {
                return;
            }
            fragments[currentItem].changeLookFace(lookFace);
            // A visible BaseFragment page is also told onFragmentChanged(false) so it can react to
            // the new theme.
            if (fragments[currentItem] instanceof BaseFragment) {
                if (fragments[currentItem].isVisible()) {
                    ((BaseFragment) fragments[currentItem]).onFragmentChanged(false);
                }
            }
        }
    }

    /**
     * Replaces FragmentPagerAdapter's own transaction handling. instantiateItem and destroyItem
     * open a shared transaction, and startUpdate commits it on the next pass because finishUpdate
     * does nothing. Pages are never removed when the pager drops them, and every item reports
     * POSITION_NONE, so notifyDataSetChanged rebuilds them all. saveState returns null, so no
     * pager state is saved.
     */
    private class MarketPagerAdapter extends FragmentPagerAdapter implements IntMapper {
        private final FragmentManager fragmentManager;
        private FragmentTransaction transaction = null;
        private Fragment currentFragment = null;

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The transaction is opened lazily and reused for every page in the same pass.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            if (transaction == null) {
                return null;
            }
            Fragment fragment;
            final long itemId = getItemId(position);
            //构建 Fragment Tag名
            String tag = makeFragmentName(container.getId(), itemId, firstMenuType);
            fragment = fragmentManager.findFragmentByTag(tag);
            // A fragment found under the tag that is not the array's instance, such as one the
            // manager restored, is removed and replaced, so the fragments array stays the single
            // source of pages.
            if (fragment != null && getItem(position) != null && fragment != getItem(position)) {
                transaction.remove(fragment);
                fragment = null;
            }
            if (fragment == null) {
                fragment = getItem(position);
                if (fragment == null) {
                    return null;
                }
                transaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId, firstMenuType));
            }
            // Every page other than the current one starts with its menu hidden and its
            // user-visible hint false until setPrimaryItem selects it.
            if (fragment != currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentFragment = fragment;
            }
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Commits whatever instantiateItem or destroyItem queued during the previous pass, then
         * runs the manager's pending transactions.
         */
        @Override
        public void startUpdate(ViewGroup container) {
            if (transaction != null) {
                // commitAllowingStateLoss does not throw after the host's state has been saved,
                // and executePendingTransactions runs the queued adds at once, so the page views
                // exist before isViewFromObject compares them.
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every page counts as changed whenever the data
            // set is notified.
            return -2;
        }

        @Override
        public Fragment getItem(int position) {
            // The position comes from the pager and lies in 0 to getCount()-1, which matches the
            // array bounds.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (tabTitles == null || tabTitles.length == 0) {
                return "";
            }
            if (position < 0 || position >= tabTitles.length) {
                return "";
            }
            return tabTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
        }

        @Override
        public int convert(int layoutIndex) {
            if (fragments == null) {
                return 0;
            }
            int length = fragments.length;
            return 0;
        }

        @Override
        public int getCount() {
            // Stays 0 until initPages builds the array, so an empty pager shows no pages.
            if (fragments == null) {
                return 0;
            } else {
                return fragments.length;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object == null) {
                return false;
            }
            // A page owns a view only if that view is the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        /**
         * 获取Tag名
         */
        private String makeFragmentName(int viewId, long menuId, int firstMenuType) {
            return "android:zijin:switcher:" + viewId + ":" + menuId + ":" + firstMenuType;
        }
    }

    /**
     * Builds the page for one type and position. Types 1002 and 1003 produce the same pages except
     * for the enterId on the list page at position 0 (101 or 106). Type 1004 uses
     * MoneyFlowFragment with the Hu-Shen list type at position 1, and type 1006 builds position 1
     * through MarketManager. Any type or position without a case returns null, so getItem gives
     * null and instantiateItem returns null. For example, type 1003 at position 2 gives a
     * MarketListFragment for the 行业板块 MarketVo.
     */
    private ScreenFragment createPage(int firstMenuType, int position) {
        MarketBaseScreen fragment = null;
        Bundle bundle;
        if (firstMenuType == 1002) {
            switch (position) {
                case 0:
                    //自选页
                    fragment = new MarketListPage();
                    ((MarketListPage) fragment).enterId = 101;
                    break;
                case 1:
                    bundle = new Bundle();
                    // The MarketVo label follows Beijing support, matching the second tab's title.
                    if (hasBeijingMarket) {
                        bundle.putParcelable("market_vo", new MarketVo("沪深京", false, false, -100));
                    } else {
                        bundle.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                    }
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                case 3:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                default:
                    break;
            }
        } else if (firstMenuType == 1003) {
            switch (position) {
                case 0:
                    //自选页
                    fragment = new MarketListPage();
                    ((MarketListPage) fragment).enterId = 106;
                    break;
                case 1:
                    bundle = new Bundle();
                    if (hasBeijingMarket) {
                        bundle.putParcelable("market_vo", new MarketVo("沪深京", false, false, -100));
                    } else {
                        bundle.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                    }
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                case 3:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                default:
                    break;
            }
        } else if (firstMenuType == 1004) {
            switch (position) {
                case 0:
                    //自选页
                    fragment = new MarketListPage();
                    ((MarketListPage) fragment).enterId = 107;
                    break;
                case 1:
                    bundle = new Bundle();
                    if (hasBeijingMarket) {
                        bundle.putParcelable("market_vo", new MarketVo("沪深京", false, false, -100));
                    } else {
                        bundle.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                    }
                    bundle.putInt("plate_list_sequence", 1);
                    bundle.putInt(MoneyFlowFragment.KEY_LIST_TYPE, MoneyFlowFragment.LIST_TYPE_HUSHEN);
                    fragment = MoneyFlowFragment.newInstance(bundle);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                case 3:
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);

                    fragment = MarketListFragment.newInstance(bundle);
                    break;
                default:
                    break;
            }
        } else if (firstMenuType == 1006) {
            switch (position) {
                case 0:
                    //自选页
                    fragment = new MarketListPage();
                    ((MarketListPage) fragment).enterId = 1006;
                    break;
                case 1:
                    MarketVo mv;
                    if (hasBeijingMarket) {
                        // Only the last MarketVo argument differs between the two cases, 8192 with
                        // Beijing support and 0 without; the label stays 财务.
                        mv = new MarketVo("财务", false, false, 8192);
                    } else {
                        mv = new MarketVo("财务", false, false, 0);
                    }

                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", mv);
                    // MarketManager builds the fragment from the bundle and MarketVo, and the same
                    // bundle is then set on it with setBundle.
                    fragment = MarketManager.get().createFragment(bundle, mv);
                    fragment.setBundle(bundle);
                    break;
                default:
                    break;
            }
        }
        return fragment;
    }
}
