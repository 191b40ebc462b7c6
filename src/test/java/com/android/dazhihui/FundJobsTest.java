/*
 * Drives the fund screens of the trade menu end to end under Robolectric, with a local TradeServer
 * built over a TradeBook of loaded quote data taking the requests. setUp starts that server,
 * stores its address and the test account's login, and resets the trade singletons, so each test
 * begins logged out with untouched money and holdings. Each test logs in through loginToTradeMenu,
 * follows the activities that open one after another, fills fields and taps, then waits on dialog
 * text or view state. The private helpers at the end share the repeated steps: opening the fund
 * screen, finding a product's buy button, buying an open-end fund, reading the fund documents and
 * tapping. tearDown undoes the shared state in the reverse direction.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.texts;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.FundActivityNew;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoAddActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundDetailProductActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The fund jobs reached from the trade menu (交易 → login → the menu of the account): on-exchange
 * funds, open-end funds and fund auto-investment, each done against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so contract numbers begin at F1 and the money is whole again in
        // every test.
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // The port is not fixed: the address saved below reads it back with getPort.
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The login the trade screens will use comes from this static field, so it must be set
        // before loginToTradeMenu runs.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The TradeManager and TradeDataManager singletons outlive a test; clearing them here
        // keeps an earlier test's session or callback from leaking in.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // The channel is reset and its server cleared before the server stops, so no request of
        // the next test goes to this closed port.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    @Test
    public void onExchangeFundPurchaseTakesTheMoneyAndIsRefusedBeyondIt() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "LOF基金");
        // follow returns the activity the main screen just started; the check below needs it to be
        // a fund menu exposing its tabs.
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof IFundMenu);
        IFundMenu menu = (IFundMenu) screen;
        idle(300);
        tap(find(screen.getWindow().getDecorView(), "场内申购"));
        idle(300);
        // Tapping the tab should select index 1; the page read next is that tab's fragment view.
        assertEquals(1, menu.getCurrentIndex());
        View page = menu.getCurrentFragment().getView();

        // the code brings the fund's name (11102) once the code is complete
        purchase(page, "60000");
        assertTrue(waitFor(() -> dialogText().contains("是否确定申购？")));
        assertTrue(dialogText(), dialogText().contains("50ETF"));
        // Money starts at 100000, so this 60000 purchase passes and leaves 40000.
        button(dialogView(), "确定").performClick();
        // 22028 (the fund's risk suits the account), the suitability check (22012), then 12018
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：F1")));
        ShadowDialog.getLatestDialog().dismiss();

        // 40000 are left: the same amount again is refused
        purchase(page, "60000");
        assertTrue(waitFor(() -> dialogText().contains("是否确定申购？")));
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("可用资金不足")));
    }

    @Test
    public void openEndFundBoughtFromTheProductListIsHeldThenRedeemed() throws Exception {
        MainScreen main = loginToTradeMenu();
        Activity fund = openFunds(main);
        // The empty-holdings view shows only after the holdings reply arrives, hence the wait
        // rather than a plain check.
        assertTrue("nothing held yet (11906)", waitFor(() -> fund.findViewById(R.id.nsv_nothing).getVisibility() == View.VISIBLE));

        // 基金购买: the products (22034, 11916), one of them, then 立即申购
        fund.findViewById(R.id.jijingoumai).performClick();
        Activity products = follow(fund);
        assertTrue(products.getClass().getName(), products instanceof FundProductInfoActivity);
        tap(buyButtonOf(products, "示例成长混合"));
        Activity detail = follow(products);
        assertTrue(detail.getClass().getName(), detail instanceof FundDetailProductActivity);
        detail.findViewById(R.id.btn_buynow).performClick();
        Activity entrust = follow(detail);
        assertTrue(entrust.getClass().getName(), entrust instanceof FundEntrustNew);
        TextView name = (TextView) entrust.findViewById(R.id.fe_tx4);
        assertTrue(waitFor(() -> "示例成长混合".equals(name.getText().toString())));
        // The net value 1.2345 shown here is what turns money into shares: 12345 / 1.2345 = 10000
        // shares, the amount checked before redemption.
        assertEquals("1.2345", ((TextView) entrust.findViewById(R.id.tv_value)).getText().toString());

        // below the fund's minimum the order is refused
        buyOpenFund(entrust, "50");
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("金额低于最低限额100元")));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) entrust.findViewById(R.id.fe_tx1)).setText("000101");
        assertTrue(waitFor(() -> "示例成长混合".equals(name.getText().toString())));
        buyOpenFund(entrust, "12345");
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：F1")));

        // the fund screen now lists the fund bought (its shares held at once, 11906)
        Activity again = openFunds(main);
        RecyclerView list = (RecyclerView) again.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1));
        // A short idle lets the row be bound before its texts are read.
        idle(200);
        assertTrue(texts(list, new ArrayList<>()).toString(), texts(list, new ArrayList<>()).contains("示例成长混合"));

        // 赎回: part of the 10000 shares are sold back (11906 the shares held, 11900)
        again.findViewById(R.id.shuhui).performClick();
        Activity redeem = follow(again);
        idle(300);
        ((EditText) redeem.findViewById(R.id.fi_code)).setText("000101");
        TextView available = (TextView) redeem.findViewById(R.id.fi_available);
        // 10000.00 available confirms the shares from the 12345 purchase.
        assertTrue(waitFor(() -> "10000.00".equals(available.getText().toString())));
        ((EditText) redeem.findViewById(R.id.fi_amount)).setText("4000");
        redeem.findViewById(R.id.fi_submit).performClick();
        idle(100);
        tap(find(dialogView(), "确定"));
        // F2 follows the purchase's F1, both from this test's server.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("赎回委托已提交，合同号：F2")));
        ((EditText) redeem.findViewById(R.id.fi_code)).setText("000101");
        // Retyping the code refreshes the available shares: 10000 - 4000 = 6000.00.
        assertTrue(waitFor(() -> "6000.00".equals(available.getText().toString())));
    }

    @Test
    public void fundOfACompanyWithoutAnAccountOffersToOpenOneAndSendsNoOrder() throws Exception {
        MainScreen main = loginToTradeMenu();
        Activity fund = openFunds(main);
        fund.findViewById(R.id.jijingoumai).performClick();
        Activity products = follow(fund);
        tap(buyButtonOf(products, "示例科技股票"));
        Activity detail = follow(products);
        detail.findViewById(R.id.btn_buynow).performClick();
        Activity entrust = follow(detail);
        TextView name = (TextView) entrust.findViewById(R.id.fe_tx4);
        assertTrue(waitFor(() -> "示例科技股票".equals(name.getText().toString())));

        ((EditText) entrust.findViewById(R.id.fe_tx2)).setText("2000");
        entrust.findViewById(R.id.fe_btn).performClick();
        idle(100);
        // Confirming sends the order on, but this fund's company has no account, so the chain
        // stops at the offer to open one.
        tap(find(dialogView(), "确定"));
        // 11924: no account with this fund company yet
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("您购买的基金尚未开通基金公司账号，是否开通？")));
        ShadowDialog.getLatestDialog().dismiss();
        Activity again = openFunds(main);
        TextView money = (TextView) again.findViewById(R.id.can_used_money);
        // Two number formats are accepted; either way the money is still the full 100000, so no
        // order was placed.
        assertTrue(money.getText().toString(), waitFor(() -> money.getText().toString().startsWith("100,000.00")
                || money.getText().toString().startsWith("100000.00")));
    }

    @Test
    public void autoInvestmentPlanAddedIsListed() throws Exception {
        MainScreen main = loginToTradeMenu();
        Activity fund = openFunds(main);
        fund.findViewById(R.id.more).performClick();
        Activity more = follow(fund);
        tapMenuItem(more, "基金定投");
        Activity plans = follow(more);
        assertTrue(plans.getClass().getName(), plans instanceof FundAutoInvestmentMain);
        // The list must be gone and the no-record view shown before any plan is added.
        assertTrue("no plan yet (12086)", waitFor(() -> plans.findViewById(R.id.listView).getVisibility() == View.GONE
                && plans.findViewById(R.id.norecord).getVisibility() == View.VISIBLE));

        // 新增定投: pick the fund from the products, then amount, period and end condition
        plans.findViewById(R.id.btn_investment).performClick();
        Activity products = follow(plans);
        tap(buyButtonOf(products, "示例成长混合"));
        Activity add = follow(products);
        assertTrue(add.getClass().getName(), add instanceof FundAutoAddActivity);
        EditText money = (EditText) add.findViewById(R.id.et_money_amount);
        // The hint appears only once the chosen fund's data is loaded, so it doubles as the wait
        // before typing the amount.
        assertTrue(waitFor(() -> "最低100元起".equals(String.valueOf(money.getHint()))));
        money.setText("500");
        add.findViewById(R.id.tv_condition).performClick();
        // The intent is peeked before follow so it can be passed to receiveResult below.
        Intent ask = shadowOf(add).peekNextStartedActivity();
        Activity reach = follow(add);
        ((EditText) reach.findViewById(R.id.et_val)).setText("6000");
        reach.findViewById(R.id.btn_confirm).performClick();
        // Delivers the condition screen's result code and intent back to the add screen, as the
        // platform would when that screen finishes.
        shadowOf(add).receiveResult(ask, shadowOf(reach).getResultCode(), shadowOf(reach).getResultIntent());

        add.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("定投计划确认"));
        tap(find(dialogView(), "确定"));
        // 11924 (the company account is open), the fund's documents read, 22012, then 12082
        assertTrue(waitFor(() -> dialogText().contains("基金产品资料概要确认")));
        readFundDocuments();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("新增定投成功，委托编号D1")));

        // the plan list, opened again, shows the plan
        tapMenuItem(more, "基金定投");
        Activity listed = follow(more);
        View list = listed.findViewById(R.id.listView);
        assertTrue(texts(list, new ArrayList<>()).toString(), waitFor(() -> texts(list, new ArrayList<>()).contains("示例成长混合")));
        // The amount of 500 is shown with two decimals in the list.
        assertTrue(texts(list, new ArrayList<>()).contains("500.00"));
    }

    /** 交易 → 基金: what the trade menu's item 基金 opens. */
    private static Activity openFunds(MainScreen main) throws Exception {
        TradeUtils.openFunctionByName(main, "基金");
        Activity fund = follow(main);
        assertTrue(fund.getClass().getName(), fund instanceof FundActivityNew);
        return fund;
    }

    /** The buy button of the product of that name, as the list's adapter binds its row. */
    private static View buyButtonOf(Activity products, String name) throws InterruptedException {
        // The product list is a refresh view; the rows live in the adapter view it wraps.
        AdapterView<?> list = ((DzhRefreshListView) products.findViewById(R.id.listView)).getRefreshableView();
        // A one-element array, because the lambda can only capture an effectively final local yet
        // must hand the button back.
        View[] button = new View[1];
        assertTrue(name + " listed", waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh from the adapter with no recycled view, so a product is
                // found even when its row is not laid out on screen.
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                TextView shown = row.findViewById(R.id.name);
                if (shown != null && name.equals(shown.getText().toString())) {
                    button[0] = row.findViewById(R.id.btn_buy_now);
                    return true;
                }
            }
            return false;
        }));
        // May be null if the matched row has no buy button; tap then fails on its assertNotNull.
        return button[0];
    }

    /** Enters the amount, taps 申购 and confirms. */
    private static void buyOpenFund(Activity entrust, String amount) throws InterruptedException {
        ((EditText) entrust.findViewById(R.id.fe_tx2)).setText(amount);
        entrust.findViewById(R.id.fe_btn).performClick();
        idle(100);
        // The confirmation dialog must already be up after the 100 ms idle; this is checked at
        // once, not awaited.
        assertTrue(dialogText(), dialogText().contains("是否申购?"));
        tap(find(dialogView(), "确定"));
        // 11924 (the company account is open), then the fund's documents
        assertTrue(waitFor(() -> dialogText().contains("基金产品资料概要确认")));
        readFundDocuments();
    }

    /** Opens and confirms each document of the fund's summary dialog, ticks it and confirms. */
    private static void readFundDocuments() throws InterruptedException {
        // The summary view is kept, since dialogView changes while each document's own dialog is
        // open.
        View summary = dialogView();
        ViewGroup documents = (ViewGroup) summary.findViewById(R.id.llProtocol);
        for (int i = 0; i < documents.getChildCount(); i++) {
            // Each document opens its own dialog, which must be confirmed before the next one is
            // clicked.
            documents.getChildAt(i).performClick();
            idle(50);
            tap(find(dialogView(), "确认"));
            idle(50);
        }
        // The tick and the final confirm act on the kept summary, after every document has been
        // read.
        summary.findViewById(R.id.ivCheck).performClick();
        tap(find(summary, "确认"));
        idle(100);
    }

    /** Enters 510050 and the amount on the purchase tab and taps 申购. */
    private static void purchase(View page, String amount) throws InterruptedException {
        // The code field sits inside the if_tx2 container, so it is looked up within it.
        EditText code = (EditText) page.findViewById(R.id.if_tx2).findViewById(R.id.et_code);
        code.setText("510050");
        // Advances the main looper 2.1 seconds so tasks delayed after typing the code run and the
        // fund's name can be fetched.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> texts(page, new ArrayList<>()).contains("50ETF")));
        ((EditText) page.findViewById(R.id.if_tx3)).setText(amount);
        page.findViewById(R.id.if_btn).performClick();
        idle(100);
    }

    /** Taps the view, or the nearest parent that takes clicks. */
    private static void tap(View view) {
        assertNotNull(view);
        // Climbs while the view has no click listener; at the top of the tree the parent is no
        // longer a View, so the loop stops and the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
