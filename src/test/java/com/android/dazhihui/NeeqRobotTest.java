/*
 * Drives the app's trade screens under Robolectric against local quote and trade servers started
 * for each test. Each test logs in through the UI, opens the NEEQ menu or the new-share robot from
 * the trade tab, types into the real views, and asserts on the texts that the servers' replies put
 * on screen. setUp points the network layer and the stored trade address at the ports the servers
 * report, and clears the trade singletons. tearDown clears them again and resets the trade channel
 * before the servers stop, so no login or connection carries into the next test. Waits go through
 * waitFor and idle, which step the main looper until a reply has landed.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.texts;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.viewWithText;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.OrderWithEachOtherEntrustNew;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeTenderOfferActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * The NEEQ (股转) trade menu and the new-share robot, reached from the trade tab's menu after the
 * login, against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NeeqRobotTest {
    /**
     * Created in setUp and stopped in tearDown; its quote and trade ports are written into the
     * client's settings.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // The servers start before any client setting is made, because the port values written
        // below come from them.
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The trade login reads its server from this stored key, so it must name this test's trade
        // port; tearDown deletes it so a later test does not dial a closed port.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        // Credentials come from TradeBook's constants, so the client and the server's account book
        // agree.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        // The permission is granted before launch, so code that checks READ_PHONE_STATE finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // These singletons outlive a test inside the same JVM, so trade state and any server
        // callback left by an earlier test are dropped here.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // The order matters: trade state is cleared, then the channel is reset and given no
        // server, and only then do the servers stop, so no live connection points at a closed
        // port.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        servers.stop();
    }

    @Test
    public void neeqLimitBuyFromTheTradeMenuStandsInTodaysOrders() throws Exception {
        // Every test starts the same way: the main screen after a login, whose trade menu
        // tapMenuItem then taps.
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股转交易");
        // follow returns the activity just started from main; the assertion message prints the
        // class that actually opened when it is the wrong one.
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof ThreeTradeMenu);

        // 限价买入: the code brings the NEEQ stock's name and price (11102) and its order book (2939/2940)
        click(viewWithText(menu.findViewById(R.id.tl_menu), "限价买入"));
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof ThreeTradeFragmentActivity);
        // Lets the order screen's start-up requests settle before a code is typed.
        idle(300);
        View query = screen.findViewById(R.id.fuzzy_query_code);
        ((EditText) query.findViewById(R.id.et_code)).setText("870001");
        // The looper is idled past two seconds because the fuzzy code query looks the typed code
        // up only after that delay passes with no list pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        EditText price = screen.findViewById(R.id.stock_price_et);
        // The price field fills only when the stock reply arrives, so its non-empty text marks
        // that reply; the name is then checked directly.
        assertTrue("stock info", waitFor(() -> price.getText().length() > 0));
        assertEquals("京新材料", ((TextView) query.findViewById(R.id.tv_name)).getText().toString());
        TextView sell1 = screen.findViewById(R.id.sell01_price_text);
        // The order book reply can land after the stock reply, so the best ask is waited for, and
        // then the best bid of 8.60 is read at once.
        assertTrue(waitFor(() -> "8.62".equals(sell1.getText().toString())));
        assertEquals("8.60", ((TextView) screen.findViewById(R.id.buy01_price_text)).getText().toString());

        // Orders 1000 shares at the best bid; the confirmation dialog must echo the code, the
        // price and the quantity before 确定 is pressed.
        price.setText("8.60");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        screen.findViewById(R.id.operate_btn).performClick();
        idle(100);
        List<String> confirm = texts(dialogView(), new ArrayList<>());
        assertTrue(confirm.toString(), confirm.contains("870001") && confirm.contains("8.60") && confirm.contains("1000"));
        click(viewWithText(dialogView(), "确定"));
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：1")));
        // The result dialog is dismissed so that later dialogView and dialogText calls see the
        // next dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // 当日查询 lists the order (12598)
        click(viewWithText(menu.findViewById(R.id.ll_menu), "当日查询"));
        // The menu activity outlives each screen it opens, so every later query item is tapped on
        // the same menu and followed from it.
        Activity today = follow(menu);
        assertTrue(today.getClass().getName(), today instanceof ThreeTradeTabFragmentActivity);
        // Waits on the stock name, then reads the screen's texts once to check that the code shows
        // on the same screen.
        assertTrue(waitFor(() -> screenTexts(today).contains("京新材料")));
        List<String> card = screenTexts(today);
        assertTrue(card.toString(), card.contains("870001"));

        // the account queries: the securities traded (22026), the investor (22084) and the layers
        // the investor may trade by the account's assets (22086)
        click(viewWithText(menu.findViewById(R.id.ll_menu), "可交易证券查询"));
        Activity securities = follow(menu);
        assertTrue(securities.getClass().getName(), securities instanceof ThreeTradeFragmentActivity);
        assertTrue(waitFor(() -> screenTexts(securities).contains("京新材料")));
        // The tradable-securities list carries the stock's price as well as its name.
        assertTrue(screenTexts(securities).toString(), screenTexts(securities).contains("8.62"));
        click(viewWithText(menu.findViewById(R.id.ll_menu), "投资者信息查询"));
        Activity investor = follow(menu);
        assertTrue(waitFor(() -> screenTexts(investor).contains("测试客户")));
        // The investor screen must show the account number the server's book holds.
        assertTrue(screenTexts(investor).toString(), screenTexts(investor).contains(TradeBook.TEST_ACCOUNT));
        click(viewWithText(menu.findViewById(R.id.ll_menu), "投资者可交易身份"));
        Activity layers = follow(menu);
        assertTrue(waitFor(() -> screenTexts(layers).contains("创新层")));
        // The layer screen shows the layer together with the asset reason 资产未达1000000元.
        assertTrue(screenTexts(layers).toString(), screenTexts(layers).contains("资产未达1000000元"));
    }

    @Test
    public void tenderOfferShowsTheOfferAndRefusesMoreSharesThanAreHeld() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股转交易");
        Activity menu = follow(main);
        click(viewWithText(menu.findViewById(R.id.ll_menu), "要约收购"));
        Activity offer = follow(menu);
        assertTrue(offer.getClass().getName(), offer instanceof ThreeTradeTenderOfferActivity);
        // Gives the offer screen's start-up requests time before the offer code is typed.
        idle(300);

        // the offer code brings the offer from the quote server (3333)
        ((EditText) offer.findViewById(R.id.et_code)).setText("990001");
        TextView name = offer.findViewById(R.id.tv_name);
        // Waits on the offer's name; the subject code and the offer price fill from the same
        // reply, so they are read without waiting.
        assertTrue(waitFor(() -> "京新要约".equals(name.getText().toString())));
        assertEquals("870001", ((TextView) offer.findViewById(R.id.tvSubjectCode)).getText().toString());
        assertEquals("9.00", ((TextView) offer.findViewById(R.id.tvOfferPrice)).getText().toString());

        // no share of 870001 is held: the declaration is refused (22088)
        ((EditText) offer.findViewById(R.id.et_number)).setText("100");
        offer.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        // The first dialog only confirms; pressing 确定 sends the declaration, and the refusal
        // arrives as the text of a later dialog.
        click(viewWithText(dialogView(), "确定"));
        assertTrue(waitFor(() -> dialogText().contains("可用数量不足")));
    }

    /** 大宗买入 opened with a code in its extras: the code stays in and its stock is asked for (11102). */
    @Test
    public void negotiatedBuyOpenedWithACodeLoadsThatStock() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股转交易");
        Activity menu = follow(main);
        click(viewWithText(menu.findViewById(R.id.tl_menu), "大宗买入"));
        // The start intent is captured rather than followed, so the test can add the scode extra
        // and build the screen itself.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(OrderWithEachOtherEntrustNew.class.getName(), intent.getComponent().getClassName());
        intent.putExtra("scode", "870001");
        // setup() takes the screen through create, start and resume, so it reads scode from its
        // own intent while starting.
        Activity screen = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class, intent).setup().get();
        View query = screen.findViewById(R.id.fuzzy_query_code);
        TextView name = query.findViewById(R.id.tv_name);
        assertTrue("stock info", waitFor(() -> "京新材料".equals(name.getText().toString())));
        // The code field still holds the passed code after the stock reply.
        assertEquals("870001", ((EditText) query.findViewById(R.id.et_code)).getText().toString());
    }

    /** 大宗买入: a quote poll's reply while the order (12526) is out keeps Back held until the order's own reply. */
    @Test
    public void negotiatedBuyOrderStaysOutstandingOverAQuoteReply() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股转交易");
        Activity menu = follow(main);
        click(viewWithText(menu.findViewById(R.id.tl_menu), "大宗买入"));
        Intent intent = shadowOf(menu).getNextStartedActivity().putExtra("scode", "870001");
        // Built directly from the captured intent so the test can call the screen's own methods.
        OrderWithEachOtherEntrustNew screen = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.fuzzy_query_code).findViewById(R.id.tv_name);
        assertTrue("stock info", waitFor(() -> "京新材料".equals(name.getText().toString())));
        // Sends the order, which then stays outstanding until its own reply arrives.
        screen.submitEntrust(null);
        // Hands the screen a reply to a batch of one 2940 request while the order is still out;
        // this reply must not end the outstanding state.
        screen.handleResponse(new BatchRequest(new PacketWriter[]{new PacketWriter(2940)}), null);
        // The test expects onKeyDown to return false for Back while the order is still out.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** 要约收购: a reply that comes without its trade packet (the connection lost) is told as such. */
    @Test
    public void tenderOfferReplyWithoutPacketTellsOfTheLostConnection() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股转交易");
        Activity menu = follow(main);
        click(viewWithText(menu.findViewById(R.id.ll_menu), "要约收购"));
        TradeTabBaseActivity offer = (TradeTabBaseActivity) follow(menu);
        // Gives the offer fragment time to finish starting before a reply is pushed into it.
        idle(300);
        // A TradeResponse2 with a null packet is a reply that carries no trade packet; the
        // fragment must answer it with the connection-failed toast.
        offer.getCurrentFragment().handleResponse(null, new TradeResponse2(null, 0));
        // The expected toast starts with two full-width spaces and is matched exactly.
        assertEquals("　　连接失败，请重试。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void robotAgreementSignedThenStandingOrderIsListedForCancel() throws Exception {
        MainScreen main = loginToTradeMenu();
        // not signed yet: 新股机器人 shows the service agreement (18016)
        tapMenuItem(main, "新股机器人");
        // The agreement screen starts only after a server reply, so the test waits until main has
        // started an activity before following it.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity agreement = follow(main);
        assertTrue(agreement.getClass().getName(), agreement instanceof NewRobotRiskAgreementActivity);
        String text = ((TextView) agreement.findViewById(R.id.tv_content)).getText().toString();
        // Only the start of the agreement text is checked.
        assertTrue(text, text.startsWith("打新机器人服务协议"));

        // signing (18018) opens the robot; its first tab takes a standing order (18012, 18004)
        agreement.findViewById(R.id.btn).performClick();
        // Signing also goes to the server first, so the robot's start is waited for in the same
        // way.
        assertTrue(waitFor(() -> shadowOf(agreement).peekNextStartedActivity() != null));
        Activity robot = follow(agreement);
        assertTrue(robot.getClass().getName(), robot instanceof NewRobotTabActivity);
        idle(300);
        // the quota of each market (12556)
        TextView quota = robot.findViewById(R.id.tv_sged);
        // The quota line is compared as one whole string holding both markets' quotas.
        assertTrue(waitFor(() -> quota.getText().toString().equals("沪市额度：5000 深市额度：3000")));
        ((EditText) robot.findViewById(R.id.et_stockcode)).setText("732001");
        TextView name = robot.findViewById(R.id.tv_stockname);
        assertTrue(waitFor(() -> "沪新股一".equals(name.getText().toString())));
        // The price comes with the same reply as the name, so it is read without waiting.
        assertEquals("15.20", ((TextView) robot.findViewById(R.id.tv_price)).getText().toString());
        ((EditText) robot.findViewById(R.id.et_count)).setText("2000");
        robot.findViewById(R.id.btn).performClick();
        idle(100);
        // The confirmation dialog's button to place the standing order is 埋一单, not 确定.
        click(viewWithText(dialogView(), "埋一单"));
        assertTrue(waitFor(() -> dialogText().contains("埋单成功!")));
        // The result dialog is dismissed so that the later cancel dialog is the one found.
        ShadowDialog.getLatestDialog().dismiss();

        // signed now: the menu item opens the robot at once; 撤单 lists the order (18006)
        tapMenuItem(main, "新股机器人");
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity again = follow(main);
        // With the agreement now signed, the same menu item opens the robot directly, with no
        // agreement screen between.
        assertTrue(again.getClass().getName(), again instanceof NewRobotTabActivity);
        idle(300);
        ((ViewPager) again.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        assertTrue(waitFor(() -> screenTexts(again).contains("沪新股一")));
        // The standing order shows with the status 待申购 before it is withdrawn.
        assertTrue(screenTexts(again).contains("待申购"));

        // 撤单 withdraws it (18008); the reloaded list shows it withdrawn
        again.findViewById(R.id.cancel).performClick();
        idle(100);
        click(viewWithText(dialogView(), "确定"));
        assertTrue(waitFor(() -> dialogText().contains("撤单成功，编号：J1")));
        // The list reloads after a withdrawal, so 已撤单 shows only after another server round trip.
        assertTrue(waitFor(() -> screenTexts(again).contains("已撤单")));
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the view or the nearest parent that takes clicks. */
    private static void click(View view) {
        // Fails at once on a missing view, before the climb below can throw on null.
        assertNotNull(view);
        // Climbs while the view has no click listener and its parent is a View; a view with no
        // clickable ancestor ends at the top view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the tasks posted to the main looper, so the dialogs or activity starts caused by
        // the click exist when the caller looks for them.
        ShadowLooper.idleMainLooper();
    }
}
