/*
 * Hosts the market screen: a tab strip over a pager of child screen fragments, whose tab set is
 * either a built-in four-tab layout or one built from a market menu held in a local cache and
 * fetched from the server. loadMenuData shows the built-in tabs at once and sends the menu
 * request; the response, timeout or network-error callback then calls updateTabs again, which
 * clears the old children, rebuilds the parallel tabTitles and fragments arrays, and rewires the
 * page listener and tab badges. Lifecycle, theme, font and refresh calls are passed on to the
 * current child. External callers can ask for a tab by market type; if the tabs are not ready yet,
 * the request is kept in plateOrHs and plateOrHsType and applied by the next updateTabs that is
 * not waiting for the menu.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.NetworkManager.ConnectionListener;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseWebFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.stock.market.HkStockFragment;
import com.android.dazhihui.ui.screen.stock.market.HsMarketFragment;
import com.android.dazhihui.ui.screen.stock.market.IndexMarketScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketHsFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.screen.stock.market.PlateMarketFragment;
import com.android.dazhihui.ui.screen.stock.market.ChuangYeFragment;
import com.android.dazhihui.ui.screen.stock.market.UsStockFragment;
import com.android.dazhihui.ui.widget.IntMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.FlagStore;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.BondMainFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

/**
 * Also listens for network reconnects, registered in onResume and removed in onPause, so the
 * current page is refreshed when the connection returns.
 */
public class MarketStockFragment extends ScreenFragment implements ConnectionListener {
    private FragmentManager childFragmentManager;
    /**
     * Parallel to fragments: getPageTitle reads tabTitles[position] for every adapter position, so
     * updateTabs always rebuilds both arrays with the same length. The six initial titles are
     * never shown, because getCount is 0 while fragments is null.
     */
    private String[] tabTitles = {"自选", "板块", "沪深", "股指", "全球", "其他"};
    /**
     * Null until the first updateTabs; each rebuild replaces the whole array, and most methods
     * below check it for null before indexing by the pager's current item.
     */
    private ScreenFragment[] fragments;
    /**
     * Read from the fragment arguments; when true, the server menu is neither requested nor
     * applied, and the built-in tabs are always used.
     */
    private boolean ignoreServerMenu = false;
    private MarketMenuVo menuVo;
    private List<MenuItem> menuItems;
    private ParamRequest menuRequest;
    private MarketPagerAdapter pagerAdapter;
    /**
     * A tab request by market type that is still waiting to be applied; cleared once a matching
     * tab is selected, or by updateTabs when it hands the request to selectTabByType.
     */
    private boolean plateOrHs = false;
    /**
     * Market type used by selectTabByType (0 to 5), or -1 for no pending request.
     */
    private int plateOrHsType = -1;
    private View rootView;
    private TabPageIndicator tabIndicator;
    private MyViewPager viewPager;
    /**
     * Posted once from onActivityCreated with a 5500 ms delay; the message content is ignored and
     * it only triggers MarketManager.get().sendMarketType().
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            MarketManager.get().sendMarketType();
        }
    };
    /**
     * Tab to select after a rebuild; set from the menu item with type "1" and id 1, or by the
     * tab-selection helpers.
     */
    private int currentIndex = 0;

    /**
     * Pages come from the current fragments array. Pages that scroll away are hidden instead of
     * detached, and the whole child set is removed before the tabs are rebuilt.
     */
    private class MarketPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements IntMapper {
        private final FragmentManager fragmentManager;

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager drop and
         * re-instantiate all pages; this is needed because updateTabs swaps in a new fragments
         * array.
         */
        public int getItemPosition(Object object) {
            return -2;
        }

        public int getCount() {
            if (MarketStockFragment.this.fragments == null) {
                return 0;
            }
            return MarketStockFragment.this.fragments.length;
        }

        public CharSequence getPageTitle(int position) {
            return MarketStockFragment.this.tabTitles[position];
        }

