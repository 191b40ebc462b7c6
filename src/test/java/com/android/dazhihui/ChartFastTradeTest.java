package com.android.dazhihui;

import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * From the chart: with a trade login, the chart's bottom bar 买入 opens its order panel for the
 * stock (11102 names the market and shareholder account), and 委托 → confirm sends the buy (11116)
 * to the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFastTradeTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = QuoteStartTest.startOnDispatchPort();
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("dispatch_address");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
        servers.stop();
    }

    @Test
    public void bottomBarBuyOrdersTheStockThroughItsPanel() throws Exception {
        MainScreen main = loginToTradeMenu();
        // the quote server the dispatch names (the consent, which starts the dispatch, was given before)
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        main.findViewById(R.id.bottom_menu_button2).performClick();
        assertTrue(waitFor(() -> {
            ExpandableListView list = main.findViewById(R.id.market_expand_list);
            ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
            return adapter != null && MarketTabTest.hasMarketTab(main, "债券") && adapter.getGroupCount() > 7 && adapter.getChildrenCount(7) > 0;
        }));
        ExpandableListView list = main.findViewById(R.id.market_expand_list);
        // 成交额 ranking, 浦发银行
        int row = 0;
        while (!"SH600000".equals(((MarketStockVo) list.getExpandableListAdapter().getChild(7, row)).getStockCode())) {
            row++;
        }
        list.getExpandableListAdapter().getChildView(7, row, false, null, list).performClick();
        Activity chart = StartApp.follow(main);
        assertTrue(chart instanceof StockChartScreen);
        StockBottomFastWidget bar = ((StockChartScreen) chart).getChartFragment().getChartContainer().getBottomWidget();
        assertTrue(waitFor(() -> ((StockChartScreen) chart).getChartFragment().getStockVo().getmData2939() != null));

        // logged in, before 买入 opened the order panel: a tap on the book has no price to fill
        View book = chart.findViewById(R.id.min_chart_detail_switch);
        assertTrue(waitFor(() -> book.getHeight() > 0
                && ((StockChartScreen) chart).getChartFragment().getStockVo().getMinFiveRange() != null));
        book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, book.getHeight() * 0.45f, 0));
        bar.findViewById(R.id.btn_buy).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_trade_content).getVisibility());
        idle(1500);
        // a tap on 卖1 of the book beside the minute chart puts its price into the panel
        book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, book.getHeight() * 0.45f, 0));
        assertEquals("10.45", ((EditText) bar.findViewById(R.id.et_price)).getText().toString());
        ((EditText) bar.findViewById(R.id.et_count)).setText("100");
        bar.findViewById(R.id.btn_entrust).performClick();
        // the confirmation names the stock and the order
        assertTrue(dialogText(), dialogText().contains("600000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_entrust).performClick();
        // the trade stand-in took the buy: its contract number comes back
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：")));
        chart.finish();
    }
}
