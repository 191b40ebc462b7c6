/*
 * Exercises the stock chart screen against StubServers: each test passes consent, waits until
 * NetworkManager uses the quote server's port, opens the 行情 tab and taps a stock's row to reach
 * StockChartScreen. The tests then read the chart's StockVo and views to check the header fields,
 * five-level book, K-line cursor, bottom bar actions and the short-term event list with its
 * settings. setUp and tearDown clear the stored consent and dispatch values, and tearDown also
 * stops the servers and empties TradeManager's arguments, since those singletons outlive each
 * test. draw renders the whole window to a bitmap so a view that fails to draw fails the test.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.topView;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreen;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.ui.screen.stock.ShortThreadSettingActivity;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.MinShortThreadListView;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.StockChartDetailPopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.quote.StubServers;

/**
 * A stock row of the 行情 tab opens the chart; its header (price, detail fields, 盘口 panel), minute chart
 * with the five-level book, K-line and bottom bar show the data set's stock as the quote stand-in
 * answers 2939/2940/2942/2944.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockChartTest {
    /** The 成交额 group of the 沪深 rankings. */
    private static final int AMOUNT = 7;
    /**
     * Started in setUp and stopped in tearDown; openFromMarketTab waits until NetworkManager's
     * market port equals its quote server's port.
     */
    private StubServers servers;
    /**
     * The MainScreen reached through consent; openRow taps rows in its market list, so
     * openFromMarketTab must run first in each test.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        firstRun();
        servers = QuoteStartTest.startOnDispatchPort();
    }

    @After
    public void tearDown() {
        // The buy and sell taps leave the stock's arguments on the TradeManager singleton;
        // clearing them keeps them from reaching the next test.
        TradeManager.getInstance().setArguments(null);
        servers.stop();
        firstRun();
    }

    /**
     * Deleting these three values makes the next launch show consent again and drops any stored
     * dispatch address and JSON, so each test starts from the same state.
     */
    private static void firstRun() {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("dispatch_address");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
    }

    /** Consent, 行情, then the stock's row of the 成交额 ranking: the chart screen of that stock. */
    private StockChartScreen openFromMarketTab(String code) throws Exception {
        return openFromMarketTab(AMOUNT, code);
    }

    /**
     * group picks the list of the 行情 tab that holds the stock, while the wait below also needs the
     * 成交额 group filled.
     */
    private StockChartScreen openFromMarketTab(int group, String code) throws Exception {
        Activity activity = follow(launch());
        topView(activity).findViewById(R.id.check_ll).performClick();
        find(topView(activity), "同意").performClick();
        main = follow(activity);
        NetworkManager network = NetworkManager.getInstance();
        // The result of waitFor is asserted, so the test fails here if the app never moves to the
        // quote server's port or never marks it reachable.
        assertTrue(waitFor(() -> network.getMarketPort() == servers.quote.getPort() && network.isServerReachable()));
        main.findViewById(R.id.bottom_menu_button2).performClick();
        // The list counts as ready only when its adapter exists, the 债券 tab is shown, there are at
        // least eight groups so index 7 exists, and both the requested group and the 成交额 group
        // have rows.
        assertTrue(waitFor(() -> {
            ExpandableListView list = main.findViewById(R.id.market_expand_list);
            ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
            return adapter != null && MarketTabTest.hasMarketTab(main, "债券") && adapter.getGroupCount() > AMOUNT && adapter.getChildrenCount(group) > 0
                    && adapter.getChildrenCount(AMOUNT) > 0;
        }));
        return openRow(group, code);
    }

    /** Taps the stock's row in that group of the 行情 tab's lists: the chart screen of the stock. */
    private StockChartScreen openRow(int group, String code) throws Exception {
        ExpandableListView list = main.findViewById(R.id.market_expand_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int row = 0;
        // Scans rows from 0 until one's stock code matches; the code must be in the group, as the
        // loop has no other stop.
        while (!code.equals(((MarketStockVo) adapter.getChild(group, row)).getStockCode())) {
            row++;
        }
        // The row view is made by the adapter and its own click handler is run, rather than a
        // click on the list item.
        adapter.getChildView(group, row, false, null, list).performClick();
        Activity chart = follow(main);
        assertTrue(chart.getClass().getName(), chart instanceof StockChartScreen);
        return (StockChartScreen) chart;
    }

    /** Draws the screen as Android would: each joined view draws its part without failing. */
    private static void draw(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so a window not yet measured is
        // drawn on a 1x1 bitmap.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    private static StockChartContainer container(StockChartScreen screen) {
        return screen.getChartFragment().getChartContainer();
    }

    /** The pop-up shown last (a PopupWindow's own window). */
    private static View latestWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The last root name is taken as the most recently added window, which after a 更多 tap is
        // the menu's pop-up.
        return windows.getRootView(names[names.length - 1]);
    }

    /** Taps the 更多 menu item of that label. */
    private static void tapMoreItem(View bar, String label) throws Exception {
        bar.findViewById(R.id.btn_more).performClick();
        AdapterView<?> list = TradeUi.listWith(latestWindow(), label);
        assertNotNull(label, list);
        // Clicks the first adapter item equal to the label; if none matches, the method returns
        // without clicking.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void chartFromTheMarketTabShowsHeaderBookKLineAndBottomBar() throws Exception {
        StockChartScreen screen = openFromMarketTab("SH600000");
        StockChartContainer chart = container(screen);
        StockVo stock = chart.getDataModel();
        assertEquals("SH600000", stock.getCode());
        // Waits for all three replies the checks below read: the 2939 data, a non-zero latest
        // price and the minute data.
        assertTrue(waitFor(() -> stock.getmData2939() != null && stock.getZxj() != 0 && stock.getMinData() != null));
        // 2939: name, decimals, previous close, limit price; 2940: latest, high, low
        assertEquals("浦发银行", stock.getName());
        assertEquals(2, stock.getmDecimalLen());
        assertEquals(1032, stock.getCp());
        // Prices are whole numbers scaled by the decimal count: with 2 decimals this 1135 shows as
        // 11.35 under 涨停 below, and the latest 1045 stands for 10.45.
        assertEquals(1135, stock.getmData2939()[4]);
        assertEquals(1045, stock.getZxj());
        assertEquals(1048, stock.getmUp());
        assertEquals(1029, stock.getmDp());
        // the five-level book beside the minute chart: 卖1 above 买1
        MinChartDetailSwitchView book = chart.getMinChartContainer().getDetailSwitchView();
        assertTrue(book.getLevel(4)[0] > book.getLevel(5)[0]);
        // the bottom bar of an A share: buy, sell, self-stock, more; the index strip names 上证指数
        View bar = chart.getBottomWidget();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_sell).getVisibility());
        assertEquals("加自选", ((TextView) bar.findViewById(R.id.tab_text_zx)).getText().toString());
        assertTrue(waitFor(() -> "上证指数".equals(((TextView) bar.findViewById(R.id.tv_dp_name)).getText().toString())));
        // a tap on the header's 盘口 opens the detail fields: the limit prices first
        StockChartDetailPopView fields = screen.findViewById(R.id.stock_chart_detail_pop);
        screen.findViewById(R.id.stock_chart_details_view).performClick();
        assertEquals(View.VISIBLE, fields.getVisibility());
        assertEquals("涨停", fields.getLabels()[0]);
        assertEquals("11.35", fields.getValues()[0]);
        // 成交量 and 金额 (the amount comes in 万)
        assertEquals("成交量", fields.getLabels()[3]);
        assertEquals("523.00万", fields.getValues()[3]);
        assertEquals("金额", fields.getLabels()[4]);
        // The amount arrives in 万 and is shown in 亿: 54.60亿 is 546000万, since 1亿 is 10000万.
        assertEquals("54.60亿", fields.getValues()[4]);
        // Drawn while the detail pop-up is open, so the header, book and field views all draw once
        // with the data checked above.
        draw(screen);

        // 日K: the day bars of the data set
        screen.findViewById(R.id.chart_tab_day).performClick();
        assertTrue(waitFor(() -> stock.getKData() != null && stock.getKData().length > 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kline_container).getVisibility());
        // a long press on the K-line shows the cross cursor and the bar's detail above it
        View line = screen.findViewById(R.id.kline_view);
        assertTrue(waitFor(() -> line.getWidth() > 0));
        // The down event at x = 1 and half the height sets the touch point the long press then
        // uses; the checks below expect screen index 0 for that point.
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, line.getHeight() / 2f, 0));
        line.performLongClick();
        assertTrue(chart.getKChartContainer().isCursorShown());
        assertEquals(0, chart.getKChartContainer().getScreenIndex());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kline_detail).getVisibility());
        draw(screen);
        // A plain click hides the cursor, which resets the screen index to -1.
        line.performClick();
        assertEquals(-1, chart.getKChartContainer().getScreenIndex());
        // Finishing returns to main, whose list openRow taps next without a second launch.
        screen.finish();

        // a second stock of the list: 宁德时代, its minute chart and K-line
        StockChartScreen second = openRow(AMOUNT, "SZ300750");
        StockVo other = container(second).getDataModel();
        assertTrue(waitFor(() -> other.getZxj() != 0 && other.getMinData() != null));
        assertEquals("宁德时代", other.getName());
        assertTrue(container(second).getMinChartContainer().getDetailSwitchView().getLevel(5) != null);
        second.findViewById(R.id.stock_chart_details_view).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.stock_chart_detail_pop).getVisibility());
        // its shares (2939) and their worth at the latest price
        StockChartDetailPopView detail = second.findViewById(R.id.stock_chart_detail_pop);
        // Labels and values at indexes 5, 6 and 15 of the pop-up's arrays are joined with spaces
        // into one string to compare.
        assertEquals("流通股 42.30亿 总股本 44.04亿 总市值 1.05万亿", detail.getLabels()[5] + " " + detail.getValues()[5] + " "
                + detail.getLabels()[6] + " " + detail.getValues()[6] + " " + detail.getLabels()[15] + " " + detail.getValues()[15]);
        second.findViewById(R.id.chart_tab_week).performClick();
        assertTrue(waitFor(() -> other.getKData() != null && other.getKData().length > 0));
        second.finish();
    }

    @Test
    public void bottomBarAddsTheStockToSelfStocksAndOpensItsAlert() throws Exception {
        StockChartScreen screen = openFromMarketTab("SZ000001");
        StockVo stock = container(screen).getDataModel();
        assertEquals("SZ000001", stock.getCode());
        assertTrue(waitFor(() -> stock.getmData2939() != null));
        View bar = container(screen).getBottomWidget();
        // btn_zx toggles the self-stock state: the first tap adds the stock and turns the label to
        // 删自选, the second removes it and brings back 加自选, so the stock ends outside the self-stock
        // list.
        bar.findViewById(R.id.btn_zx).performClick();
        assertTrue(SelfSelectedStockManager.getInstance().isSelfStock("SZ000001"));
        assertEquals("删自选", ((TextView) bar.findViewById(R.id.tab_text_zx)).getText().toString());
        bar.findViewById(R.id.btn_zx).performClick();
        assertTrue(!SelfSelectedStockManager.getInstance().isSelfStock("SZ000001"));
        assertEquals("加自选", ((TextView) bar.findViewById(R.id.tab_text_zx)).getText().toString());

        // 更多 → 预警: the alert form of this stock
        tapMoreItem(bar, "预警");
        // getNextStartedActivity takes the intent the 预警 item started; its extras must carry the
        // stock code and a screenId of 8001.
        Intent alert = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageWarnScreen.class.getName(), alert.getComponent().getClassName());
        assertEquals("SZ000001", alert.getStringExtra("code"));
        assertEquals(8001, alert.getIntExtra("screenId", 0));
        screen.finish();
    }

    /** 更多 → 参数设置 opens the K-line indicator settings. */
    @Test
    public void bottomBarOpensTheKLineIndicatorSettings() throws Exception {
        StockChartScreen screen = openFromMarketTab("SZ300750");
        assertTrue(waitFor(() -> container(screen).getDataModel().getmData2939() != null));
        // The 参数设置 item starts an activity from the chart, so follow(screen) returns the settings
        // screen.
        tapMoreItem(container(screen).getBottomWidget(), "参数设置");
        Activity settings = follow(screen);
        assertTrue(settings.getClass().getName(), settings instanceof SettingKlineIndicator);
        screen.finish();
    }

    /** Logged out, 买入 and 卖出 open the trade login with the stock and the entrust tab to go to. */
    @Test
    public void bottomBarBuyAndSellOpenTheTradeLoginForTheStock() throws Exception {
        StockChartScreen screen = openFromMarketTab("SH600000");
        assertTrue(waitFor(() -> container(screen).getDataModel().getmData2939() != null));
        View bar = container(screen).getBottomWidget();
        // a tap on 卖1 of the book beside the minute chart: no order panel to fill, nothing opens
        View book = screen.findViewById(R.id.min_chart_detail_switch);
        assertTrue(waitFor(() -> book.getHeight() > 0 && container(screen).getDataModel().getMinFiveRange() != null));
        // Only an ACTION_UP is sent, at 45% of the book's height.
        book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, book.getHeight() * 0.45f, 0));
        // peekNextStartedActivity leaves the queue as it is, so the sell tap below still finds its
        // login intent first.
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null && !screen.isFinishing());
        bar.findViewById(R.id.btn_sell).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith("Login"));
        // The market prefix is dropped: SH600000 reaches the login as scode 600000, with type 1
        // for 卖出 and, after the buy tap, 0 for 买入.
        assertEquals("600000", TradeManager.getInstance().getArguments().getString("scode"));
        assertEquals(1, TradeManager.getInstance().getArguments().getInt("type"));
        bar.findViewById(R.id.btn_buy).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("Login"));
        assertEquals(0, TradeManager.getInstance().getArguments().getInt("type"));
        screen.finish();
    }

    /** The 上证指数 minute chart lists the short-term events (3205); 查看更多 opens their list. */
    @Test
    public void indexChartListsShortTermEventsAndOpensTheirList() throws Exception {
        // Group 0 is opened instead of 成交额, as the index row SH000001 is looked up there.
        StockChartScreen screen = openFromMarketTab(0, "SH000001");
        assertEquals("SH000001", container(screen).getDataModel().getCode());
        MinShortThreadListView events = screen.findViewById(R.id.min_short_thread_list);
        View area = screen.findViewById(R.id.min_short_thread_scroll);
        assertTrue(waitFor(() -> area.getVisibility() == View.VISIBLE));
        // The list's count includes header and footer views, so both are subtracted to count event
        // rows.
        int rows = events.getCount() - events.getHeaderViewsCount() - events.getFooterViewsCount();
        assertTrue(rows > 0);
        // each row a stock's event as the 3205 reply gives it, the newest first
        String previous = "99:99";
        boolean lifted = false;
        for (int i = 0; i < rows; i++) {
            ShortThreadVo row = (ShortThreadVo) events.getAdapter().getItem(events.getHeaderViewsCount() + i);
            assertTrue(row.code, row.code.matches("S[HZ]\\d{6}"));
            assertTrue(row.time + " " + row.vol, row.vol >= 0 && !"00:00".equals(row.time));
            assertTrue(row.time.compareTo(previous) <= 0);
            previous = row.time;
            // Records whether any row has type 16; the later check after 拉升指数 is turned off
            // expects no such row, so at least one must show here.
            lifted |= row.type == 16;
        }
        assertTrue(lifted);
        // a tap on the last row opens that row's stock
        int last = events.getHeaderViewsCount() + rows - 1;
        events.performItemClick(null, last, last);
        Activity opened = follow(screen);
        assertTrue(opened != screen);
        assertEquals(((ShortThreadVo) events.getAdapter().getItem(last)).code,
                container((StockChartScreen) opened).getDataModel().getCode());
        opened.finish();
        // the list's footer
        TextView more = (TextView) events.getAdapter().getView(events.getAdapter().getCount() - 1, null, events);
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        Activity list = follow(screen);
        assertTrue(list.getClass().getName(), list instanceof ShortThreadListActivity);

        // 设置: its title and 17 switches show; a tap on 拉升指数 turns it off and the screen stays
        list.findViewById(R.id.head_menu_set).performClick();
        Activity settings = follow(list);
        assertTrue(settings.getClass().getName(), settings instanceof ShortThreadSettingActivity);
        View root = settings.getWindow().getDecorView();
        assertNotNull(find(root, "短线精灵设置"));
        int[] switches = {R.id.setting_sw, R.id.dbmr_sw, R.id.dbmc_sw, R.id.ydmp_buy_sw, R.id.ydmp_sell_sw, R.id.hjfs_sw,
                R.id.jsxd_sw, R.id.jgch_sw, R.id.jgth_sw, R.id.jgch_chart_sw, R.id.jgth_chart_sw, R.id.fzdtb_sw,
                R.id.dkzdtb_sw, R.id.mdfd_buy_sw, R.id.mdfd_sell_sw, R.id.lszs_sw, R.id.dyzs_sw};
        for (int id : switches) {
            View view = settings.findViewById(id);
            // Each switch must be shown and laid out with a height, not merely present in the
            // layout.
            assertTrue(view.isShown() && view.getHeight() > 0);
        }
        View lszs = settings.findViewById(R.id.lszs_sw);
        // the user scrolls the switches down to it
        View scroll = lszs;
        // Walks up from the switch to its enclosing ScrollView; the switch must sit inside one.
        while (!(scroll instanceof ScrollView)) {
            scroll = (View) scroll.getParent();
        }
        // Scrolling to the top of the switch's row brings it into the window, which the y check
        // below confirms before the tap.
        scroll.scrollTo(0, ((View) lszs.getParent()).getTop());
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        lszs.getLocationInWindow(at);
        float x = at[0] + lszs.getWidth() / 2f;
        float y = at[1] + lszs.getHeight() / 2f;
        assertTrue(y < root.getHeight());
        // A down and an up sent through the decor view go through normal hit-testing, so the tap
        // lands on whatever is drawn at that point, as a finger's would.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(!settings.isFinishing());
        settings.finish();
        // The finally block turns 拉升指数 back on through ShortThreadSettings even when a check
        // fails, since the setting outlives this test.
        try {
            // reopened, 设置 shows it off; the index chart, opened again, lists no 拉升指数
            list.findViewById(R.id.head_menu_set).performClick();
            Activity again = follow(list);
            // getCreatedFromResId gives the resource the drawable was loaded from, so the switch
            // image is checked by its id.
            assertEquals(R.drawable.dzh_setting_switch_off,
                    shadowOf(((ImageView) again.findViewById(R.id.lszs_sw)).getDrawable()).getCreatedFromResId());
            again.finish();
            list.finish();
            screen.finish();
            // The earlier screens are finished first; openRow then taps group 0 of main, still
            // held from the first open, to load the index chart again.
            StockChartScreen chart = openRow(0, "SH000001");
            MinShortThreadListView shown = chart.findViewById(R.id.min_short_thread_list);
            // Waits for event rows, then every row between headers and footers must be of a type
            // other than 16.
            assertTrue(waitFor(() -> shown.getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() > 0));
            for (int i = shown.getHeaderViewsCount(); i < shown.getCount() - shown.getFooterViewsCount(); i++) {
                assertTrue(((ShortThreadVo) shown.getAdapter().getItem(i)).type != 16);
            }
            chart.finish();
        } finally {
            ShortThreadSettings.getInstance().setLszsEnabled(true);
        }
    }
}