        /**
         * The superclass returns the fragment already registered under this position's tag, or
         * adds getItem's fragment. Because destroyItem only hides pages, a fragment that comes
         * back into range may still be hidden, so it is shown again here.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment e = (Fragment) super.instantiateItem(container, position);
            String tag = e.getTag();
            if (!(e == null || this.fragmentManager == null || !e.isHidden())) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.show(e);
                ft.commitAllowingStateLoss();
            }
            return e;
        }

        public Fragment getItem(int index) {
            return MarketStockFragment.this.fragments[index];
        }

        /**
         * Hiding keeps the child fragment and its views in the manager, so scrolling back does not
         * rebuild the page; the superclass's default handling runs only when there is no manager
         * or object.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (this.fragmentManager == null || object == null) {
                super.destroyItem(container, position, object);
                return;
            }
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            ft.hide((Fragment) object);
            ft.commitAllowingStateLoss();
        }

        /**
         * Gives the tab indicator a trailing icon: only the last position gets market_more, and
         * only if its title is not "指数". With the built-in titles {"综合", "沪深", "板块", "指数"},
         * position 3 returns 0; a server menu whose last tab is "全球" gets the icon there.
         */
        public int convert(int position) {
            if (MarketStockFragment.this.fragments == null || position != MarketStockFragment.this.fragments.length - 1) {
                return 0;
            }
            if (MarketStockFragment.this.tabTitles == null || !"指数".equals(MarketStockFragment.this.tabTitles[position])) {
                return R.drawable.market_more;
            }
            return 0;
        }

