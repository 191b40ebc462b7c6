package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.topView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.MarketMainFragment;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondBuyBackAdapter;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondCashAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The 行情 tab of MainScreen is MarketMainFragment; its stock page opens on the 沪深 rankings,
 * whose groups list the data set's stocks as the quote server ranks them (stubs.quote.QuoteServer
 * 2990/2955), and a group's “更多” opens the whole list in the asked order. The page's tabs are the
 * market menu the HTTP stand-in serves (config/market/8600_37.json); its 债券 tab is the bond market.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
    /** Display groups of the 沪深 rankings: 0 指数, 1 涨幅榜, 2 跌幅榜, 3 5分钟涨跌幅, …, 7 成交额. */
    private static final int INDEX = 0;
    private static final int RISE = 1;
    private static final int FALL = 2;
    private static final int FIVE_MINUTES = 3;
    private static final int TURNOVER = 5;
    private static final int AMOUNT = 7;
    private static final int LIMIT_UP = 8;
    /** The data set's A-shares by change rate, highest first (10 asked), and by amount. */
    private static final String[] RISE_ORDER = {"浦发银行", "万科A", "中芯国际", "五粮液", "金山办公", "比亚迪", "平安银行",
            "东方财富", "海康威视", "工商银行"};
    private static final String[] AMOUNT_ORDER = {"宁德时代", "工商银行", "平安银行", "浦发银行", "东方财富", "五粮液", "比亚迪",
            "中芯国际", "万科A", "海康威视"};
    /** By the change over their last five minute bars (key 25), and by volume / tradable shares (key 21). */
    private static final String[] FIVE_MINUTE_ORDER = {"浦发银行", "万科A", "中芯国际", "比亚迪", "金山办公", "五粮液", "东方财富",
            "海康威视", "平安银行", "工商银行"};
    private static final String[] TURNOVER_ORDER = {"平安银行", "宁德时代", "浦发银行", "工商银行", "万科A", "中芯国际", "东方财富",
            "金山办公", "比亚迪", "海康威视"};
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        firstRun();
        servers = QuoteStartTest.startOnDispatchPort();
    }

    @After
    public void tearDown() {
        servers.stop();
        firstRun();
    }

    private static void firstRun() {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("dispatch_address");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
    }

    static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static String[] names(ExpandableListAdapter adapter, int group) {
        String[] names = new String[adapter.getChildrenCount(group)];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((MarketStockVo) adapter.getChild(group, i)).getStockName();
        }
        return names;
    }

    /** The value column of a group's first row. */
    private static String value(ExpandableListAdapter adapter, ExpandableListView list, int group) {
        return ((android.widget.TextView) adapter.getChildView(group, 0, false, null, list)
                .findViewById(R.id.stock_value)).getText().toString();
    }

    /** Consent, the quote server the dispatch names, then the 行情 tab with its rankings loaded. */
    private ExpandableListView openMarketTab() throws Exception {
        Activity activity = follow(launch());
        View dialog = topView(activity);
        dialog.findViewById(R.id.check_ll).performClick();
        find(dialog, "同意").performClick();
        Activity main = follow(activity);
        NetworkManager network = NetworkManager.getInstance();
        assertTrue(waitUntil(() -> network.getMarketPort() == servers.quote.getPort() && network.isServerReachable()));

        main.findViewById(R.id.bottom_menu_button2).performClick();
        assertEquals(0x10000000, ((MainScreen) main).getMainContainer().getSelectedTab());
        assertTrue(((MainScreen) main).getMainContainer().getCurrentFragment() instanceof MarketMainFragment);
        // looked up afresh each time, once the served menu (its 债券 tab) has rebuilt the page's tabs
        assertTrue(waitUntil(() -> {
            if (!hasMarketTab(main, "债券")) {
                return false;
            }
            ExpandableListView list = main.findViewById(R.id.market_expand_list);
            ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
            return adapter != null && adapter.getChildrenCount(INDEX) == 2 && adapter.getChildrenCount(AMOUNT) == 10
                    && adapter.getChildrenCount(FIVE_MINUTES) == 10 && adapter.getChildrenCount(FALL) == 10;
        }));
        return main.findViewById(R.id.market_expand_list);
    }

    /** The expandable list under view whose first group is that title, or null. */
    private static ExpandableListView listOf(View view, String group) {
        if (view instanceof ExpandableListView) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            return adapter != null && adapter.getGroupCount() > 0 && group.equals(adapter.getGroup(0)) ? (ExpandableListView) view : null;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = listOf(((android.view.ViewGroup) view).getChildAt(i), group);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the stock page's tab strip holds that tab, so the served menu has rebuilt the page. */
    static boolean hasMarketTab(Activity main, String title) {
        return main.findViewById(R.id.market_tab) != null && find(main.findViewById(R.id.market_tab), title) != null;
    }

    /** Taps a tab of the stock page's tab strip once the served menu has put it there. */
    static void tapMarketTab(Activity main, String title) throws Exception {
        assertTrue(waitUntil(() -> hasMarketTab(main, title)));
        View tab = find(main.findViewById(R.id.market_tab), title);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void marketTabShowsTheIndexesAndRankingsOfTheDataSet() throws Exception {
        ExpandableListView list = openMarketTab();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("指数", adapter.getGroup(INDEX));
        // a first run's black look: the rows' light names on the dark list
        assertEquals(0xff1a1c23, ((android.graphics.drawable.ColorDrawable) list.getBackground()).getColor());
        // the asked index codes the data set holds (SZ399006 is not in it)
        assertArrayEquals(new String[]{"上证指数", "深证成指"}, names(adapter, INDEX));
        // an index row shows its change rate (3166.88 against 3150.22)
        assertEquals("+0.53%", value(adapter, list, INDEX));
        assertEquals("成交额", adapter.getGroup(AMOUNT));
        assertArrayEquals(AMOUNT_ORDER, names(adapter, AMOUNT));
        // key 3 ranks by amount, key 1 by change rate: 浦发 +1.26%, 万科 +0.70%, …, 宁德 -1.00%;
        // the two change rankings are told apart by the rows they ask for (10 rising, 11 falling)
        assertArrayEquals(RISE_ORDER, names(adapter, RISE));
        assertEquals("5分钟涨跌幅", adapter.getGroup(FIVE_MINUTES));
        assertArrayEquals(FIVE_MINUTE_ORDER, names(adapter, FIVE_MINUTES));
        // 浦发 10.45 against its open 10.35 five bars back; 平安 7.6 million lots of 100 shares of 19,406 million tradable
        assertEquals("+0.96%", value(adapter, list, FIVE_MINUTES));
        assertEquals("换手率", adapter.getGroup(TURNOVER));
        assertArrayEquals(TURNOVER_ORDER, names(adapter, TURNOVER));
        assertEquals("3.91%", value(adapter, list, TURNOVER));
        assertEquals("宁德时代", names(adapter, FALL)[0]);
        assertEquals("万科A", names(adapter, FALL)[9]);
        // 触及涨停 (2955 kind 57): no stock of the data set reached its limit-up price today
        assertEquals(0, adapter.getChildrenCount(LIMIT_UP));

        // the header's left button opens the drawer, as the page's own header handler says
        Activity main = (Activity) list.getContext();
        View page = ((MainScreen) main).getMainContainer().getCurrentFragment().getView();
        ((DzhHeader) page.findViewById(R.id.main_header)).findViewWithTag(DzhHeader.TAG_BACK).performClick();
        assertFalse(main.isFinishing());
        assertEquals(0, ((SlideableFrame) main.findViewById(R.id.slideable_frame)).getCurrentItem());
    }

    @Test
    public void thePlateTabShowsThePlatesOfTheDataSetAndTheirChanges() throws Exception {
        Activity main = (Activity) openMarketTab().getContext();
        View tab = find(main.getWindow().getDecorView(), "板块");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // the plate page (PlateScreen) ranks the plates (2990 105), each quoted from its stocks: 房地产 leads, its leader 万科A
        View page = ((MainScreen) main).getMainContainer().getCurrentFragment().getView();
        assertTrue(waitUntil(() -> find(page, "房地产") != null));
        View tile = (View) find(page, "房地产").getParent().getParent();
        assertEquals("+0.70%", ((android.widget.TextView) tile.findViewById(R.id.plate_value1)).getText().toString());
        assertEquals("万科A", ((android.widget.TextView) tile.findViewById(R.id.stock_name1)).getText().toString());
        // 查看全部: the whole list of the plates (2955 105), not of the stocks
        main.findViewById(R.id.show_all).performClick();
        Activity more = follow(main);
        assertTrue(more instanceof MarketListScreenActivity);
        ListAdapter rows = ((ListView) more.findViewById(R.id.market_list)).getAdapter();
        assertTrue(waitUntil(() -> rows.getCount() == 34));
        assertEquals("房地产", ((MarketStockVo) rows.getItem(0)).getStockName());
    }

    @Test
    public void moreOnTheFallRankingOpensTheWholeListLowestFirst() throws Exception {
        ExpandableListView list = openMarketTab();
        Activity main = (Activity) list.getContext();
        list.getExpandableListAdapter().getGroupView(FALL, true, null, list).findViewById(R.id.group_more).performClick();
        Activity more = follow(main);
        assertTrue(more instanceof MarketListScreenActivity);
        ListAdapter rows = ((ListView) more.findViewById(R.id.market_list)).getAdapter();
        assertTrue(waitUntil(() -> rows.getCount() == 11));
        assertEquals("宁德时代", ((MarketStockVo) rows.getItem(0)).getStockName());
        assertEquals("浦发银行", ((MarketStockVo) rows.getItem(10)).getStockName());
    }

    @Test
    public void aRowOfTheRankingsOpensItsChartWithPricesMinutesAndKLineBars() throws Exception {
        ExpandableListView list = openMarketTab();
        Activity main = (Activity) list.getContext();
        // 宁德时代 leads 成交额; the 行情 tab has sent its auto-refresh several times meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        list.getExpandableListAdapter().getChildView(AMOUNT, 0, false, null, list).performClick();
        Activity chart = follow(main);
        assertTrue(chart instanceof StockChartScreen);
        StockVo stock = ((StockChartScreen) chart).getChartFragment().getStockVo();
        assertTrue(waitUntil(() -> stock.getmData2939() != null && stock.getZxj() != 0
                && stock.getMinData() != null && stock.getMinLength() > 0));
        assertEquals("宁德时代", stock.getName());
        assertEquals(23880, stock.getZxj());
        chart.findViewById(R.id.chart_tab_day).performClick();
        assertTrue(waitUntil(() -> stock.getKData() != null && stock.getKData().length == 2));
        assertEquals(24120, stock.getKData()[0][4]);
    }

    /** The board tabs rank their own boards' stocks: 港股 the HK stocks (2955 40), 科创板 and 创业板 their risers first (2990). */
    @Test
    public void theBoardTabsListTheirBoardsStocks() throws Exception {
        Activity main = (Activity) openMarketTab().getContext();
        View pager = main.findViewById(R.id.market_pager);
        tapMarketTab(main, "港股");
        assertTrue(waitUntil(() -> find(pager, "腾讯控股") != null));
        tapMarketTab(main, "科创板");
        assertTrue(waitUntil(() -> find(pager, "大全能源") != null));
        tapMarketTab(main, "创业板");
        assertTrue(waitUntil(() -> find(pager, "三环集团") != null));
    }

    /**
     * The 指数 tab's groups (2955 107 with each group's codes) list the data set's index futures, its Asian, US and
     * European indexes, exchange rates, the dollar index and gold; an exchange rate's row opens its chart with a price.
     */
    @Test
    public void theIndexTabListsEachGroupsIndexes() throws Exception {
        Activity main = (Activity) openMarketTab().getContext();
        View pager = main.findViewById(R.id.market_pager);
        tapMarketTab(main, "指数");
        assertTrue(waitUntil(() -> listOf(pager, "A股指数") != null));
        ExpandableListAdapter groups = listOf(pager, "A股指数").getExpandableListAdapter();
        assertTrue(waitUntil(() -> groups.getChildrenCount(1) + groups.getChildrenCount(2) + groups.getChildrenCount(3)
                + groups.getChildrenCount(4) == 12));
        assertEquals("股指期货", groups.getGroup(1));
        assertArrayEquals(new String[]{"IF当月连续", "IC当月连续", "IH当月连续"}, names(groups, 1));
        assertArrayEquals(new String[]{"恒生指数", "日经225", "富时中国A50"}, names(groups, 2));
        assertArrayEquals(new String[]{"标普500", "道琼斯", "纳斯达克"}, names(groups, 3));
        assertEquals("欧洲市场", groups.getGroup(4));
        assertArrayEquals(new String[]{"英国富时100", "德国DAX", "法国CAC40"}, names(groups, 4));
        assertTrue(waitUntil(() -> groups.getChildrenCount(5) == 6 && groups.getChildrenCount(6) == 2));
        assertEquals("外汇", groups.getGroup(5));
        assertArrayEquals(new String[]{"美元人民币中间价", "港币人民币中间价", "欧元美元", "英镑美元", "美元日元", "美元港币"},
                names(groups, 5));
        assertArrayEquals(new String[]{"美元指数", "现货黄金"}, names(groups, 6));

        ExpandableListView list = listOf(pager, "A股指数");
        groups.getChildView(5, 2, false, null, list).performClick();
        Activity chart = follow(main);
        assertTrue(chart instanceof StockChartScreen);
        StockVo stock = ((StockChartScreen) chart).getChartFragment().getStockVo();
        assertTrue(waitUntil(() -> stock.getmData2939() != null && stock.getZxj() != 0));
        assertEquals("欧元美元", stock.getName());
        assertEquals(10512, stock.getZxj());
    }

    /**
     * 债券 lists the data set's bonds with their prices (3359), each list of its kind in the bundled
     * marketConfig.json (质押回购 list type 14, 债券现券 1) under its title, a cash bond with its coupon, term
     * left and balance, a repo with its days and the day its money is back; a bond row opens the bond's chart.
     */
    @Test
    public void theBondTabListsTheBondsAndARowOpensTheBondChart() throws Exception {
        Activity main = (Activity) openMarketTab().getContext();
        tapMarketTab(main, "债券");
        assertTrue(waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.rv_bond_cash);
            RecyclerView repos = main.findViewById(R.id.rv_buy_back);
            return list != null && ((BondCashAdapter) list.getAdapter()).getData().size() == 1
                    && ((BondBuyBackAdapter) repos.getAdapter()).getData().size() == 2;
        }));
        List<BondDetailItem> repos = ((BondBuyBackAdapter) ((RecyclerView) main.findViewById(R.id.rv_buy_back)).getAdapter()).getData();
        assertEquals("SH204001", repos.get(0).code);
        assertEquals(1720, repos.get(0).latestPrice);
        assertTrue(find(main.findViewById(R.id.bond_cash_header), "债券现券") != null);
        RecyclerView list = main.findViewById(R.id.rv_bond_cash);
        assertEquals("16国债19", ((BondCashAdapter) list.getAdapter()).getData().get(0).name);

        shadowOf(Looper.getMainLooper()).idle();
        View repo = ((RecyclerView) main.findViewById(R.id.rv_buy_back)).getChildAt(0);
        assertTrue(text(repo, R.id.tv_count).matches("[1-4]天"));
        assertTrue(text(repo, R.id.tv_date).matches("\\d\\d-\\d\\d"));
        assertTrue(text(repo, R.id.tv_yield).matches("\\d\\.\\d{4}"));
        View row = list.getChildAt(0);
        assertTrue(row != null);
        // 3.27%, matures 2046-10-24, 400亿 outstanding
        assertEquals("3.27%", text(row, R.id.tv_inst));
        assertTrue(text(row, R.id.tv_deadline).matches("\\d+\\.\\d\\d年"));
        assertEquals("400.00亿", text(row, R.id.tv_usable_money));
        // the tap on 16国债19's row
        row.performClick();
        Activity chart = follow(main);
        assertTrue(chart instanceof StockChartScreen);
        StockVo stock = ((StockChartScreen) chart).getChartFragment().getStockVo();
        assertEquals("16国债19", stock.getName());
        StockChartContainer container = ((StockChartScreen) chart).getChartFragment().getChartContainer();
        // a bond: the bond's deal chart in place of the minute chart, once 2939 says what the code is
        assertTrue(waitUntil(() -> container.getSwitchType() == StockChartContainer.ChartTab.BOND_DEAL));
        assertEquals(View.VISIBLE, container.getBondContainer().getVisibility());
    }
}
