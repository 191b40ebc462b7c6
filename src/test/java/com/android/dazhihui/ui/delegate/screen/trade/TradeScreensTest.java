/*
 * Robolectric tests of the trade screens reached through TradeCommonStock: entrust, cancel,
 * holdings and the query menu, each checked both on screen and in the server's order book. setUp
 * clears the crypto state and login flag, then stores the stub trade address and market server and
 * logs in through TradeManager, so every test begins with a logged-in account. Orders can also be
 * placed and listed straight over the trade connection with ask, to set up or verify state behind
 * the UI. texts and find walk only the visible view tree, and dialogView reads the latest showing
 * dialog; waitFor polls all of them.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeUi.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeMainFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * The buy/sell entrust, cancel, holdings and query screens (TradeCommonStock and its tabs) against the
 * trade stand-in, after a trade login through TradeManager as the login screen sends it. The
 * screen is opened as the stock screens' buy button opens it (TradeUtils.openTrade).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {
    /**
     * Started per test; setUp reads its ports before saving them.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        // Here the trade server is given only through this stored address, which login's connect
        // then uses.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        // Logging in inside setUp means every test, and every helper that calls ask, runs on an
        // established trade session.
        login();
    }

    @After
    public void tearDown() {
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    /**
     * Runs the main looper until the condition holds, at most 30 s; its clock moves no faster than
     * the real one, so requests time out no sooner than the app's timeouts say.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper 20 ms and then really sleeps 20 ms, so replies
            // arriving on other threads are delivered between passes.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still counts.
        return condition.getAsBoolean();
    }

    /** The handshake and the account login, as TradeLogin has TradeManager send them. */
    private static void login() throws Exception {
        // One-element array so the anonymous callbacks can write the outcome: 0 pending, 1
        // success, -1 failure.
        final int[] state = new int[1];
        TradeManager.getInstance().connect(new TradeManager.AccountCallback() {
            @Override
            public void onSuccess() {
                state[0] = 1;
            }

            @Override
            public void onFailure() {
                state[0] = -1;
            }
        }, false);
        // Waiting for any non-zero state and then requiring 1 lets a failure end the wait at once
        // instead of after 30 s.
        assertTrue("handshake", waitFor(() -> state[0] != 0) && state[0] == 1);
        TradeAccount account = new TradeAccount();
        account.setUserId(UserSession.userInfo[0]);
        account.setUserToken(UserSession.userInfo[1]);
        account.setAccount(TradeBook.TEST_ACCOUNT);
        account.setPassword(TradeBook.TEST_PASSWORD);
        account.setDepartCode("");
        account.setTypeCode("Z");
        // Cleared before the second step, so the handshake's 1 is not taken as a login success.
        state[0] = 0;
        TradeManager.getInstance().login(new TradeManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                state[0] = 1;
            }

            @Override
            public void onNetworkFailure() {
                state[0] = -1;
            }

            @Override
            public void onAccountChangeEvent(TradeManager.AccountChangeEvent event) {
                // Any account change event during login is treated as a failure.
                state[0] = -1;
            }
        }, account);
        assertTrue("login", waitFor(() -> state[0] != 0) && state[0] == 1);
    }

    private static TradePacket openOrders() throws Exception {
        // Function 11132 returns the open orders; tests count its rows to see what stands in the
        // book.
        return ask(TradeUtils.createPacket("11132"));
    }

    private static String placeOrder(String price, String amount) throws Exception {
        // The price argument goes under field 1041 and the amount under 1040, the same fields the
        // open-orders reply is checked against.
        TradePacket placed = ask(TradeUtils.createPacket("11116").put("1026", "0").put("1021", "1")
                .put("1036", "600000").put("1041", price).put("1040", amount));
        // The server's message becomes the failure text if the order is rejected.
        assertTrue(placed.getMessage(), placed.isSuccess());
        // Field 1042 of the first row is returned; the cancel test expects it after "合同号:" in the
        // cancel dialog.
        return placed.getString(0, "1042");
    }

    /** TradeCommonStock as the stock screens' buy button opens it, with the stock filled in. */
    private static TradeCommonStock openBuyScreen() throws Exception {
        // A plain activity stands as the caller so openTrade has something to start the trade
        // screen from.
        Activity stockScreen = Robolectric.buildActivity(Activity.class).setup().get();
        TradeUtils.openTrade(stockScreen, 1, "600000", null, 11);
        Intent intent = shadowOf(stockScreen).getNextStartedActivity();
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        // Ready once the stock name and a "可买N股" line are both shown, that is, once the quote and
        // the maximum-buy reply have both been applied.
        assertTrue("stock details", waitFor(() -> texts(screen).contains("浦发银行")
                && texts(screen).stream().anyMatch(t -> t.matches("可买\\d+股"))));
        return screen;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Depth-first and in view order, which the tests rely on when they read a value as the entry
     * right after its label. Any view that is not VISIBLE is skipped with its whole subtree, and
     * empty texts are left out.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns the first visible TextView whose whole text equals the given one in depth-first
     * order, or null when there is none.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever shown and when the latest one is dismissed, so callers
        // can poll for a dialog to appear.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static void enter(Activity screen, String price, String amount) {
        ((EditText) screen.findViewById(R.id.et_price)).setText(price);
        ((EditText) screen.findViewById(R.id.et_num)).setText(amount);
        screen.findViewById(R.id.btn_entrust).performClick();
        // The click's posted work, the confirm dialog or a toast, only runs once the looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buyEnteredAndConfirmedStandsInTheOrderBook() throws Exception {
        TradeCommonStock screen = openBuyScreen();
        // A buy of 200 at 10.00, below the last price, so it stays open in the book rather than
        // filling.
        enter(screen, "10.00", "200");
        View confirm = dialogView();
        assertNotNull(confirm);
        List<String> lines = texts(confirm, new ArrayList<>());
        assertTrue(lines.toString(), lines.contains("您确认买入吗？") && lines.contains("A000000001") && lines.contains("10.00"));
        find(confirm, "确定").performClick();
        // The result dialog replaces the confirm one; the contract number in it shows the server
        // accepted the order.
        assertTrue(waitFor(() -> dialogView() != null && texts(dialogView(), new ArrayList<>()).toString().contains("合同号")));

        // Checked on the server side, independent of what the screen shows.
        TradePacket open = openOrders();
        assertEquals(1, open.getRowCount());
        assertEquals("600000", open.getString(0, "1036"));
        assertEquals("0", open.getString(0, "1026"));
        assertEquals("10.00", open.getString(0, "1041"));
        assertEquals("200", open.getString(0, "1040"));
    }

    /** The buy screen made again (a rotation) shows one entrust page, not the old one under a new one. */
    @Test
    public void recreatedBuyScreenHoldsOneEntrustPage() throws Exception {
        Activity stockScreen = Robolectric.buildActivity(Activity.class).setup().get();
        TradeUtils.openTrade(stockScreen, 1, "600000", null, 11);
        ActivityController<TradeCommonStock> controller = Robolectric.buildActivity(TradeCommonStock.class,
                shadowOf(stockScreen).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> texts(controller.get()).contains("浦发银行")));
        // Recreation rebuilds the activity from saved state, as a rotation does, and the fragment
        // managers restore their fragments.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        TradeMainFragment tab = null;
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeMainFragment) {
                tab = (TradeMainFragment) f;
            }
        }
        assertNotNull(tab);
        // Exactly one child page under the entrust tab; a page restored plus a page added anew
        // would make two.
        assertEquals(1, tab.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void entrustNeedsEveryFieldAndWarnsOfLimitAndMaximumBeforeSending() throws Exception {
        TradeCommonStock screen = openBuyScreen();
        enter(screen, "10.00", "");
        // An empty amount stops the entrust before any dialog; the toast text begins with two
        // ideographic spaces and must match exactly.
        assertEquals("\u3000\u3000股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogView() == null);

        // the price steps by one cent
        screen.findViewById(R.id.img_price_up).performClick();
        // One tap on the up arrow moves 10.00 to 10.01.
        assertEquals("10.01", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());

        // above the limit-up price (11.35) and more than the 9500 that can be bought
        enter(screen, "11.50", "10000");
        View confirm = dialogView();
        String warning = texts(confirm, new ArrayList<>()).toString();
        assertTrue(warning, warning.contains("买入的价格高于涨停价,交易可能不会成功!"));
        // 100000.00 / 10.44 ≈ 9578 shares, shown as 9500, so 10000 is more than can be bought and
        // the dialog warns while still asking to confirm.
        assertTrue(warning, warning.contains("买入数量大于最大可买,交易可能不会成功!"));
        find(confirm, "取消").performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the confirm sends nothing, so the book stays empty.
        assertEquals(0, openOrders().getRowCount());
    }

    @Test
    public void cancelTabListsTheOpenOrderAndCancellingTakesItOut() throws Exception {
        // The order is placed straight on the connection before the screen opens, so the cancel
        // tab finds it on its first query.
        String no = placeOrder("10.00", "200");
        TradeCommonStock screen = openBuyScreen();
        screen.findViewById(R.id.tv_cancel).performClick();
        assertTrue(waitFor(() -> texts(screen).contains("浦发银行")));
        List<String> card = texts(screen);
        // Each card lists a label followed by its value, so the value is read at the label's index
        // plus one.
        assertEquals("10.00", card.get(card.indexOf("委托价格") + 1));
        assertEquals("200", card.get(card.indexOf("委托数量") + 1));

        // Tapping the open order's card brings up the cancel confirmation.
        screen.findViewById(R.id.cardlist_listview).findViewById(R.id.tv_date).performClick();
        ShadowLooper.idleMainLooper();
        View confirm = dialogView();
        List<String> lines = texts(confirm, new ArrayList<>());
        // The dialog's contract number must be the one returned when the order was placed.
        assertTrue(lines.toString(), lines.contains("确认撤单") && lines.get(lines.indexOf("合同号:") + 1).equals(no));
        find(confirm, "确定").performClick();
        assertTrue(waitFor(() -> dialogView() != null && texts(dialogView(), new ArrayList<>()).contains("撤单已报！")));

        assertEquals(0, openOrders().getRowCount());
        // After the cancel, the tab queries again and the order's card disappears.
        assertTrue(waitFor(() -> !texts(screen).contains("浦发银行")));
    }

    @Test
    public void holdingsTabShowsThePositionAndTheQueryTabTodaysOrders() throws Exception {
        // at the last price (10.45) the buy fills at once
        placeOrder("10.45", "200");
        TradeCommonStock screen = openBuyScreen();
        // 100000.00 less the 2090.00 paid buys 9300 more at 10.44
        assertTrue(texts(screen).contains("可买9300股"));

        screen.findViewById(R.id.tv_cc).performClick();
        // The holdings table exists only once the tab's view is made, and it fills only after the
        // reply, so both are polled.
        assertTrue(waitFor(() -> screen.findViewById(R.id.trade_query_table) != null
                && !((TableLayoutGroup) screen.findViewById(R.id.trade_query_table)).getDataModel().isEmpty()));
        TableLayoutGroup table = screen.findViewById(R.id.trade_query_table);
        // Columns are located by header name, so a change in column order does not break the
        // checks.
        List<String> headers = Arrays.asList(table.getHeaderColumn());
        TableLayoutGroup.TableRow2 row = table.getDataModel().get(0);
        assertEquals(1, table.getDataModel().size());
        assertEquals("浦发银行", row.data[headers.indexOf("证券名称")]);
        assertEquals("200", row.data[headers.indexOf("股票余额")]);
        assertEquals("200", row.data[headers.indexOf("可用余额")]);
        // 200 × 10.45 = 2090.00 at the fill price.
        assertEquals("2090.00", row.data[headers.indexOf("参考市值")]);

        // 查询 > 当日查询: today's orders, the filled buy among them
        screen.findViewById(R.id.tv_search).performClick();
        assertTrue(waitFor(() -> find(screen.getWindow().getDecorView(), "当日查询") != null));
        ListView menu = screen.findViewById(R.id.lv);
        View item = find(screen.getWindow().getDecorView(), "当日查询");
        // Climbs from the matched text to the menu's direct child, the row view performItemClick
        // needs along with its index.
        while (item.getParent() != menu) {
            item = (View) item.getParent();
        }
        menu.performItemClick(item, menu.indexOfChild(item), 0);
        // The query screen's intent is only recorded; the test builds the activity from it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        Activity today = Robolectric.buildActivity(TradeTabFragmentActivity.class, next).setup().get();
        assertTrue(waitFor(() -> texts(today).contains("浦发银行")));
        List<String> card = texts(today);
        assertEquals("200", card.get(card.indexOf("成交数量") + 1));

        // 查询 > 交割单 (11152): the buy delivered, its 2090.00 paid out
        item = find(screen.getWindow().getDecorView(), "交割单");
        while (item.getParent() != menu) {
            item = (View) item.getParent();
        }
        menu.performItemClick(item, menu.indexOfChild(item), 0);
        Activity statement = Robolectric.buildActivity(TradeQueryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // a fresh install lists queries as cards: the card's folded columns open with its arrow
        assertTrue(waitFor(() -> texts(statement).contains("证券买入")));
        // The arrow unfolds the card's hidden columns, making the amount visible to texts.
        statement.findViewById(R.id.iv).performClick();
        List<String> delivered = texts(statement);
        // The amount is negative because the 2090.00 paid for the buy left the account.
        assertEquals(delivered.toString(), "-2090.00", delivered.get(delivered.indexOf("发生金额") + 1));
    }
}