        /**
         * Removes every current child in one transaction and runs it at once. Otherwise the
         * superclass's tag lookup in instantiateItem would find the old fragment for a position
         * and keep showing it instead of the new array's entry.
         */
        public void clearFragments() {
            if (MarketStockFragment.this.fragments != null && this.fragmentManager != null) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                for (int i = 0; i < MarketStockFragment.this.fragments.length; i++) {
                    if (MarketStockFragment.this.fragments[i] != null) {
                        ScreenFragment screenFragment = MarketStockFragment.this.fragments[i];
                        ft.remove(MarketStockFragment.this.fragments[i]);
                    }
                }
                ft.commitAllowingStateLoss();
                this.fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * True only when the host is MainScreen and its bottom bar is on the market tab (0x10000000).
     */
    private boolean isMarketTabSelected() {
        if (getActivity() instanceof MainScreen) {
            MainScreen mainScreen = (MainScreen) getActivity();
            MainContainer mainContainer = mainScreen.getMainContainer();
            if (mainContainer != null && mainContainer.getSelectedTab() == 0x10000000) {
                return true;
            }
        }
        return false;
    }

    // 2457 opens the stock index tab, 2451..2456 select a tab by market type
    public void setSubFragmentIndex(int index) {
        // Does nothing before the tabs exist. Each market-type code sets plateOrHs, so that if a
        // later menu rebuild replaces the tabs, updateTabs selects the requested type again.
        if (this.viewPager != null && this.fragments != null) {
            if (2457 == index) {
                selectIndexTab();
            } else if (2456 == index) {
                this.plateOrHs = true;
                this.plateOrHsType = 0;
                selectTabByType(0);
            } else if (2455 == index) {
                this.plateOrHs = true;
                this.plateOrHsType = 1;
                selectTabByType(1);
            } else if (2454 == index) {
                this.plateOrHs = true;
                this.plateOrHsType = 2;
                selectTabByType(2);
            } else if (2453 == index) {
                this.plateOrHs = true;
                this.plateOrHsType = 3;
                selectTabByType(3);
            } else if (2452 == index) {
                this.plateOrHs = true;
                this.plateOrHsType = 4;
                selectTabByType(4);
            } else if (2451 == index) {
                this.plateOrHs = true;
                this.plateOrHsType = 5;
                selectTabByType(5);
            }
        }
    }

    /**
     * Selects the first tab, in array order, whose fragment class matches the type: 0
     * MarketHsFragment, 1 PlateMarketFragment, 2 HkStockFragment, 3 MarketIndexFragment, 4
     * ChuangYeFragment, 5 BondMainFragment. If no tab matches, plateOrHs stays set and the request
     * waits for the next updateTabs.
     */
    private void selectTabByType(int type) {
        if (type != -1 && this.viewPager != null && this.fragments != null && getActivity() != null) {
            for (int i = 0; i < this.fragments.length; i++) {
                if (this.fragments[i] != null) {
                    if (type == 0 && (this.fragments[i] instanceof MarketHsFragment)) {
                        this.currentIndex = i;
                        this.plateOrHs = false;
                        this.viewPager.setCurrentItem(this.currentIndex, false);
                        return;
                    } else if (type == 1 && (this.fragments[i] instanceof PlateMarketFragment)) {
                        this.currentIndex = i;
                        this.plateOrHs = false;
                        this.viewPager.setCurrentItem(this.currentIndex, false);
                        return;
                    } else if (type == 2 && (this.fragments[i] instanceof HkStockFragment)) {
                        this.currentIndex = i;
                        this.plateOrHs = false;
                        this.viewPager.setCurrentItem(this.currentIndex, false);
                        return;
                    } else if (type == 3 && (this.fragments[i] instanceof MarketIndexFragment)) {
                        this.currentIndex = i;
                        this.plateOrHs = false;
                        this.viewPager.setCurrentItem(this.currentIndex, false);
                        return;
                    } else if (type == 4 && (this.fragments[i] instanceof ChuangYeFragment)) {
                        this.currentIndex = i;
                        this.plateOrHs = false;
                        this.viewPager.setCurrentItem(this.currentIndex, false);
                        return;
                    } else if (type == 5 && (this.fragments[i] instanceof BondMainFragment)) {
                        this.currentIndex = i;
                        this.plateOrHs = false;
                        this.viewPager.setCurrentItem(this.currentIndex, false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Every child is told it is being hidden, not only the current one, since each may hold its
     * own refresh state.
     */
    public void beforeHidden() {
        super.beforeHidden();
        if (!(this.viewPager == null || this.fragments == null)) {
            for (int i = 0; i < this.fragments.length; i++) {
                if (this.fragments[i] != null) {
                    this.fragments[i].beforeHidden();
                }
            }
        }
        // Reports the same (3000, 2) router pair that onPause sends, the counterpart of the (3000,
        // 1) sent by show and onResume.
        DzhApplication.getInstance().notifyRouterPair(3000, 2);
    }

    public void changeDzhTypeFace(ScreenSize screenSize) {
        super.changeDzhTypeFace(screenSize);
        if (this.viewPager != null && this.fragments != null) {
            int index = this.viewPager.getCurrentItem();
            // Only the visible child gets the new font size, and only once it is attached to the
            // manager.
            if (index >= 0 && index < this.fragments.length && this.fragments[index].isAdded()) {
                this.fragments[index].changeDzhTypeFace(screenSize);
            }
        }
    }

    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // Assumes onCreateView has run, since tabIndicator is used without a null check. The
        // background is set only for BLACK and WHITE; other faces keep the current one.
        if (face != null && getActivity() != null) {
            this.tabIndicator.refreshTheme();
            switch (face) {
                case BLACK:
                    this.mLookFace = LookFace.BLACK;
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                        break;
                    }
                    break;
                case WHITE:
                    this.mLookFace = LookFace.WHITE;
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                        break;
                    }
                    break;
            }
            if (this.viewPager != null && this.fragments != null) {
                int index = this.viewPager.getCurrentItem();
                if (index >= 0 && index < this.fragments.length && this.fragments[index].isAdded()) {
                    this.fragments[index].changeLookFace(face);
                }
            }
        }
    }

    /**
     * Only the market menu request is handled here; responses to other requests registered on this
     * screen are ignored.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        if (getActivity() != null && request == this.menuRequest) {
            // The raw body is decoded with the platform default charset and parsed by Gson as a
            // MarketMenuVo.
            String content = new String(((RawResponse) response).getData());
            try {
                MarketMenuVo menuVo = new com.google.gson.Gson().fromJson(content, MarketMenuVo.class);
                if (menuVo != null) {
                    // Stamps the parsed menu with the local receive time before it is cached.
                    menuVo.time = System.currentTimeMillis();
                }
                // An error code other than "0", or a missing header, keeps the cached menu read in
                // loadMenuData, and updateTabs uses it if it is valid.
                if (menuVo == null || menuVo.header == null || !"0".equals(menuVo.header.error)) {
                    updateTabs(null, false, false);
                    return;
                }
                // The new menu goes both to ConfigManager and to the "MarketMenu" object store
                // that loadMenuData reads on the next start, and is then read back into menuVo.
                ConfigManager.getInstance().setMarketMenu(menuVo);
                DzhApplication.getInstance().getConfigManager().saveObject("MarketMenu", menuVo);
                this.menuVo = ConfigManager.getInstance().getMarketMenu();
                updateTabs(null, false, false);
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }

    /**
     * A timed-out menu request still rebuilds the tabs, so a valid cached menu replaces the
     * built-in tabs and any pending tab request is applied.
     */
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (this.menuRequest == request) {
            updateTabs(null, false, false);
        }
    }

    /**
     * Assumes the pager's current item indexes into fragments; no bounds check is made here.
     */
    public void onConnected() {
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            this.fragments[this.viewPager.getCurrentItem()].refresh();
        }
    }

    /**
     * Same fallback as a timeout: the cached menu, if valid, is applied.
     */
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        if (this.menuRequest == request) {
            updateTabs(null, false, false);
        }
    }

    /**
     * Runs after onCreateView, which sets viewPager and tabIndicator.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps fields such as fragments across configuration changes, so
        // the check below skips reloading the menu when the fragment is recreated.
        setRetainInstance(true);
        this.childFragmentManager = getChildFragmentManager();
        this.pagerAdapter = new MarketPagerAdapter(this.childFragmentManager);
        // The adapter must be set before tabIndicator.setViewPager, which reads the pager's
        // adapter to build the tabs.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabIndicator.setViewPagerScrollSmooth(false);
        this.tabIndicator.setViewPager(this.viewPager);
        if (this.fragments == null) {
            loadMenuData(savedInstanceState);
        }
        // 5500 is a delay in milliseconds before MarketManager.get().sendMarketType() runs through
        // the handler.
        this.handler.sendEmptyMessageDelayed(0, 5500);
    }

    /**
     * Reads the arguments that choose server-menu use and an initial tab by market type.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.ignoreServerMenu = arguments.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
            this.plateOrHs = arguments.getBoolean("plateOrHS", false);
            this.plateOrHsType = arguments.getInt("plateOrHSType", -1);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the MarketPageIndicator theme applied, so the tab indicator in the layout
        // takes its styling from that theme.
        this.rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator)).inflate(R.layout.market_stock_layout, container, false);
        this.viewPager = (MyViewPager) this.rootView.findViewById(R.id.market_pager);
        this.tabIndicator = (TabPageIndicator) this.rootView.findViewById(R.id.market_tab);
        // Five tabs are shown across the strip at once; with more tabs than that, the strip
        // scrolls.
        this.tabIndicator.setTabDisplayNumber(5);
        return this.rootView;
    }

    /**
     * The (3000, 2) pair is sent only when this screen was actually on display: visible to the
     * user, not hidden, and the host's bottom bar is on the market tab.
     */
    public void onPause() {
        super.onPause();
        NetworkManager.getInstance().removeConnectionListener(this);
        if (getUserVisibleHint() && (!isHidden()) && isMarketTabSelected()) {
            DzhApplication.getInstance().notifyRouterPair(3000, 2);
        }
    }

    /**
     * Adds the listener that onPause removes.
     */
    public void onResume() {
        super.onResume();
        NetworkManager.getInstance().addConnectionListener(this);
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            int position = this.viewPager.getCurrentItem();
            // Web-page tabs are left alone on resume; other tabs reload their data.
            if (this.fragments[position] != null && !(this.fragments[position] instanceof BaseWebFragment)) {
                this.fragments[position].refresh();
            }
        }
        if (getUserVisibleHint() && !(isHidden()) && isMarketTabSelected()) {
            DzhApplication.getInstance().notifyRouterPair(3000, 1);
        }
    }

