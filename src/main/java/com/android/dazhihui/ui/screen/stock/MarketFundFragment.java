/*
 * Hosts a tabbed fund market page: a ViewPager of child fragments with a tab indicator. The tab
 * list comes either from a menu configuration, cached or fetched over HTTP, or from a built-in set
 * of four tabs. loadMenu reads the cached MarketMenuVo and builds tabs at once. If the cache is
 * missing, not from the same day, or reports an error, it also sends a request whose response,
 * timeout or network error rebuilds the tabs through setupTabs. setupTabs replaces the shared
 * fragments and tabTitles arrays, which the pager adapter reads through pages() and titles().
 * Small static helper classes keep a reference back to this fragment and forward clicks, tab
 * reselection and page changes to it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.HsMarketFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.screen.stock.market.PlateMarketFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.FlagStore;
import com.android.dazhihui.R;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 基金页面
 */
public class MarketFundFragment extends BaseFragment implements ResponseListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener, NetworkManager.ConnectionListener {

    /**
     * setupTabs replaces this array on every rebuild that passes its host check. The adapter reads
     * it through titles(), so its length must match fragments.
     */
    String[] tabTitles = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};

    /**
     * Indexed the same as tabTitles and null until the first setupTabs. onActivityCreated uses
     * that null to decide whether to load the menu, so a retained instance keeps its pages.
     */
    BaseFragment[] fragments;
    TabPageIndicator tabIndicator;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private MarketFundPagerAdapter pagerAdapter;
    private MyViewPager viewPager;
    private View searchButton;
    private View.OnClickListener searchClickListener = new MarketFundSearchClickListener(this);

    /**
     * Kept so handleResponse, handleTimeout and netException can tell the menu request apart from
     * other requests by identity.
     */
    private HttpRequest request;
    private MarketMenuVo menuVo;
    /**
     * Besides valid pager positions this may hold 2457, which setupTabs and onPageEvent route to
     * openMarketIndex instead of a page.
     */
    private int currentIndex = 0;// 默认显示的页
    /**
     * A negative onPageEvent target lands here. It is set from the menu item of type "1" with id
     * 1, or to 0 for the built-in tabs.
     */
    private int defaultIndex = 0;// 默认首页,配置文件中读取

    List<MarketMenuVo.MenuItem> menuItems;

    private DzhHeader mainHeader;//主控制头部
    private DzhHeader externalHeader;//设置给其他窗体的控制头部

    /**
     * Read from the "BUNDLE_KEY_MARKET_IGNORE_SERVER" argument in onCreate. When true, loadMenu
     * skips the cache and the request entirely.
     */
    private boolean ignoreServerConfig = false; // 忽略运营上线的菜单配置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with the MarketPageIndicator theme styles only the views inflated
        // from this layout, leaving the activity theme untouched.
        LayoutInflater cloneInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
        View view = cloneInflater.inflate(R.layout.market_layout, container, false);

        mainHeader = (DzhHeader) view.findViewById(R.id.main_header);
        viewPager = (MyViewPager) view.findViewById(R.id.market_pager);
        searchButton = view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(searchClickListener);
        searchButton.setVisibility(View.VISIBLE);

        tabIndicator = (TabPageIndicator) view.findViewById(R.id.market_tab);
        tabIndicator.setTabDisplayNumber(5);

        mainHeader.setOnHeaderButtonClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bunlde = getArguments();
        if (bunlde != null) {
            ignoreServerConfig = bunlde.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeping the instance across configuration changes keeps the fragments array, which is
        // why loadMenu below runs only while fragments is still null.
        setRetainInstance(true);
        fragmentManager = getChildFragmentManager();

        mainHeader.setup(getActivity(), this);

        // The adapter holds this fragment and reads its arrays on each query, so replacing them
        // and then notifying is enough to change the pages.
        pagerAdapter = new MarketFundPagerAdapter(this, fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPagerScrollSmooth(false);
        tabIndicator.setViewPager(viewPager);
        if (fragments == null) {
            loadMenu(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    // 从服务器返回的菜单配置数据适配现有的tab菜单
    private void setupTabs(Bundle savedInstanceState, boolean force) {
        // Rebuilding tabs after the fragment manager reports true from isDestroyed(), or while the activity
        // is gone or finishing, is skipped so no fragment transaction runs on a dead host.
        if ((fragmentManager != null && fragmentManager.isDestroyed()) || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Removing the old child fragments first keeps the child manager from holding pages of the
        // previous menu when a new set is built.
        if (fragments != null && fragmentManager != null && pagerAdapter != null) {
            pagerAdapter.clear();
        }

        // The server menu is used only when its header error is "0", indexdb is present, the
        // caller does not force defaults and server config is not ignored. loadMenu forces
        // defaults while its request is pending, so the built-in tabs show until an answer
        // arrives.
        if (menuVo != null && menuVo.header != null && menuVo.data != null
                && "0".equals(menuVo.header.error)
                && menuVo.data.indexdb != null
                && !force && !ignoreServerConfig) {
            // 代码创建
            menuItems = menuVo.data.indexdb;
            int size = menuItems.size();
            tabTitles = new String[size];
            for (int i = 0; i < size; i++) {
                tabTitles[i] = menuItems.get(i).getName();
                // The last item of type "1" with id 1 becomes both current and default page; if
                // none matches, currentIndex keeps its earlier value. Example: types "0","1","1"
                // with ids 5,1,1 give currentIndex 2.
                if ("1".equals(menuItems.get(i).getType()) && 1 == menuItems.get(i).getId()) {
                    currentIndex = i;
                    defaultIndex = currentIndex;
                }
            }

            fragments = new BaseFragment[tabTitles.length];
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] == null) {
                    if (menuItems != null
                            && menuItems.size() > 0
                            && i < menuItems.size()
                            && menuItems.get(i) != null) {
                        MarketMenuVo.MenuItem currentItem = menuItems.get(i);
                        // MarketManager picks the fragment class to create from the menu item.
                        fragments[i] = MarketManager.get().createFragmentByMarketType(
                                currentItem);
                    } else {
                        // 错误
                        Functions.logError("MarketMenu","Market Config Menu ERROR");
                        // A null item still gets a list fragment, so no pager slot stays empty.
                        fragments[i] = MarketListFragment.newInstance((MarketMenuVo.MenuItem) null);
                    }
                }
            }
        } else {
            // 默认
            tabTitles = new String[]{"分级", "沪深", "板块", "指数"};
            // With the four built-in tabs, a currentIndex of 5 resets to 0, while 2457 is kept so
            // the index page can still be opened further down.
            if (currentIndex != 2457 && (currentIndex < 0 || currentIndex >= tabTitles.length)) {
                currentIndex = 0;
            }
            defaultIndex = 0;
            fragments = new BaseFragment[tabTitles.length];
            Bundle bundle = new Bundle();
            // The first built-in tab is a list page for the MarketVo that MarketManager returns
            // under the name "分级基金".
            bundle.putParcelable("market_vo", MarketManager.get().getMarketVo("分级基金"));
            fragments[0] = MarketListFragment.newInstance(bundle);
            fragments[1] = new HsMarketFragment();
            fragments[2] = new PlateMarketFragment();
            fragments[3] = new MarketIndexFragment();
        }

        // 最新要闻特殊处理
        if (externalHeader != null && fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null && fragments[i] instanceof NewsListFragment) {
                    ((NewsListFragment) fragments[i]).setHeader(externalHeader);
                } else if (fragments[i] != null && fragments[i] instanceof DzhHeader.ChildClickListener) {
                    ((DzhHeader.ChildClickListener) fragments[i]).getTitle(externalHeader);
                }
            }
        }


        if (pagerAdapter != null) {
            // Both listeners are replaced on every rebuild, and each keeps a reference to this
            // fragment.
            tabIndicator.setOnTabReselectedListener(new MarketFundTabReselectedListener(this));
            tabIndicator.setOnPageChangeListener(new MarketFundPageChangeListener(this));
        }
        // 通知指页面数据改变
        if (pagerAdapter != null) {
            // Notifying only after fragments and tabTitles were replaced lets the adapter see the
            // new page count and titles.
            pagerAdapter.notifyDataSetChanged();
        }
        //更新tab栏目
        viewPager.requestLayout();
        viewPager.postInvalidate();
        if (tabIndicator != null) {
            tabIndicator.notifyDataSetChanged();
        }
        // menuItems is set only by the server-menu branch. Menu flag "2" always shows badge 2,
        // while flag "3" shows badge 3 until FlagStore has the matching key set, after which the
        // badge is cleared.
        if (menuItems != null && tabIndicator != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                //设置Logo
                if ("2".equals(menuItems.get(i).getMenuflag())) {
                    tabIndicator.setTabBadge(i, 2);
                } else if ("3".equals(menuItems.get(i).getMenuflag())) {
                    // The key joins menuVo.header.vs, the item's count id and its name, so a
                    // change in any of them shows the badge again.
                    if (!FlagStore.isFlagSet(15, menuVo.header.vs + menuItems.get(i).getCountid() + menuItems.get(i).getName())) {
                        tabIndicator.setTabBadge(i, 3);
                    } else {
                        tabIndicator.clearTabBadge(i);
                    }
                }
            }
        }

        // 改变当前选中页
        if (currentIndex != viewPager.getCurrentItem() && fragments != null) {
            // The page changes only when currentIndex differs from the shown item. A valid index
            // jumps there without animation, and 2457 opens the index page instead.
            if (currentIndex >= 0 && currentIndex < fragments.length) {
                viewPager.setCurrentItem(currentIndex, false);
            } else if (2457 == currentIndex) {
                // 打开指数主页
                openMarketIndex();
            }
        }



    }

    /**
     * Jumps to the first MarketIndexFragment page and records its index. If the pager has no such
     * page, it starts MarketListScreenActivity with a MarketVo named "股指" and the -100 argument.
     */
    private void openMarketIndex() {
        if (viewPager == null || fragments == null || getActivity() == null) {
            return;
        }
        boolean exist = false;
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i] instanceof MarketIndexFragment) {
                currentIndex = i;
                exist = true;
                viewPager.setCurrentItem(currentIndex, false);
                break;
            }
        }
        if (!exist) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("market_vo", new MarketVo("股指", false, false,
                    -100));
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (getActivity() == null) {
            return;
        }
        // Identity comparison against the stored field: only the menu request is handled here.
        if (request == this.request) {// 菜单
            RawResponse binaryResponse = (RawResponse) response;
            // The response bytes are decoded with the platform default charset before Gson parses
            // them.
            String content = new String(binaryResponse.getData());
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                MarketMenuVo vo = gson.fromJson(content, MarketMenuVo.class);
                if (vo != null) {
                    // The fetch time is stamped on the parsed menu before it is stored, so the
                    // saved copy carries when it was fetched.
                    vo.time = System.currentTimeMillis();
                }
                if (vo != null && vo.header != null && "0".equals(vo.header.error)) {
                    // 设置menuVo
                    ConfigManager.getInstance().setMarketFundMenu(vo);
                    DzhApplication.getInstance().getConfigManager().saveObject("MarketFundMenu", vo);
                    menuVo = ConfigManager.getInstance().getMarketFundMenu();
                    setupTabs(null, false);
                } else {
                    // When the header is missing or reports an error, tabs are rebuilt from the
                    // menuVo set in loadMenu, which may be null and then yields the built-in tabs.
                    setupTabs(null, false);
                }
            } catch (Exception e) {
                // A parse failure is only logged, and the tabs stay as last built.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Rebuilding without force lets a cached server menu, even one from an earlier day,
        // replace the built-in tabs shown while waiting.
        if (this.request == request) {
            // 超时用缓存,暂时不支持动态更新菜单项
            setupTabs(null, false);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (this.request == request) {
            // 网络错误,暂时不支持动态更新菜单项
            setupTabs(null, false);
        }
    }


    /**
     * Builds the tabs synchronously from what is available now, and may also start a menu request
     * whose callbacks rebuild them later.
     */
    public void loadMenu(Bundle savedInstanceState) {
        if (ignoreServerConfig) {
            // 强制用本地配置
            setupTabs(null, true);
        } else {
            // 加载数据
            MarketMenuVo vo = DzhApplication.getInstance().getConfigManager().readObject("MarketFundMenu",
                    new MarketFundMenuType(this));
            // Setting the cached menu first lets other readers of ConfigManager see it before the
            // request returns.
            ConfigManager.getInstance().setMarketFundMenu(vo);// 先设置
            menuVo = vo;

            // 当前数据如果是当日拉取的,则不向服务器发新请求
            if (vo == null || !vo.isSameDay() || vo.header == null
                    || !"0".equals(vo.header.error)) {
                // 发送请求
                request = new HttpRequest();
                request.setUrl("http://config.example/wap/data/mobileconfig/navigation/navigat_jj_820.json");
                registRequestListener(request);
                sendRequest(request);
                // Forcing the built-in tabs here means a stale or failed cached menu is not shown
                // while the request is pending.
                setupTabs(null, true);
            } else {
                setupTabs(null, false);
            }
        }
    }

    @Override
    public void refresh() {
        if (isVisible() && viewPager != null && fragments != null) {
            int position = viewPager.getCurrentItem();
            // Only the page at the current pager position reloads, and only while this fragment is
            // visible.
            fragments[position].onLoadData();
        }
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        config.style = 272417;
        config.title = "行情通";
        config.rightImage = ctx.getResources().getDrawable(R.drawable.icon_refresh);
        config.background = ctx.getResources().getDrawable(R.drawable.decision_bg);
        // Header clicks are forwarded to OnChildClick through the small listener class below.
        config.listener = new MarketFundHeaderListener(this);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        if (viewPager == null || pagerAdapter == null || fragments == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position >= 0 && position < fragments.length) {
            BaseFragment frg = fragments[position];
            // Self-stock pages refresh through refreshData and market screens through
            // refreshScreen(false). Any other page gets its own onLoadData.
            if (frg instanceof SelfStockHomeFragment) {
                ((SelfStockHomeFragment) frg).refreshData();
            } else if (frg instanceof MarketBaseScreen) {
                ((MarketBaseScreen) frg).refreshScreen(false);
            } else if (frg instanceof BaseFragment) {
                frg.onLoadData();
            }
        }
    }

    // 设置header
    @Override
    public void getTitle(DzhHeader header) {
        // Only stored here: it reaches the child pages on the next setupTabs.
        this.externalHeader = header;
    }

    //处理header跳转 点击事件
    @Override
    public boolean OnChildClick(final View v) {
        // The view tag must be an Integer, or the cast fails. Only tag 3 acts, opening stock
        // search, yet every click is reported as handled.
        int id = (Integer) v.getTag();
        switch (id) {
            case 3:
                final Intent intentSearch = new Intent(getActivity(),
                        SearchStockScreen.class);
                startActivity(intentSearch);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed in onDestroyView, so onConnected can refresh the
        // shown page.
        NetworkManager.getInstance().addConnectionListener(this);
        if (isVisible()) {
            if (viewPager != null && fragments != null) {
                // 轮询
                int currentPositon = viewPager.getCurrentItem();
                // Browser pages are left out of this reload; other pages reload on resume.
                if (fragments[currentPositon] != null
                        && !(fragments[currentPositon] instanceof BrowserFragment)) {
                    fragments[currentPositon].onLoadData();
                }
            }
        }
    }

    // 切换到指定页
    @Override
    public void onPageEvent(int targetPageIndex) {
        if (viewPager != null && fragments != null) {
            // Example: target -1 goes to defaultIndex, 2457 opens the index page, and a target
            // past the last page is ignored. Before the pager and pages exist, the target is only
            // stored, and the next setupTabs applies it.
            if (2457 == targetPageIndex) {
                // 打开指数主页
                openMarketIndex();
            } else if (targetPageIndex >= 0 && targetPageIndex < fragments.length) {
                currentIndex = targetPageIndex;
                viewPager.setCurrentItem(currentIndex, false);
            } else if (targetPageIndex < 0) {
                currentIndex = defaultIndex;
                viewPager.setCurrentItem(currentIndex, false);
            }
        } else {
            currentIndex = targetPageIndex;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkManager.getInstance().removeConnectionListener(this);
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        if (viewPager != null && fragments != null) {
            // Every existing child page stops its requests, not just the shown one.
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null) {
                    fragments[i].stopRequests();
                }
            }
        }
    }

    @Override
    public void resumeAutoRequest() {
        super.resumeAutoRequest();
        // 轮询
        if (viewPager != null && fragments != null) {
            int currentPositon = viewPager.getCurrentItem();
            // Only the page on screen resumes automatic requests.
            fragments[currentPositon].resumeAutoRequest();
        }
    }

    private Handler handler = new MarketFundHandler(this);

    /** 连上行情服务器：显示着时刷新当前页。 */
    @Override
    public void onConnected() {
        if (isVisible() && viewPager != null && fragments != null) {
            // A reconnect to the quote server refreshes only the page on screen, and only while
            // visible.
            fragments[viewPager.getCurrentItem()].refresh();
        }
    }

    /** 基金页的页面与标题，同行情页的。 */
    static class MarketFundPagerAdapter extends MarketHomeFragment.MarketPagerAdapter {
        private final MarketFundFragment fund;

        MarketFundPagerAdapter(MarketFundFragment fund, androidx.fragment.app.FragmentManager manager) {
            // The base adapter gets null as its first argument. It reads pages and titles through
            // the overrides below instead.
            super(null, manager);
            this.fund = fund;
        }

        @Override
        BaseFragment[] pages() {
            return fund.fragments;
        }

        @Override
        String[] titles() {
            return fund.tabTitles;
        }

        public void clear() {
            // Called from setupTabs before the pages are rebuilt.
            removeAllFragments();
        }
    }

    static class MarketFundSearchClickListener implements View.OnClickListener {
        private final MarketFundFragment fund;

        MarketFundSearchClickListener(MarketFundFragment fund) {
            this.fund = fund;
        }

        @Override
        public void onClick(View v) {
            fund.startActivity(new Intent(fund.getActivity(), SearchStockScreen.class));
        }
    }

    /** 再点当前页签：刷新那一页。 */
    static class MarketFundTabReselectedListener implements TabPageIndicator.OnTabReselectedListener {
        private final MarketFundFragment fund;

        MarketFundTabReselectedListener(MarketFundFragment fund) {
            this.fund = fund;
        }

        @Override
        public void onTabReselected(int position) {
            // The position is checked against the array length and for a null page before the
            // refresh.
            if (fund.fragments != null && position < fund.fragments.length && fund.fragments[position] != null) {
                fund.fragments[position].refresh();
            }
        }
    }

    static class MarketFundPageChangeListener implements ViewPager.OnPageChangeListener {
        private final MarketFundFragment fund;

        MarketFundPageChangeListener(MarketFundFragment fund) {
            this.fund = fund;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeping currentIndex in step with swipes lets a later setupTabs restore the same
            // page. The shared selectPage updates the tab state from the menu items.
            fund.currentIndex = position;
            MarketHomeFragment.selectPage(fund.tabIndicator, fund.fragments, fund.menuItems, fund.menuVo, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** 标题栏的点击交给基金页。 */
    static class MarketFundHeaderListener implements DzhHeader.TitleListener {
        private final MarketFundFragment fund;

        MarketFundHeaderListener(MarketFundFragment fund) {
            this.fund = fund;
        }

        @Override
        public boolean OnChildClick(View v) {
            return fund.OnChildClick(v);
        }
    }

    static class MarketFundHandler extends Handler {
        MarketFundHandler(MarketFundFragment fund) {
        }
    }

    /**
     * Subclassing TypeToken captures MarketMenuVo as the type that readObject receives in
     * loadMenu. The constructor argument is not used.
     */
    static class MarketFundMenuType extends TypeToken<MarketMenuVo> {
        MarketFundMenuType(MarketFundFragment fund) {
        }
    }
}
