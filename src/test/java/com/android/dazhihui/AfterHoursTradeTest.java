/*
 * Drives the trading screens against local quote and trade servers. setUp points the network layer
 * and saved settings at those servers, clears trade state and loads the server list. Each test
 * logs in through the trade menu, fills a form, confirms through dialogs and waits on screen
 * texts. Results are checked either on later screens or by sending a trade packet straight to the
 * trade server. tearDown clears the trade session and channel so that the next test starts with no
 * login or server left over.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.TradeUi.ask;
import static com.android.dazhihui.TradeUi.back;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTradeMenu;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/** After-hours fixed-price trading (STAR board, ChiNext): orders at the closing price. */
@RunWith(RobolectricTestRunner.class)
public class AfterHoursTradeTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // Port 0 for each server takes any free port; the ports they got are read back below.
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The trade address is saved in the database and is removed again in tearDown.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        // Login credentials come from the trade server's test book.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clearing the session and the server callback keeps state from an earlier test out of
        // this one.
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
        servers.stop();
    }

    /**
     * The code brings the name, account, the after-hours quote panel (2939/2940/2941) and the
     * closing price as the order price; the confirmed buy is dealt at that price (11116).
     */
    @Test
    public void afterHoursBuyIsDealtAtTheClosingPrice() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "科创板");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof TechnologyTradeMenu);
        idle(200);
        View cell = find(menu.getWindow().getDecorView(), "盘后定价买");
        assertNotNull(cell);
        ((View) cell.getParent()).performClick();
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof TechnologyCommonStock);
        idle(300);

        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        TextView price = (TextView) screen.findViewById(R.id.et_price);
        // waitFor polls until the code lookup has filled in the name, the order price and the
        // amount that can be bought.
        assertTrue(screenTexts(screen).toString(), waitFor(() -> screenTexts(screen).contains("浦发银行")
                && "10.45".equals(price.getText().toString()) && screenTexts(screen).contains("可买：9500")));
        // the panel: the closing price against the previous close (10.32), the newest deal first
        assertEquals("10.45", ((TextView) screen.findViewById(R.id.tvCurPrice)).getText().toString());
        // 10.45 - 10.32 = 0.13, and 0.13 / 10.32 = 1.26%.
        assertEquals("+0.13", ((TextView) screen.findViewById(R.id.tvGain)).getText().toString());
        assertEquals("+1.26%", ((TextView) screen.findViewById(R.id.tvRatio)).getText().toString());
        TextView newest = (TextView) screen.findViewById(R.id.tvTime1);
        // tvTime1 holds the newest deal and tvTime5 the oldest one shown.
        assertTrue(newest.getText().toString(), waitFor(() -> "09:34:58".equals(newest.getText().toString())));
        assertEquals("09:31:05", ((TextView) screen.findViewById(R.id.tvTime5)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_number)).setText("100");
        screen.findViewById(R.id.btn_confirm).performClick();
        idle(200);
        assertTrue(dialogText(), dialogText().contains("科创板盘后定价买入"));
        find(dialogView(), "确定").performClick();
        // Contract number 1 shows that this is the first order the trade server has taken.
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：1")));

        // the order is dealt in full at the closing price
        TradePacket orders = ask(TradeUtils.createPacket("11134"));
        assertEquals(1, orders.getRowCount());
        assertEquals("600000", orders.getString(0, "1036"));
        assertEquals("10.45", orders.getString(0, "1041"));
        assertEquals("100", orders.getString(0, "1047"));
    }

    /**
     * 科创板 → 普通买入 takes a STAR code (market 22): the open order of 688981 lands; the
     * after-hours page's 撤单 tab lists it (22064) and cancels it (22068), and 查询 → 当日查询
     * lists it cancelled.
     */
    @Test
    public void starBuyIsListedAndCancelledByTheAfterHoursTabs() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "科创板");
        Activity menu = follow(main);
        idle(200);
        ((View) find(menu.getWindow().getDecorView(), "普通买入").getParent()).performClick();
        Activity buy = follow(menu);
        ((EditText) buy.findViewById(R.id.et_code)).setText("688981");
        // the form keeps the code: the account is found and the most that can be bought shown
        assertTrue(screenTexts(buy).toString(), waitFor(() -> screenTexts(buy).contains("中芯国际")
                && screenTexts(buy).contains("可买1100股")));
        // no 该界面仅支持委托科创板股票代码 warning: the code is a STAR one (1021 = 22)
        assertEquals(dialogText(), "", dialogText());
        ((EditText) buy.findViewById(R.id.et_price)).setText("88.00");
        ((EditText) buy.findViewById(R.id.et_num)).setText("200");
        buy.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("合同号")));
        // Dismissing the dialog makes later dialogText calls read only dialogs opened afterwards.
        ShadowDialog.getLatestDialog().dismiss();
        back(buy, menu);

        ((View) find(menu.getWindow().getDecorView(), "盘后定价买").getParent()).performClick();
        Activity afterHours = follow(menu);
        // The order list is loaded only after switching to this tab, so the name appears with some
        // delay.
        afterHours.findViewById(R.id.tv_cancel).performClick();
        assertTrue(screenTexts(afterHours).toString(), waitFor(() -> screenTexts(afterHours).contains("中芯国际")));
        // Tapping the row opens a confirmation that shows the order price 88.00; confirming it
        // sends the cancel.
        afterHours.findViewById(R.id.tv_date).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("88.00"));
        find(dialogView(), "确定").performClick();
        // the tab lists the open orders: the cancelled one drops out
        assertTrue(screenTexts(afterHours).toString(), waitFor(() -> !screenTexts(afterHours).contains("中芯国际")));

        afterHours.findViewById(R.id.tv_cc).performClick();
        idle(300);
        // The query menu is opened from the tv_cc tab, and 当日查询 is opened from that menu.
        tapMenuItem(afterHours, "当日查询");
        Activity today = follow(afterHours);
        assertTrue(screenTexts(today).toString(), waitFor(() -> screenTexts(today).contains("中芯国际")));
        today.findViewById(R.id.ll_show).performClick();
        List<String> card = screenTexts(today);
        // The status is the text that follows the 状态 label on the expanded card.
        assertEquals(card.toString(), "已撤单", card.get(card.indexOf("状态") + 1));
    }

    /**
     * ChiNext after-hours (ChuangPanhouCommonStock, which nothing in the menus opens: started by its
     * Intent): a sell of a stock not held shows 可卖 0 and is refused by the back office.
     */
    @Test
    public void chinextAfterHoursSellWithoutHoldingIsRefused() throws Exception {
        loginToTradeMenu();
        // Starting the screen straight from its Intent still needs the login done above.
        Activity screen = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), ChuangPanhouCommonStock.class));
        idle(300);
        screen.findViewById(R.id.tv_sell).performClick();
        idle(300);
        // After tv_sell the sell form lives in the fragment tagged "1", so its views are looked up
        // there and not on the activity.
        View sell = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("1").getView();
        assertNotNull(sell);

        ((EditText) sell.findViewById(R.id.et_code)).setText("300750");
        TextView price = (TextView) sell.findViewById(R.id.et_price);
        TextView available = (TextView) sell.findViewById(R.id.tv_ava_count);
        assertTrue(screenTexts(screen).toString(), waitFor(() -> screenTexts(screen).contains("宁德时代")
                && "238.80".equals(price.getText().toString()) && "可卖：0".equals(available.getText().toString())));
        ((EditText) sell.findViewById(R.id.et_number)).setText("100");
        sell.findViewById(R.id.btn_confirm).performClick();
        idle(200);
        assertTrue(dialogText(), dialogText().contains("创业板盘后定价卖出"));
        find(dialogView(), "确定").performClick();
        // The refusal comes back from the trade server after confirming, since the form itself
        // lets the 100-share sell through.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("可卖数量不足")));
    }

}