    /**
     * Refreshes only the visible child, choosing the call by its class; the first match wins, so a
     * DelegateFragment gets refreshData and a MarketBaseScreen gets refreshScreen(false).
     */
    public void refresh() {
        super.refresh();
        if (this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
            int index = this.viewPager.getCurrentItem();
            if (index >= 0 && index < this.fragments.length) {
                ScreenFragment f = this.fragments[index];
                if (f instanceof DelegateFragment) {
                    ((DelegateFragment) f).refreshData();
                } else if (f instanceof MarketBaseScreen) {
                    ((MarketBaseScreen) f).refreshScreen(false);
                } else if (f instanceof ScreenFragment) {
                    f.refresh();
                }
            }
        }
    }

    /**
     * Shows only the current child; the others were told beforeHidden when another page was
     * selected.
     */
    public void show() {
        super.show();
        if (this.viewPager != null && this.fragments != null) {
            this.fragments[this.viewPager.getCurrentItem()].show();
        }
        DzhApplication.getInstance().notifyRouterPair(3000, 1);
    }

    /**
     * savedInstanceState is not used to pick the tabs; only the cache, the server menu and
     * ignoreServerMenu decide.
     */
    public void loadMenuData(Bundle savedInstanceState) {
        // Skips the cache and the request, and shows the built-in tabs only.
        if (this.ignoreServerMenu) {
            updateTabs(null, true, false);
            return;
        }
        // The cached menu from the last successful response, or whatever readObject gives when
        // nothing was stored; updateTabs checks it field by field before use.
        MarketMenuVo menuVo = DzhApplication.getInstance().getConfigManager().readObject("MarketMenu", new TypeToken<MarketMenuVo>() {
        });
        ConfigManager.getInstance().setMarketMenu(menuVo);
        this.menuVo = menuVo;
        this.menuRequest = new ParamRequest();
        this.menuRequest.setUrl(AppConfig.getMarketMenuUrl());
        registRequestListener(this.menuRequest);
        sendRequest(this.menuRequest);
        // isNeedCache true forces the built-in tabs for now, even with a valid cached menu;
        // isHasMarketRequest true keeps any pending tab request until the menu response or failure
        // calls updateTabs again.
        updateTabs(null, true, true);
    }

