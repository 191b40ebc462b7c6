package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.OptionListNewActivity;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.screen.stock.SelfSelectedStockScreen;
import com.android.dazhihui.ui.screen.stock.SelfStockEditScreen;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreMinuteActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KChartLineWidgetView;
import com.android.dazhihui.ui.widget.OptionListView;
import com.android.dazhihui.ui.widget.StockMinuteWidget;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The home grid's 自选 opens the self-stock list; its header's search icon opens the stock
 * search, where a stock is added to or deleted from the self-stocks, and the list, back in front,
 * shows what is stored, each stock with its quote (2955). 行情 → 自选 (the served market menu's 自选 page,
 * SelfStockHomeFragment) shows the self stocks' quotes, sorted by its sort bar; the bar's 分时 opens every
 * self stock's minute chart (SelfStockMoreMinuteActivity), where SH510050 opens its option T-quote list
 * (OptionListNewActivity: expiries 3203, call/put pairs 3202).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockTest {
    /** Each is put first: the page reads 浦发, 工商, 平安, 宁德. */
    private static final String[] CODES = {"SZ300750", "SZ000001", "SH601398", "SH600000"};
    private static final String[] NAMES = {"宁德时代", "平安银行", "工商银行", "浦发银行"};
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        servers = QuoteStartTest.startOnDispatchPort();
    }

    @After
    public void tearDown() {
        for (String code : CODES) {
            SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
        }
        SelfSelectedStockManager.getInstance().removeSelfStockFromLocal("SH510050");
        servers.stop();
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
    }

    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The table row of a code, or null. */
    private static TableLayoutGroup.TableRow2 row(SelfSelectedStockScreen screen, String code) {
        for (TableLayoutGroup.TableRow2 row : ((TableLayoutGroup) screen.findViewById(R.id.table_tableLayout)).getDataModel()) {
            if (code.equals(row.extras[0])) {
                return row;
            }
        }
        return null;
    }

    /** Header search icon, the typed pinyin, then the icon of the first result; back to the list. */
    private static void searchAndTap(ActivityController<SelfSelectedStockScreen> list, int icon) throws Exception {
        ((DzhHeader) list.get().findViewById(R.id.tablelayout_title)).findViewWithTag(DzhHeader.TAG_RIGHT).performClick();
        list.pause().stop();
        Activity search = follow(list.get());
        assertTrue(search instanceof SearchStockScreen);
        ((EditText) search.findViewById(R.id.edit)).setText("WKA");
        ListView results = search.findViewById(R.id.searchstock_listview);
        assertTrue(waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        View item = results.getAdapter().getView(0, null, results);
        assertEquals(View.VISIBLE, item.findViewById(icon).getVisibility());
        item.findViewById(icon).performClick();
        search.finish();
        list.restart().start().resume();
    }

    @Test
    public void stocksAddedAndDeletedInTheSearchAreWhatTheListShows() throws Exception {
        MainScreen main = QuoteStartTest.agreeAndAwaitQuoteServer(servers.quote.getPort());
        GridView grid = (GridView) ((android.view.ViewGroup) main.findViewById(R.id.function_gridview_Layout)).getChildAt(0);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 5));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SelfSelectedStockScreen> list = Robolectric.buildActivity(SelfSelectedStockScreen.class, intent).setup();
        SelfSelectedStockScreen screen = list.get();

        searchAndTap(list, R.id.searchListAddIcon);
        assertEquals("添加自选股成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(SelfSelectedStockManager.getInstance().isSelfStock("SZ000002"));
        assertTrue(waitUntil(() -> row(screen, "SZ000002") != null && !"--".equals(row(screen, "SZ000002").data[1])));
        // 2955 type 107: name, latest price and previous close of the data set
        assertEquals("万科A", row(screen, "SZ000002").data[0]);
        assertEquals("8.58", row(screen, "SZ000002").data[1]);
        assertEquals("8.52", row(screen, "SZ000002").data[4]);

        searchAndTap(list, R.id.searchListDelIcon);
        assertEquals("删除自选股成功!", ShadowToast.getTextOfLatestToast());
        assertNull(row(screen, "SZ000002"));
        // another mode of the list asks again and still shows only what is stored
        screen.findViewById(R.id.mode_zjl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(row(screen, "SZ000002"));
        list.pause().stop().destroy();
    }

    private static String[] names(ListAdapter adapter) {
        String[] out = new String[adapter.getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((HomeViewAdapter.Row) adapter.getItem(i)).name;
        }
        return out;
    }

    /** The launcher, consent, 行情, then its 自选 tab with the quotes of the given count of self stocks. */
    private MainScreen openSelfStockTab(int count) throws Exception {
        MainScreen main = QuoteStartTest.agreeAndAwaitQuoteServer(servers.quote.getPort());
        main.findViewById(R.id.bottom_menu_button2).performClick();
        MarketTabTest.tapMarketTab(main, "自选");
        boolean shown = waitUntil(() -> {
            ListView list = main.findViewById(R.id.selfstock_list);
            return list != null && list.getAdapter().getCount() == count;
        });
        ListView list = main.findViewById(R.id.selfstock_list);
        assertTrue("page " + ((ViewPager) main.findViewById(R.id.market_pager)).getCurrentItem() + " of the 行情 tabs shown, "
                + (list == null ? "no self-stock list" : list.getAdapter().getCount() + " rows"), shown);
        return main;
    }

    @Test
    public void theMarketTabsSelfStockPageShowsTheQuotesSortsThemAndEditsTheList() throws Exception {
        for (int i = 0; i < CODES.length; i++) {
            SelfSelectedStockManager.getInstance().addSelfStock(CODES[i], NAMES[i]);
        }
        MainScreen main = openSelfStockTab(4);
        ListView list = main.findViewById(R.id.selfstock_list);
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
        TextView price = list.getAdapter().getView(0, null, list).findViewById(R.id.self_stock_price);
        assertEquals("10.45", price.getText().toString());

        // 涨幅: highest first, then lowest first, then back to the self-stock order
        main.findViewById(R.id.zf_sort).performClick();
        assertArrayEquals(new String[]{"浦发银行", "平安银行", "工商银行", "宁德时代"}, names(list.getAdapter()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cancel_sort).getVisibility());
        main.findViewById(R.id.zf_sort).performClick();
        assertArrayEquals(new String[]{"宁德时代", "工商银行", "平安银行", "浦发银行"}, names(list.getAdapter()));
        main.findViewById(R.id.zf_sort).performClick();
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
        // 成交额 ranks by amount; 换手, which the quotes do not carry, keeps the self-stock order
        main.findViewById(R.id.cje_sort).performClick();
        assertArrayEquals(new String[]{"宁德时代", "工商银行", "平安银行", "浦发银行"}, names(list.getAdapter()));
        main.findViewById(R.id.hs_sort).performClick();
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
        main.findViewById(R.id.cancel_sort).performClick();
        // 总市值, which the quotes do not carry either, is a sort too: it keeps the order and offers 取消
        main.findViewById(R.id.zsz_sort).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cancel_sort).getVisibility());
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
        main.findViewById(R.id.cancel_sort).performClick();

        // 编辑 deletes 工商银行; the page, asked again, drops it
        main.findViewById(R.id.edit_selfstock).performClick();
        Activity edit = follow(main);
        assertTrue(edit instanceof SelfStockEditScreen);
        ListView rows = edit.findViewById(R.id.selfstock_edit_list);
        assertEquals(4, rows.getAdapter().getCount());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.self_stock_delete).performClick();
        assertFalse(SelfSelectedStockManager.getInstance().isSelfStock("SH601398"));
        edit.finish();
        // a sort tap asks the quotes again
        main.findViewById(R.id.zf_sort).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));
        assertArrayEquals(new String[]{"浦发银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
    }

    @Test
    public void theSortBarsMinutesShowEverySelfStockAnd50EtfOpensItsOptionList() throws Exception {
        SelfSelectedStockManager.getInstance().addSelfStock("SH510050", "50ETF");
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        MainScreen main = openSelfStockTab(2);
        main.findViewById(R.id.layMoreMin).performClick();
        Activity more = follow(main);
        assertTrue(more instanceof SelfStockMoreMinuteActivity);
        GridView grid = more.findViewById(R.id.mgrid_view);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        StockMinuteWidget first = grid.getChildAt(0).findViewById(R.id.minute_widget);
        TextView price = first.findViewById(R.id.zxj_tv);
        // 2955 quote of the first self stock, 2942 its day's five minute points
        assertTrue(waitUntil(() -> "10.45".equals(price.getText().toString())));
        assertEquals("浦发银行", ((TextView) first.findViewById(R.id.name)).getText().toString());
        View minutes = first.findViewById(R.id.minute_price);
        assertTrue(waitUntil(() -> (Integer) ReflectionHelpers.getField(minutes, "length") == 5));
        assertEquals(1045, ((int[]) ReflectionHelpers.getField(minutes, "data"))[4]);
        // 日K: the data set's four day bars of SH600000, oldest first
        more.findViewById(R.id.tab_kline_day_layout).performClick();
        KChartLineWidgetView kline = first.findViewById(R.id.kline_view);
        assertTrue(waitUntil(() -> ReflectionHelpers.getField(kline, "klineData") != null));
        int[][] bars = ReflectionHelpers.getField(kline, "klineData");
        assertEquals(4, bars.length);
        assertEquals(20261210, bars[3][0]);
        assertEquals(1045, bars[3][4]);

        // SH510050 opens its options: the expiries and the first expiry's call/put pairs
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity options = follow(more);
        assertTrue(options instanceof OptionListNewActivity);
        OptionListView table = options.findViewById(R.id.option_list_table);
        assertTrue(waitUntil(() -> !table.getChList().isEmpty() && !table.getChList().get(0).isEmpty()));
        assertEquals(Arrays.asList(20261223, 20270127), table.getFaList());
        List<Stock3202Vo> pairs = table.getChList().get(0);
        assertEquals(2, pairs.size());
        assertEquals("50ETF购12月2600", pairs.get(0).name_buy);
        assertEquals("50ETF沽12月2700", pairs.get(1).name_sell);
        assertEquals(27000, pairs.get(1).xqj);
        assertEquals(915, pairs.get(1).zx_buy);
        assertEquals(88000, pairs.get(1).ccl_buy);
        // 买价, the table's first column: the call's best bid
        assertEquals(1687, pairs.get(0).buy_yj_buy);
        // the table lays the expiry's strikes out in its rows (2.6000: 26000 in the 3202 strike's 4 decimals)
        assertTrue(waitUntil(() -> StartApp.find(table, "2.6000") != null));
        // the later expiry loads when its group is opened
        assertEquals(0, table.getChList().get(1).size());
        ExpandableListView groups = table.getmListView();
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertTrue(waitUntil(() -> table.getChList().get(1).size() == 1));
        assertEquals("50ETF沽1月2700", table.getChList().get(1).get(0).name_sell);
        // the underlying's figures of 2939/2940 in its decimals: 2.783 against 2.751
        assertEquals("2.783", ((TextView) options.findViewById(R.id.current_price_view)).getText().toString());
        assertEquals("0.032", ((TextView) options.findViewById(R.id.raise_down_point_view)).getText().toString());
        assertEquals("+1.16%", ((TextView) options.findViewById(R.id.raise_down_percentage)).getText().toString());
        // the T-quote table starts within the window, with room for its rows
        int[] at = new int[2];
        table.getLocationInWindow(at);
        assertTrue(at[1] + table.getHeight() / 2 < options.getWindow().getDecorView().getHeight());
    }
}
