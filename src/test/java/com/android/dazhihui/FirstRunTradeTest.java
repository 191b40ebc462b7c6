/*
 * Runs the trade screens as a fresh install meets them, under Robolectric, against a TradeServer
 * started for each test on a new TradeBook. setUp presets no phone login: the first test reaches
 * it through MobileLogin, and the others start from TradeUi.loginToTradeMenu. Each test taps
 * through menu items and tabs, follows the started Activity, types into its fields and waits for
 * the server's answers in views, tables, toasts or dialogs. Together they check that funds,
 * holdings and orders carry over from one screen to the next. The private helpers buy, shown,
 * table, tableRows and tapParent find views on the page in front and repeat the order entry.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.TradeUi.loginAgain;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.phoneLogin;
import static com.android.dazhihui.TradeUi.waitFor;
import static com.android.dazhihui.TradeUi.back;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.viewWithText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAgreementSign;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAutoBalance;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The trade jobs as a new user meets them: a fresh install (no phone login, no trade login, no
 * trade server found yet), consent given, the trade server setting pointing at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTradeTest {
    /**
     * A new server per test over a fresh TradeBook, so funds and orders start from the book's
     * initial state in each test.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        // Same keys as BondsTest: the trade address names this host and the server's port.
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // No phone login is preset here, unlike BondsTest, so 交易 first leads to MobileLogin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Only the server is stopped; the next setUp writes the trade address anew.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /** 交易 with no phone login opens the phone login, which reaches the server and goes on to the trade login. */
    @Test
    public void tradeTabAsksForThePhoneLoginFirst() throws Exception {
        // launch() starts the app, and follow takes the screen it starts next, the main screen.
        Activity main = follow(launch());
        // The fourth bottom button is 交易.
        main.findViewById(R.id.bottom_menu_button4).performClick();
        Activity phone = follow(main);
        assertTrue(phone.getClass().getName(), phone instanceof MobileLogin);
        // The phone login must answer within 10000 ms of wall-clock time.
        long start = System.currentTimeMillis();
        Activity login = phoneLogin((MobileLogin) phone);
        assertTrue("answered at once", System.currentTimeMillis() - start < 10000);
        // After the phone login, userInfo holds the test account's mobile and communication
        // password.
        assertArrayEquals(new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD}, UserSession.userInfo);
        assertTrue(login.getClass().getName(), login instanceof TradeLogin);
        // The trade login screen completes its key exchange, shown by CryptoPacket holding a
        // session key.
        assertTrue("handshake", waitFor(CryptoPacket::hasSessionKey));
    }

    /** 买入 100 工商银行 at the last price fills at once: 卖出 then offers those 100, and the header shows the funds paid. */
    @Test
    public void boughtSharesCanBeSoldAndTheHeaderFollows() throws Exception {
        MainScreen main = loginToTradeMenu();
        main.findViewById(R.id.ll_buy).performClick();
        Activity screen = follow(main);
        // a code typed over another found stock brings up its own name
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        // 600000 is typed first and 601398 over it afterwards, so the second name must replace the
        // first.
        assertTrue(waitFor(() -> screenTexts(screen).contains("浦发银行")));
        ((EditText) screen.findViewById(R.id.et_code)).setText("601398");
        assertTrue(waitFor(() -> screenTexts(screen).contains("工商银行")));
        ((EditText) screen.findViewById(R.id.et_price)).setText("6.08");
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        // The dialog's 确定 sends the buy of 100 at 6.08.
        viewWithText(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("合同号")));
        ShadowDialog.getLatestDialog().dismiss();
        // Switches to the sell page of the same screen.
        screen.findViewById(R.id.tv_sell).performClick();
        idle(200);
        ((EditText) shown(screen.getWindow().getDecorView(), R.id.et_code)).setText("601398");
        // The 100 just bought can be sold at once.
        assertTrue(waitFor(() -> screenTexts(screen).contains("可卖100股")));

        // back on the trade tab, its header shows the 608.00 paid out of the funds
        TextView available = (TextView) main.findViewById(R.id.tv_kyzj);
        // Still the opening funds while the buy screen is on top.
        assertEquals("100000.00", available.getText().toString());
        back(screen, main);
        // After going back, the header refreshes: 100000.00 − 6.08 × 100 = 99392.00.
        assertTrue(available.getText().toString(), waitFor(() -> "99392.00".equals(available.getText().toString())));
    }

    /** 查询 → 当日查询: 当日委托 lists both orders with their state, 当日成交 only the filled one (11140). */
    @Test
    public void todaysQuerySegmentsShowOrdersThenDeals() throws Exception {
        MainScreen main = loginToTradeMenu();
        main.findViewById(R.id.ll_buy).performClick();
        Activity screen = follow(main);
        // Filled at once at 6.08.
        buy(screen, "601398", "6.08", "100");
        // 200 at 6.00 stays open, so it shows among the orders but not among the deals.
        buy(screen, "601398", "6.00", "200");
        // The 查询 menu opens within the same screen, so tapMenuItem reads it from there.
        screen.findViewById(R.id.tv_search).performClick();
        idle(300);
        tapMenuItem(screen, "当日查询");
        Activity today = follow(screen);
        assertTrue(waitFor(() -> screenTexts(today).contains("委托价格")));
        List<String> orders = screenTexts(today);
        // Both orders are listed: the one at 6.08, and the one at 6.00 for 200.
        assertTrue(orders.toString(), orders.contains("6.00") && orders.contains("200") && orders.contains("6.08"));
        // each card's status view beside the name shows the order's time, not the raw buy/sell code
        assertEquals(orders.toString(), orders.get(orders.indexOf("委托时间") + 1), orders.get(orders.indexOf("601398") + 1));
        // Switches segment in place on the same screen.
        viewWithText(today.getWindow().getDecorView(), "当日成交").performClick();
        assertTrue(waitFor(() -> screenTexts(today).contains("成交金额")));
        List<String> deals = screenTexts(today);
        // Only the filled order appears: 6.08 × 100 = 608.00, with no 200 and no order price.
        assertTrue(deals.toString(), deals.contains("608.00") && !deals.contains("200") && !deals.contains("委托价格"));
        assertEquals(deals.toString(), deals.get(deals.indexOf("成交时间") + 1), deals.get(deals.indexOf("601398") + 1));
    }

    /** 银证转账: its 转账查询 page (11124) lists the transfer made, and the trade tab's header shows the funds after it. */
    @Test
    public void bankTransferIsListedAndRaisesTheHeaderFunds() throws Exception {
        MainScreen main = loginToTradeMenu();
        main.findViewById(R.id.btn_yzzz).performClick();
        TransferMenuNew transfer = (TransferMenuNew) follow(main);
        // accountNumbers is set once the bank list arrives.
        assertTrue("bank list (11130)", waitFor(() -> transfer.accountNumbers != null));
        idle(300);
        // No request from the screen was refused as an unsupported function.
        assertFalse(dialogText(), dialogText().contains("不支持的功能号"));
        ((EditText) transfer.findViewById(R.id.page_one_money)).setText("500");
        ((EditText) transfer.findViewById(R.id.page_one_pw)).setText("654321");
        // Sends 500 from the bank, using the bank password 654321.
        transfer.findViewById(R.id.tf_btn_one).performClick();
        idle(100);
        dialogView().findViewById(R.id.transfer_positiveButton).performClick();
        // 流水号1 is the first transfer in this book.
        assertTrue(waitFor(() -> dialogText().contains("转账申请已提交，流水号1")));
        ShadowDialog.getLatestDialog().dismiss();

        // 余额查询 (11126): the bank's balance, less the 500 transferred
        transfer.findViewById(R.id.tv_inquiryBalance).performClick();
        // The balance inquiry is a screen of its own, closed with finish after the check.
        Activity inquiry = follow(transfer);
        idle(300);
        ((EditText) inquiry.findViewById(R.id.page_one_password_cx)).setText("654321");
        inquiry.findViewById(R.id.btn_submit).performClick();
        idle(100);
        dialogView().findViewById(R.id.transfer_positiveButton).performClick();
        TextView balance = (TextView) inquiry.findViewById(R.id.tv_balance);
        // The bank's balance after the 500 left it reads 49500.00.
        assertTrue(balance.getText().toString(), waitFor(() -> "当前余额为： 49500.00元".equals(balance.getText().toString())));
        inquiry.finish();

        ((ViewPager) transfer.findViewById(R.id.transfer_content_page)).setCurrentItem(2);
        // Page 2 of the transfer pager, counted from 0, is 转账查询, and it lists the 500.00 moved
        // from the bank to securities.
        assertTrue(waitFor(() -> screenTexts(transfer).contains("500.00") && screenTexts(transfer).contains("银行转证券")));

        back(transfer, main);
        TextView available = (TextView) main.findViewById(R.id.tv_kyzj);
        // 100000.00 + 500 = 100500.00 in the header.
        assertTrue(available.getText().toString(), waitFor(() -> "100500.00".equals(available.getText().toString())));

        // 查询 → 资金流水 (11150): the transfer stands in the money flows with the funds after it
        main.findViewById(R.id.ll_buy).performClick();
        Activity trade = follow(main);
        // The money flows list the transfer with the funds after it, 100500.00.
        trade.findViewById(R.id.tv_search).performClick();
        idle(300);
        tapMenuItem(trade, "资金流水");
        Activity flows = follow(trade);
        assertTrue(waitFor(() -> screenTexts(flows).contains("银行转证券") && screenTexts(flows).contains("100500.00")));
    }

    /** 新股申购: the Shanghai quota shown (12556) is the one the subscription fills in and is held to. */
    @Test
    public void newShareQuotaShownIsTheOneSubscribed() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "新股申购");
        Activity screen = follow(main);
        TextView quota = (TextView) screen.findViewById(R.id.tv_sged);
        assertTrue(quota.getText().toString(), waitFor(() -> "沪市额度：5000 深市额度：3000".equals(quota.getText().toString())));
        ((EditText) screen.findViewById(R.id.et_code)).setText("732001");
        TextView name = (TextView) screen.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "沪新股一".equals(name.getText().toString())));
        // For a Shanghai new share, the count is prefilled with the Shanghai quota of 5000.
        assertEquals("5000", ((EditText) screen.findViewById(R.id.et_count)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_count)).setText("6000");
        // 6000 is over the 5000 quota, so the subscription must be refused.
        screen.findViewById(R.id.btn).performClick();
        idle(100);
        button(dialogView(), "申购").performClick();
        // the refusal is told in a dialog (the latest one made is the loading dialog)
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && StartApp.texts(d.getWindow().getDecorView(), new ArrayList<>()).contains("申购数量超过可申购额度"))));
    }

    /** An open order, then 撤单 → the order → cancel: the day's orders show it cancelled. */
    @Test
    public void openOrderIsCancelledFromTheCancelTab() throws Exception {
        MainScreen main = loginToTradeMenu();
        main.findViewById(R.id.ll_buy).performClick();
        Activity buyScreen = follow(main);
        // An order at 6.00 that stays open, so there is one to cancel.
        buy(buyScreen, "601398", "6.00", "200");
        back(buyScreen, main);
        main.findViewById(R.id.ll_cancel).performClick();
        Activity screen = follow(main);
        assertTrue(waitFor(() -> screenTexts(screen).contains("工商银行")));
        // The tv_date in front is the order's entry, and tapping it asks for confirmation.
        shown(screen.getWindow().getDecorView(), R.id.tv_date).performClick();
        idle(100);
        List<String> confirm = StartApp.texts(dialogView(), new ArrayList<>());
        assertTrue(confirm.toString(), confirm.contains("确认撤单"));
        viewWithText(dialogView(), "确定").performClick();
        // 撤单已报！ means the cancel was taken.
        assertTrue(waitFor(() -> dialogText().contains("撤单已报！")));
        ShadowDialog.getLatestDialog().dismiss();

        // The same screen's 查询 tab, as in the test of the day's queries.
        screen.findViewById(R.id.tv_search).performClick();
        idle(300);
        tapMenuItem(screen, "当日查询");
        Activity today = follow(screen);
        assertTrue(waitFor(() -> screenTexts(today).contains("委托价格")));
        // The shown iv expands the card, so its 状态 row appears among the texts.
        shown(today.getWindow().getDecorView(), R.id.iv).performClick();
        List<String> card = screenTexts(today);
        // The text after 状态 is 已撤单.
        assertEquals(card.toString(), "已撤单", card.get(card.indexOf("状态") + 1));
    }

    /** LOF基金 → 场内赎回: the redemption page shows the shares held and redeems part of them (12124, 12896). */
    @Test
    public void lofRedemptionPageRedeemsHeldShares() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "LOF基金");
        IFundMenu menu = (IFundMenu) follow(main);
        idle(300);
        // The tab's label text is found first, and the loop climbs to the parent that takes
        // clicks.
        View tab = viewWithText(menu.getWindow().getDecorView(), "场内赎回");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        idle(300);
        // Each request from the page was answered by the server.
        assertFalse(dialogText(), dialogText().contains("不支持的功能号"));
        View page = menu.getCurrentFragment().getView();
        ((EditText) page.findViewById(R.id.if_tx2)).setText("501018");
        TextView limit = (TextView) page.findViewById(R.id.tv_limit);
        // 1000 shares of 501018 are held.
        assertTrue(waitFor(() -> "1000".equals(limit.getText().toString())));
        ((EditText) page.findViewById(R.id.if_tx3)).setText("400");
        // Redeems 400 of the 1000.
        page.findViewById(R.id.if_btn).performClick();
        idle(100);
        viewWithText(dialogView(), "确定").performClick();
        // F1 is the first fund contract in this book.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：F1")));
    }

    /** 港股通 → 港股通买入: the account line names the connect market (17), as the other screens name theirs. */
    @Test
    public void hkConnectAccountLineNamesTheMarket() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "港股通");
        Activity menu = follow(main);
        tapMenuItem(menu, "1.港股通买入");
        Activity screen = follow(menu);
        idle(300);
        ((EditText) screen.findViewById(R.id.et_code)).setText("00700");
        // Waits for the code's stock name before reading the texts.
        assertTrue(waitFor(() -> screenTexts(screen).contains("腾讯控股")));
        List<String> texts = screenTexts(screen);
        // The account line pairs the market name with the account A000000001.
        assertTrue(texts.toString(), texts.contains("沪港通 A000000001"));
    }

    /** 股转交易 → 限价买入: 最多可买 (12124) follows the price typed, and a buy within it goes without the warning. */
    @Test
    public void neeqBuyShowsTheMostThatCanBeBought() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股转交易");
        Activity menu = follow(main);
        // The label itself may take no clicks, so tapParent climbs to the view that does.
        tapParent(viewWithText(menu.findViewById(R.id.tl_menu), "限价买入"));
        Activity screen = follow(menu);
        idle(300);
        View query = screen.findViewById(R.id.fuzzy_query_code);
        ((EditText) query.findViewById(R.id.et_code)).setText("870001");
        EditText price = screen.findViewById(R.id.stock_price_et);
        // The price is filled in from the stock's quote before any is typed.
        assertTrue("stock info", waitFor(() -> price.getText().length() > 0));
        TextView most = screen.findViewById(R.id.can_num_value_text);
        // at the price filled in from the stock's quote, before one is typed
        assertTrue(waitFor(() -> most.getText().length() > 0));
        price.setText("8.00");
        // With 100000.00 of funds, as the header shows after login in the test above, 100000.00 /
        // 8.00 = 12500.
        assertTrue(most.getText().toString(), waitFor(() -> "12500".equals(most.getText().toString())));
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        // 1000 is within 12500, so no 最多可买 warning follows.
        screen.findViewById(R.id.operate_btn).performClick();
        idle(100);
        assertFalse(dialogText(), dialogText().contains("最多可买"));
    }

    /** 报价回购: each agreement is opened and read before the box can be ticked, then signing opens the balance auto-entrust. */
    @Test
    public void quotedRepurchaseAgreementIsReadThenSigned() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "报价回购");
        assertTrue("agreement state (12376)", waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        OfferRepurchaseAgreementSign sign = (OfferRepurchaseAgreementSign) follow(main);
        ViewGroup protocols = sign.findViewById(R.id.llProtocol);
        // Waits for the agreement list from the server.
        assertTrue("agreements", waitFor(() -> protocols.getChildCount() > 0));
        assertEquals("报价回购业务协议", ((TextView) protocols.getChildAt(0)).getText().toString());
        // each agreement's title, a divider after each
        for (int i = 0; i < protocols.getChildCount(); i += 2) {
            // Titles sit at even indices with a divider after each, so the loop steps by 2.
            protocols.getChildAt(i).performClick();
            Intent open = shadowOf(sign).getNextStartedActivity();
            // The reader is built from the intent that the title started.
            Activity reader = StartApp.start(open);
            assertNotNull(reader.findViewById(R.id.flContent));
            // btnRead finishes the reader, leaving its result behind.
            reader.findViewById(R.id.btnRead).performClick();
            assertTrue(reader.isFinishing());
            // The reader's result is handed back to the signing screen; this is how it learns the
            // agreement was read.
            shadowOf(sign).receiveResult(open, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        }
        // Ticks the box now that each agreement has been read, then signs.
        sign.findViewById(R.id.imgCheck).performClick();
        sign.findViewById(R.id.btnSign).performClick();
        assertTrue(waitFor(() -> dialogText().contains("确定")));
        // Confirms the signing.
        viewWithText(dialogView(), "确定").performClick();
        idle(100);
        Intent next = shadowOf(sign).getNextStartedActivity();
        // Signing starts the balance auto-entrust screen.
        assertEquals(OfferRepurchaseAutoBalance.class.getName(), next.getComponent().getClassName());
        // 余额自动委托: its notice names the agreement, the products it buys (22074), a reserve set (22070)
        Activity auto = StartApp.start(next);
        String notice = ((TextView) auto.findViewById(R.id.tvNotice)).getText().toString();
        // The notice ends with the agreement's name in 《》.
        assertTrue(notice, notice.endsWith("《青禾金融质押式报价回购业务客户协议》"));
        // its 《》 opens the agreement
        Spanned link = (Spanned) ((TextView) auto.findViewById(R.id.tvNotice)).getText();
        // The first ClickableSpan from 《 onward is clicked directly, as a tap on the link would.
        link.getSpans(notice.indexOf("《"), notice.length(), ClickableSpan.class)[0].onClick(auto.findViewById(R.id.tvNotice));
        assertTrue(screenTexts(follow(auto)).contains("青禾金融质押式报价回购业务客户协议"));
        // The 7-day product is listed from the server's reply.
        assertTrue(waitFor(() -> screenTexts(auto).contains("报价回购7天")));
        ((EditText) auto.findViewById(R.id.etBalance)).setText("20000");
        auto.findViewById(R.id.btnConfirm).performClick();
        // The reserve of 20000 comes back formatted as 20000.00.
        assertTrue(waitFor(() -> dialogText().contains("余额自动委托已开通，预留金额20000.00元")));
    }

    /** 电子合同: each of its four queries lists the contract of the agreement signed before (12382, 12436, 12438, 12440). */
    @Test
    public void electronicContractQueriesListTheSignedAgreement() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "其他");
        Activity other = follow(main);
        tapMenuItem(other, "5.电子签署");
        Activity agreements = follow(other);
        // Waits for the agreement list to hold 存托凭证风险揭示书.
        assertTrue(waitFor(() -> TradeUi.listWith(agreements.getWindow().getDecorView(), "存托凭证风险揭示书") != null));
        tapMenuItem(agreements, "存托凭证风险揭示书");
        Activity sign = follow(agreements);
        ((CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        // Signs with the box ticked.
        sign.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> dialogText().contains("协议签署成功")));

        tapMenuItem(main, "电子合同");
        Activity menu = follow(main);
        // Each of the four queries must list the signed agreement as 已签署.
        for (String item : new String[]{"1.功能电子签约查询", "2.电子合同状态查询", "3.电子合同历史查询", "4.电子合同可撤单查询"}) {
            tapMenuItem(menu, item);
            Activity query = follow(menu);
            assertTrue(item, waitFor(() -> tableRows(query).stream().anyMatch(r -> r.contains("存托凭证风险揭示书") && r.contains("已签署"))));
            // No query was refused as an unsupported function.
            assertFalse(dialogText(), dialogText().contains("不支持的功能号"));
        }
    }

    /**
     * Margin home → 两融设置 → 修改交易密码: the password screen is titled after what it changes,
     * and changes the trade password (13070, 1026 0): after 退出交易 the next login refuses the old
     * one and takes the new one.
     */
    @Test
    public void marginSettingsLeadToTheTradePasswordChange() throws Exception {
        // Logs in with 融资融券 passed to loginToTradeMenu, which brings up the margin menu.
        MainScreen main = loginToTradeMenu("融资融券");
        tapMenuItem(main, "两融设置");
        Activity settings = follow(main);
        assertTrue(settings.getClass().getName(), screenTexts(settings).contains("两融设置"));
        tapMenuItem(settings, "1.修改交易密码");
        Activity change = follow(settings);
        assertTrue(change.getClass().getName(), change instanceof AccountPass);
        List<String> texts = screenTexts(change);
        // The title names the trade password, not the authentication password.
        assertTrue(texts.toString(), texts.contains("修改交易密码") && !texts.contains("认证密码"));

        ((EditText) change.findViewById(R.id.et_old_authentication)).setText(TradeBook.TEST_PASSWORD);
        ((EditText) change.findViewById(R.id.et_new_authentication)).setText("222222");
        ((EditText) change.findViewById(R.id.et_confirm)).setText("222222");
        // The old test password, then the new 222222 typed twice.
        change.findViewById(R.id.btn).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("交易密码修改成功")));
        ShadowDialog.getLatestDialog().dismiss();
        back(change, settings);
        // 退出交易 asks for confirmation, and its 确定 ends the trade login.
        tapMenuItem(settings, "4.退出交易");
        idle(100);
        viewWithText(dialogView(), "确定").performClick();
        assertFalse(TradeUtils.isLoggedIn());

        back(settings, main);
        // The try of loginAgain with the old password is refused with the toast 交易密码错误.
        Activity login = loginAgain(main);
        assertTrue(waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(TradeUtils.isLoggedIn());
        ((EditText) login.findViewById(R.id.et_passwords)).setText("222222");
        // The same login screen, now with 222222.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("login with the new password", waitFor(TradeUtils::isLoggedIn));
    }

    /** The rows of the first table shown, each as its cells joined by spaces. */
    private static List<String> tableRows(Activity activity) {
        // Returns an empty list when no shown table is found.
        List<String> rows = new ArrayList<>();
        TableLayoutGroup table = table(activity.getWindow().getDecorView());
        if (table != null) {
            for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
                rows.add(String.join(" ", row.data));
            }
        }
        return rows;
    }

    private static TableLayoutGroup table(View view) {
        // Searches depth-first for the first TableLayoutGroup that isShown(), which requires it
        // and every parent to be visible and attached; returns null when there is none.
        if (view instanceof TableLayoutGroup && view.isShown()) {
            return (TableLayoutGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TableLayoutGroup found = table(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that takes clicks. */
    private static void tapParent(View view) {
        // Climbs while the view has no click listener and has a View parent; at the root it clicks
        // that view anyway.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Types the stock, price and amount on the buy page, confirms, and closes the answer. */
    private static void buy(Activity screen, String code, String price, String amount) throws Exception {
        // Each field is looked up on the page in front, since the tabs share ids.
        EditText codeEdit = (EditText) shown(screen.getWindow().getDecorView(), R.id.et_code);
        codeEdit.setText(code);
        // The wait is for one fixed stock name, so callers pass that stock's code, which is 601398
        // in every call here.
        assertTrue(waitFor(() -> screenTexts(screen).contains("工商银行")));
        ((EditText) shown(screen.getWindow().getDecorView(), R.id.et_price)).setText(price);
        ((EditText) shown(screen.getWindow().getDecorView(), R.id.et_num)).setText(amount);
        shown(screen.getWindow().getDecorView(), R.id.btn_entrust).performClick();
        idle(100);
        // Confirms the order; the answer dialog containing 合同号 is then closed.
        viewWithText(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("合同号")));
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
    }

    /** The view of that id that is shown (the page of the tab in front). */
    private static View shown(View view, int id) {
        // Searches depth-first for the first view with that id that isShown(); returns null when
        // there is none.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