    /**
     * Rebuilds the tab set from scratch. isNeedCache forces the built-in tabs, and
     * isHasMarketRequest stops a pending market-type selection from running while the menu request
     * is still out.
     */
    private void updateTabs(Bundle savedInstanceState, boolean isNeedCache, boolean isHasMarketRequest) {
        // Nothing is touched once the child manager is destroyed or the activity is gone or
        // finishing, since the child transactions below would fail.
        if ((this.childFragmentManager == null || !this.childFragmentManager.isDestroyed()) && getActivity() != null && !getActivity().isFinishing()) {
            if (!(this.fragments == null || this.childFragmentManager == null || this.pagerAdapter == null)) {
                // Old children must be removed before the new array is built, because the
                // adapter's position tags would otherwise map to the previous fragments.
                this.pagerAdapter.clearFragments();
            }
            // Built-in tabs are used unless a valid server menu may be applied
            if (this.menuVo == null || this.menuVo.header == null || this.menuVo.data == null || !"0".equals(this.menuVo.header.error)
                    || this.menuVo.data.indexdb == null || isNeedCache || this.ignoreServerMenu) {
                this.tabTitles = new String[]{"综合", "沪深", "板块", "指数"};
                this.currentIndex = 0;
                this.fragments = new ScreenFragment[this.tabTitles.length];
                this.fragments[0] = new MarketHsFragment();
                this.fragments[1] = new HsMarketFragment();
                this.fragments[2] = new PlateMarketFragment();
                this.fragments[3] = new IndexMarketScreen();
            } else {
                // menuItems is the menu's own list, so the removal below changes the list held by
                // menuVo.
                this.menuItems = this.menuVo.data.indexdb;
                int id;
                // For this app flag, the first item named "新三板" is removed before the tabs are
                // built; any later duplicate is kept.
                if (AppConfig.getFlag() == 8623) {
                    int indexXsb = -1;
                    for (int i = 0; i < this.menuItems.size(); i++) {
                        if (this.menuItems.get(i).getName().equals("新三板")) {
                            indexXsb = i;
                            break;
                        }
                    }
                    if (indexXsb != -1) {
                        this.menuItems.remove(indexXsb);
                    }
                }
                int tabsLen = this.menuItems.size();
                this.tabTitles = new String[tabsLen];
                // The last item with type "1" and id 1 becomes the start tab. For items [A type
                // "1" id 2, B type "1" id 1, C], currentIndex becomes 1; with no such item,
                // currentIndex keeps its previous value.
                for (id = 0; id < tabsLen; id++) {
                    this.tabTitles[id] = this.menuItems.get(id).getName();
                    if ("1".equals(this.menuItems.get(id).getType()) && 1 == this.menuItems.get(id).getId()) {
                        this.currentIndex = id;
                    }
                }
                this.fragments = new ScreenFragment[this.tabTitles.length];
                // Each tab gets a fragment from MarketManager by its menu item; a null item still
                // gets a MarketListFragment, so no slot stays null.
                for (id = 0; id < this.fragments.length; id++) {
                    if (this.fragments[id] == null) {
                        if (this.menuItems == null || this.menuItems.size() <= 0 || id >= this.menuItems.size() || this.menuItems.get(id) == null) {
                            Functions.log("GUH", "Market Config Menu ERROR");
                            this.fragments[id] = MarketListFragment.newInstance((MenuItem) null);
                        } else {
                            this.fragments[id] = MarketManager.get().createFragmentByMarketType(this.menuItems.get(id));
                        }
                    }
                }
            }
            // The listeners are set again on each rebuild, so they always read the current
            // fragments and menuItems arrays.
            if (this.pagerAdapter != null) {
                this.tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                    public void onTabReselected(int position) {
                    }
                });
                this.tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    // Runs on each page change: it updates the badge, fires the action for the
                    // tab's class or menu item, then shows the new page and hides every other one.
                    public void onPageSelected(int position) {
                        MarketStockFragment.this.tabIndicator.setCurrentItem(position);
                        // The bounds check is needed because the built-in tabs can be shorter than
                        // menuItems.
                        if (!(MarketStockFragment.this.menuVo == null || MarketStockFragment.this.menuItems == null || MarketStockFragment.this.menuVo.header == null || position >= MarketStockFragment.this.menuItems.size())) {
                            // The badge key joins header.vs, the item's countid and its name; for
                            // vs "5", countid 1246 and name "沪深" it is "51246沪深".
                            String version = new StringBuilder(String.valueOf(MarketStockFragment.this.menuVo.header.vs)).append(MarketStockFragment.this.menuItems.get(position).getCountid()).append(MarketStockFragment.this.menuItems.get(position).getName()).toString();
                            // A "3" badge is cleared once its tab is visited, and the key is
                            // stored under flag 15 so the badge loop below does not show it again
                            // for this menu version.
                            if ("3".equals(MarketStockFragment.this.menuItems.get(position).getMenuflag())) {
                                FlagStore.getInstance().setFlag(15, version);
                                MarketStockFragment.this.tabIndicator.clearTabBadge(position);
                            }
                        }
                        // Known screen classes are checked in this fixed order; only a tab that
                        // matches none of them falls through to the menu item's own settings.
                        if (MarketStockFragment.this.fragments[position] instanceof HsMarketFragment) {
                            Functions.statisticsUserAction("", 1246);
                            DzhApplication.getInstance().notifyRouterStatus(4000);
                        } else if (MarketStockFragment.this.fragments[position] instanceof PlateMarketFragment) {
                            Functions.statisticsUserAction("", 1384);
                            DzhApplication.getInstance().notifyRouterStatus(4002);
                        } else {
                            ScreenFragment temp = MarketStockFragment.this.fragments[position];
                            if (MarketStockFragment.this.fragments[position] instanceof BaseWebFragment) {
                                Functions.statisticsUserAction("", 1249);
                            } else if (MarketStockFragment.this.fragments[position] instanceof IndexMarketScreen) {
                                Functions.statisticsUserAction("", 20000);
                                DzhApplication.getInstance().notifyRouterStatus(4003);
                            } else if (MarketStockFragment.this.fragments[position] instanceof UsStockFragment) {
                                Functions.statisticsUserAction("", 1248);
                            } else if (MarketStockFragment.this.fragments[position] instanceof HkStockFragment) {
                                Functions.statisticsUserAction("", 1247);
                                DzhApplication.getInstance().notifyRouterStatus(4004);
                            } else if (MarketStockFragment.this.fragments[position] instanceof MarketHsFragment) {
                                Functions.statisticsUserAction("", 1246);
                                DzhApplication.getInstance().notifyRouterStatus(4000);
                            } else if (!(MarketStockFragment.this.menuItems == null || position >= MarketStockFragment.this.menuItems.size() || MarketStockFragment.this.menuItems.get(position) == null)) {
                                MenuItem menuItem = MarketStockFragment.this.menuItems.get(position);
                                if ("3".equals(menuItem.getType())) {
                                    StockNavigator.openPage(MarketStockFragment.this.getActivity(), null, menuItem.getUrlPath(), null);
                                } else if ("2".equals(menuItem.getType())) {
                                    String urlPath = null;
                                    // The resource flag decides which URL to parse. With the flag
                                    // set and countid 20111, the specific path is tried first and
                                    // urlPath is used when it is null.
                                    if (!DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)) {
                                        urlPath = menuItem.getUrlPath();
                                    } else if (20111 == menuItem.getCountid()) {
                                        urlPath = menuItem.getUrlSpecificPath();
                                        if (urlPath == null) {
                                            urlPath = menuItem.getUrlPath();
                                        }
                                    } else {
                                        urlPath = menuItem.getUrlPath();
                                    }
                                    String[] params = StockNavigator.parseUrl(urlPath, "");
                                    if (params == null || params.length <= 0 || !"0".equals(params[0])) {
                                        MarketStockFragment.this.fragments[position].refresh();
                                    } else {
                                        StockNavigator.openPage(MarketStockFragment.this.getActivity(), null, menuItem.getUrlPath(), null);
                                    }
                                } else {
                                    MarketStockFragment.this.fragments[position].refresh();
                                }
                                // The item's countid is passed to statisticsUserAction and then
                                // picks the router status; countids not listed send no status.
                                Functions.statisticsUserAction("", menuItem.getCountid());
                                if (menuItem.getCountid() == 1246) {
                                    DzhApplication.getInstance().notifyRouterStatus(4001);
                                } else if (menuItem.getCountid() == 1384) {
                                    DzhApplication.getInstance().notifyRouterStatus(4002);
                                } else if (menuItem.getCountid() == 20219) {
                                    DzhApplication.getInstance().notifyRouterStatus(4006);
                                } else if (menuItem.getCountid() == 20110) {
                                    DzhApplication.getInstance().notifyRouterStatus(4007);
                                } else if (menuItem.getCountid() == 20111) {
                                    DzhApplication.getInstance().notifyRouterStatus(4005);
                                }
                            }
                        }
                        // Each child is told its state, so only the selected page is in the shown
                        // state after a switch.
                        for (int i = 0; i < MarketStockFragment.this.fragments.length; i++) {
                            if (i != position) {
                                MarketStockFragment.this.fragments[i].beforeHidden();
                            } else {
                                MarketStockFragment.this.fragments[i].show();
                            }
                        }
                    }

                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
            if (this.pagerAdapter != null) {
                // With POSITION_NONE from getItemPosition, this rebuilds every page from the new
                // fragments array.
                this.pagerAdapter.notifyDataSetChanged();
            }
            this.viewPager.requestLayout();
            this.viewPager.postInvalidate();
            if (this.tabIndicator != null) {
                // The indicator reads the new titles and icons from the adapter.
                this.tabIndicator.notifyDataSetChanged();
            }
            // The badges follow the menuflag of each item: "2" always gets badge type 2, and "3"
            // gets badge type 3 until the key stored by onPageSelected matches.
            if (!(this.menuItems == null || this.tabIndicator == null)) {
                for (int i = 0; i < this.menuItems.size(); i++) {
                    if ("2".equals(this.menuItems.get(i).getMenuflag())) {
                        this.tabIndicator.setTabBadge(i, 2);
                    } else if ("3".equals(this.menuItems.get(i).getMenuflag())) {
                        if (!FlagStore.isFlagSet(15, new StringBuilder(String.valueOf(this.menuVo.header.vs)).append(this.menuItems.get(i).getCountid()).append(this.menuItems.get(i).getName()).toString())) {
                            this.tabIndicator.setTabBadge(i, 3);
                        } else {
                            this.tabIndicator.clearTabBadge(i);
                        }
                    }
                }
            }
            // A currentIndex within range is applied without animation; the value 2457 instead
            // goes to the index tab, as in setSubFragmentIndex.
            if (this.currentIndex != this.viewPager.getCurrentItem()) {
                if (this.fragments != null && this.currentIndex >= 0 && this.currentIndex < this.fragments.length) {
                    this.viewPager.setCurrentItem(this.currentIndex, false);
                } else if (2457 == this.currentIndex) {
                    selectIndexTab();
                }
            }
            // A market-type request from the arguments or setSubFragmentIndex is applied only once
            // no menu response is still due, so a later rebuild does not undo it; plateOrHsType is
            // reset so it runs only once.
            if (this.plateOrHs && !isHasMarketRequest) {
                this.plateOrHs = false;
                selectTabByType(this.plateOrHsType);
                this.plateOrHsType = -1;
            }
        }
    }

    private void selectIndexTab() {
        if (this.viewPager != null && this.fragments != null && getActivity() != null) {
            int i;
            boolean flag = false;
            // The first IndexMarketScreen in array order wins, and currentIndex is kept in step so
            // a later rebuild restores the same tab.
            for (i = 0; i < this.fragments.length; i++) {
                if (this.fragments[i] != null && (this.fragments[i] instanceof IndexMarketScreen)) {
                    this.currentIndex = i;
                    this.viewPager.setCurrentItem(i, false);
                    flag = true;
                    break;
                }
            }
            // No index tab in the menu: open the stock index list as its own screen
            if (!flag) {
                Bundle args = new Bundle();
                args.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
                Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        }
    }
}
