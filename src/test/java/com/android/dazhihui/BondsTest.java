/*
 * Drives the account menu's bond and offer screens end to end under Robolectric. Each test logs in
 * through TradeUi.loginToTradeMenu, taps a menu item and follows the Activity it starts. It then
 * types into that screen's views and waits for the TradeServer's answers to appear in views,
 * tables or dialogs. setUp starts a TradeServer over a TradeBook built from QuoteData and points
 * the app's trade address at its port; tearDown undoes that and stops the server. Where a screen
 * needs holdings, they are bought first with a packet sent through ask. queryRows, table and
 * currentPage locate the rows and pages that the assertions read.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.TradeUi.ask;
import static com.android.dazhihui.TradeUi.back;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.viewWithText;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseQuirys;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessTabActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAgreementSign;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseEntrustActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseMain;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The bond and offer jobs reached from the trade tab's menu (交易 → login → the menu of the
 * account): tender offer, bond pledge, agreed-repurchase queries; each against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BondsTest {
    /**
     * A new server per test, created in setUp and stopped in tearDown, so each test trades against
     * a fresh TradeBook.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // Started before its port is read; getPort() then goes into the trade address below.
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The trade address stored under TRADE_ADDRESS_KEY names this host and the server's port,
        // so the test's trade login and packets go to it.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The phone login is set directly to the test account's mobile and communication password,
        // the same pair FirstRunTradeTest expects after going through MobileLogin.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // These singletons outlive a single test within the run, so their trade state and server
        // callback are reset before the next login.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    /**
     * Undoes setUp in reverse order: trade state cleared, the channel reset and pointed at no
     * server, the saved address removed, then the server stopped.
     */
    @After
    public void tearDown() {
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /** 要约收购 → 要约申报: the declared shares are locked, so the rest can't be declared twice. */
    @Test
    public void tenderOfferDeclarationLocksTheShares() throws Exception {
        MainScreen main = loginToTradeMenu();
        // Shares must be held before they can be declared. This buys 300 at 240.00, and buy fails
        // the test if the order is refused.
        buy("300750", "240.00", "300");
        tapMenuItem(main, "要约收购");
        Activity menu = follow(main);
        // The class name is the failure message, so a wrong screen is named in the report.
        assertTrue(menu.getClass().getName(), menu instanceof TenderOfferMenu);
        menu.findViewById(R.id.iv_offer_declare).performClick();
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof TenderOfferFragmentActivity);
        // Gives the new screen's views time to come up before declare types into them.
        idle(300);

        // the code brings the offer's security (12338) and the shares held (11146)
        declare(screen, "200");
        // Y1 is the first contract number in this book, so this is the first declaration accepted.
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：Y1")));
        // Closed so that the next dialog text read belongs to the second declaration.
        ShadowDialog.getLatestDialog().dismiss();

        // 200 of the 300 shares are locked: another 200 are refused
        declare(screen, "200");
        // 300 held minus 200 locked leaves 100, so a second declaration of 200 is refused with
        // 可申报数量不足.
        assertTrue(waitFor(() -> dialogText().contains("可申报数量不足")));
    }

    /** 债券质押业务 → 质押入库: the bonds pledged leave the bonds that can go in, and can come out. */
    @Test
    public void bondsPledgedIntoTheLibraryCanComeOut() throws Exception {
        MainScreen main = loginToTradeMenu();
        // Buys 300 of the bond at 101.00 as the holding the pledge draws on.
        buy("019547", "101.00", "300");
        tapMenuItem(main, "债券质押业务");
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof BondBusinessTabActivity);
        // The tab pages count from 0: page 1 is 质押入库 here, and page 2 is 质押出库 further down.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage);
        pager.setCurrentItem(1);
        idle(300);
        // Read from the activity's current fragment, so the views found belong to the page just
        // selected.
        View in = currentPage(pager);
        ((EditText) in.findViewById(R.id.et_code)).setText("019547");
        TextView name = (TextView) in.findViewById(R.id.tv_name);
        TextView count = (TextView) in.findViewById(R.id.tv_count);
        assertTrue("bond (11102)", waitFor(() -> "16国债19".equals(name.getText().toString())));
        // All 300 bought can go in before any pledge.
        assertTrue("can go in (12124)", waitFor(() -> "300".equals(count.getText().toString())));
        ((EditText) in.findViewById(R.id.et_num)).setText("200");
        in.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        // The confirm dialog's 确定 sends the pledge of 200.
        button(dialogView(), "确定").performClick();
        // P1 is the first pledge contract in this book.
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：P1")));
        ShadowDialog.getLatestDialog().dismiss();

        // 质押出库 offers the 200 in the library
        pager.setCurrentItem(2);
        // Waits for the out page to come up before typing into it.
        idle(300);
        View out = currentPage(pager);
        ((EditText) out.findViewById(R.id.et_code)).setText("019547");
        TextView outCount = (TextView) out.findViewById(R.id.tv_count);
        // Only the 200 pledged can come out; the 100 left unpledged are not counted.
        assertTrue("can come out (12124)", waitFor(() -> "200".equals(outCount.getText().toString())));
    }

    /** 债券质押业务: a reply that comes without its trade packet (the connection lost) is told as such. */
    @Test
    public void bondReplyWithoutPacketTellsOfTheLostConnection() throws Exception {
        // No purchase is needed first, because this test uses only the screen, not holdings.
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "债券质押业务");
        TradeTabBaseActivity screen = (TradeTabBaseActivity) follow(main);
        idle(300);
        // handleResponse is called directly with no request and a TradeResponse2 of null and 0, a
        // reply that carries no trade packet, without going through the network.
        screen.getCurrentFragment().handleResponse(null, new TradeResponse2(null, 0));
        // The toast text must match exactly, including its two leading full-width spaces.
        assertEquals("　　连接失败，请重试。", ShadowToast.getTextOfLatestToast());
    }

    /** 约定购回 → 待购回合约查询: the account's open contract within the dates asked. */
    @Test
    public void agreedRepurchaseQueryShowsTheOpenContract() throws Exception {
        // Only the login's effects are needed; the menu itself is built separately below.
        loginToTradeMenu();
        // Built straight with Robolectric; setup() takes the menu through its lifecycle up to
        // resumed and visible.
        Activity menu = Robolectric.buildActivity(AgreedRepurchaseMenu.class).setup().get();
        tapMenuItem(menu, "3.待购回合约查询");
        // Takes the intent the menu item started, so the query screen receives its extras when
        // built from it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AgreedRepurchaseQuirys.class, next).setup().get();
        TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout_h);
        // Waits until the server's reply fills the table.
        assertTrue("contracts (12394)", waitFor(() -> table.getDataModel().size() > 0));
        List<String> shown = new ArrayList<>();
        // Each row's cells are joined by spaces, so the whole row can be matched as one string.
        for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
            shown.add(String.join(" ", row.data));
        }
        // There must be exactly one row, starting with contract H1 and the values the book holds
        // for it.
        assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).startsWith("H1 浦发银行 600000 A000000001 10000"));
    }

    /**
     * 报价回购: without a signed agreement the signing screen opens; once signed, the product list,
     * and a product bought from it takes the amount from the funds; the contract shows in 持仓, is
     * booked to end early from there, renews to another day from 续作, is listed in 撤单, and the 查询 menu's screens show it.
     */
    @Test
    public void quotedRepurchaseOpensOnceSignedAndBuysAProduct() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "报价回购");
        // The menu item first asks for the agreement state and starts a screen only once that
        // answers, so the test waits for a started intent before calling follow.
        assertTrue("agreement state (12376)", waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity sign = follow(main);
        // The agreement is not yet signed in this fresh book, so the signing screen opens.
        assertTrue(sign.getClass().getName(), sign instanceof OfferRepurchaseAgreementSign);
        // signed as the signing screen sends it
        TradePacket signed = ask(TradeUtils.createPacket("12380").put("1026", "0").put("1864", "3")
                .put("1021", "1").put("1019", "A000000001"));
        // Signed with the same packet the signing screen sends, through ask rather than through
        // its views; it must succeed before the item is tapped again.
        assertTrue(signed.getMessage(), signed.isSuccess());

        tapMenuItem(main, "报价回购");
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity home = follow(main);
        // Now that the agreement is signed, the same item opens the product list instead.
        assertTrue(home.getClass().getName(), home instanceof OfferRepurchaseMain);
        TableLayoutGroup table = table(home.getWindow().getDecorView());
        // The list must hold two products.
        assertTrue("products (12190)", waitFor(() -> table.getDataModel().size() == 2));
        long now = SystemClock.uptimeMillis();
        // Two pixels under the header lands on the first data row; a DOWN at x 10, then an UP 50
        // ms later, makes the tap.
        float y = table.getHeaderHeight() + 2;
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        Activity entrust = follow(home);
        assertTrue(entrust.getClass().getName(), entrust instanceof OfferRepurchaseEntrustActivity);
        TextView balance = (TextView) entrust.findViewById(R.id.kyye_tv);
        // 100000.00 are the funds before any purchase.
        assertTrue("funds (12328)", waitFor(() -> "100000.00".equals(balance.getText().toString())));

        // a lone decimal point, as typing an amount may start, gives no interest yet
        ((EditText) entrust.findViewById(R.id.entrust_et)).setText(".");
        assertEquals("0.00元", ((TextView) entrust.findViewById(R.id.yqsy_tv)).getText().toString());
        ((EditText) entrust.findViewById(R.id.entrust_et)).setText("5000");
        // Confirm, then the dialog's 确定 sends the buy of 5000.
        entrust.findViewById(R.id.confirm_btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        // B1 is the first repurchase contract in this book.
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：B1")));
        TradePacket funds = ask(TradeUtils.createPacket("12328").put("1021", "1"));
        // Funds asked for directly: 100000.00 − 5000 = 95000.00.
        assertTrue(funds.getString(0, "1078"), "95000.00".equals(funds.getString(0, "1078")));
        ShadowDialog.getLatestDialog().dismiss();
        // the list formats the rates it is sent as fractions (12190) as percents
        List<String> product = Arrays.asList(table.getDataModel().get(0).data);
        // A rate sent as a fraction of 0.028 shows as 2.80%; the first product carries 2.80% and
        // 0.35%.
        assertTrue(product.toString(), product.contains("2.80%") && product.contains("0.35%"));
        // Returns to the home screen, whose entries the steps below tap.
        back(entrust, home);

        // 持仓 (12410): the contract, with the interest due at maturity
        home.findViewById(R.id.ll_holding).performClick();
        Activity hold = follow(home);
        // Waits for B1 to show before reading the texts once.
        assertTrue(waitFor(() -> screenTexts(hold).contains("B1")));
        List<String> held = screenTexts(hold);
        // The text after the 金额 label is the contract's 5000.
        assertEquals(held.toString(), "5000", held.get(held.indexOf("金额") + 1));
        assertTrue(held.toString(), held.contains("+2.69"));
        // its 提前购回, booked for tomorrow (12202, 12204)
        hold.findViewById(R.id.iv).performClick();
        idle(100);
        viewWithText(hold.getWindow().getDecorView(), "提前购回").performClick();
        Activity advance = follow(hold);
        advance.findViewById(R.id.order_select_rl).performClick();
        idle(300);
        // Tomorrow is worked out from today's date, so the booking is one day ahead whatever day
        // the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((TextView) advance.findViewById(R.id.order_date_tv)).setText(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()));
        advance.findViewById(R.id.confirm_btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        // The booking for tomorrow is accepted.
        assertTrue(waitFor(() -> dialogText().contains("预约提前购回已受理")));
        ShadowDialog.getLatestDialog().dismiss();
        // Goes back through the held screen to home, in the reverse of the order they were opened.
        back(advance, hold);
        back(hold, home);
        // 续作 → 续作变更 (12402, 12404): the contract renews until another day
        home.findViewById(R.id.ll_sequel).performClick();
        Activity sequel = follow(home);
        // Switches the screen to 续作变更, whose list holds the contracts that can be renewed.
        sequel.findViewById(R.id.modify_continue_rl).performClick();
        ListView renewing = sequel.findViewById(R.id.hold_list);
        // Exactly one contract can be renewed, B1.
        assertTrue(waitFor(() -> renewing.getAdapter().getCount() == 1));
        // Lets the list lay out its row before child 0 is clicked.
        idle(100);
        renewing.getChildAt(0).performClick();
        ((TextView) sequel.findViewById(R.id.order_date_tv)).setText("2028-01-05");
        // The date typed as 2028-01-05 comes back in the answer as 20280105.
        sequel.findViewById(R.id.send_btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("合约B1续作至20280105")));
        ShadowDialog.getLatestDialog().dismiss();
        back(sequel, home);
        // 撤单 (12286): today's order, with its rate
        home.findViewById(R.id.ll_cancel).performClick();
        Activity cancel = follow(home);
        assertTrue(waitFor(() -> screenTexts(cancel).contains("B1")));
        List<String> order = screenTexts(cancel);
        // The text after 年利率： is 2.80, without the % the product list adds.
        assertEquals(order.toString(), "2.80", order.get(order.indexOf("年利率：") + 1));
        back(cancel, home);

        // Opens the 查询 menu; queryRows returns to it after each item.
        home.findViewById(R.id.ll_search).performClick();
        Activity query = follow(home);
        // 自动展期合约查询 (12194): renewed until the day set
        assertTrue(queryRows(query, "自动展期合约查询").get(0).endsWith("20280105"));
        // 质押券明细查询 (12210): the bonds pledged for the contract
        assertEquals("[16国债19 B1 52 0.98 50]", queryRows(query, "质押券明细查询").toString());
        // 预约提前终止查询 (12418): the contract booked, its rates in %
        List<String> booked = queryRows(query, "预约提前终止查询");
        // Exactly one booked contract, B1, with its rate in percent.
        assertTrue(booked.toString(), booked.size() == 1 && booked.get(0).contains("B1") && booked.get(0).contains("2.80%"));
        // 续购协议查询 (12376): the renewal agreement to sign, then signed
        tapMenuItem(query, "续购协议查询");
        // The intent started by the query menu is built with StartApp.start; that screen then
        // starts another one, which the wait below looks for.
        Activity protocol = StartApp.start(shadowOf(query).getNextStartedActivity());
        assertTrue(waitFor(() -> shadowOf(protocol).peekNextStartedActivity() != null));
        Activity renewal = follow(protocol);
        // The renewal agreement text is shown before signing.
        assertTrue(screenTexts(renewal).toString(), screenTexts(renewal).contains("本人已阅读并同意报价回购续购协议"));
        ((CheckBox) renewal.findViewById(R.id.checkbox)).setChecked(true);
        // Signs with the box ticked.
        renewal.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> dialogText().contains("协议签署成功")));
        button(dialogView(), "确定").performClick();
        back(renewal, protocol);
        back(protocol, query);
        // Tapped again after signing, the item now answers 已签署 in a dialog.
        tapMenuItem(query, "续购协议查询");
        Activity state = follow(query);
        assertTrue(waitFor(() -> dialogText().contains("已签署")));
        ShadowDialog.getLatestDialog().dismiss();
        back(state, query);
        // 合约查询 and 报价回购电子签约: the agreement signed, by its name, opening its page
        for (String item : new String[]{"合约查询", "报价回购电子签约"}) {
            // Both items lead to a document list whose 报价回购业务协议 entry opens in BrowserActivity.
            tapMenuItem(query, item);
            assertTrue(waitFor(() -> shadowOf(query).peekNextStartedActivity() != null));
            Activity documents = follow(query);
            tapMenuItem(documents, "报价回购业务协议");
            assertTrue(follow(documents) instanceof BrowserActivity);
            back(documents, query);
        }
        // Back to home for the last step.
        back(query, home);

        // 撤单 (12288) of today's only order: its row leaves the list
        home.findViewById(R.id.ll_cancel).performClick();
        Activity today = follow(home);
        assertTrue(waitFor(() -> screenTexts(today).contains("B1")));
        // Cancels today's only order, B1.
        today.findViewById(R.id.send_btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("赎回成功")));
        ShadowDialog.getLatestDialog().dismiss();
        // Gives the list time to refresh before waiting for the row to leave.
        idle(300);
        // B1 must be gone from the screen's texts.
        assertTrue(screenTexts(today).toString(), waitFor(() -> !screenTexts(today).contains("B1")));
    }

    /** The rows the query menu's item shows, each as its cells joined by spaces. */
    private static List<String> queryRows(Activity menu, String item) throws Exception {
        // Opens the item's screen from the menu; the assertion names the item if no rows appear.
        tapMenuItem(menu, item);
        Activity screen = follow(menu);
        List<String> rows = new ArrayList<>();
        assertTrue(item, waitFor(() -> {
            // The table is looked up again on each poll, because the screen may not have one yet;
            // t != null guards that case.
            TableLayoutGroup t = table(screen.getWindow().getDecorView());
            return t != null && t.getDataModel().size() > 0;
        }));
        // Looked up again after the wait, with each row's cells joined by spaces.
        for (TableLayoutGroup.TableRow2 row : table(screen.getWindow().getDecorView()).getDataModel()) {
            rows.add(String.join(" ", row.data));
        }
        // Goes back so that the next call starts from the menu.
        back(screen, menu);
        return rows;
    }

    // ------------------------------------------------------------------ helpers

    private static void declare(Activity screen, String quantity) throws InterruptedException {
        // Types the offer's security code each time and waits for its name before filling the
        // rest, so the fields are filled against a known offer.
        EditText code = (EditText) screen.findViewById(R.id.et_code);
        code.setText("300750");
        TextView name = (TextView) screen.findViewById(R.id.tv_name);
        assertTrue("offer (12338)", waitFor(() -> "宁德时代".equals(name.getText().toString())));
        ((EditText) screen.findViewById(R.id.et_user_code)).setText("990001");
        ((EditText) screen.findViewById(R.id.et_number)).setText(quantity);
        // Sends the given quantity; 确定 in the confirm dialog submits it, and the answer dialog is
        // left for the caller to read.
        screen.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        idle(50);
    }

    /** A buy at or above the last price, which the stand-in fills at once. */
    private static void buy(String code, String price, String amount) throws Exception {
        // A buy packet sent straight through ask, with the code under 1036, the price under 1041
        // and the amount under 1040.
        TradePacket placed = ask(TradeUtils.createPacket("11116").put("1026", "0")
                .put("1036", code).put("1041", price).put("1040", amount));
        // A refused buy fails the test here, with the server's message.
        assertTrue(placed.getMessage(), placed.isSuccess());
    }

    private static TableLayoutGroup table(View view) {
        // Searches depth-first in child order for the first TableLayoutGroup whose own visibility
        // is VISIBLE, even if a parent hides it; returns null when there is none.
        if (view instanceof TableLayoutGroup && view.getVisibility() == View.VISIBLE) {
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

    /**
     * The pager's context must be a TradeTabBaseActivity, or the cast throws; the page returned is
     * the view of its current fragment.
     */
    private static View currentPage(ViewPager pager) {
        return ((TradeTabBaseActivity) pager.getContext()).getCurrentFragment().getView();
    }
}
