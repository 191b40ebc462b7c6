/*
 * Tests the risk-control and stop-loss screens under Robolectric against the trade and quote
 * servers started by StubServers. setUp stores the trade server address in DzhDatabase, resets
 * CryptoPacket and the logged-in flag, sets the session's mobile and comm password, then logs in
 * through TradeManager, so every test starts on a logged-in trade session. tearDown resets the
 * TradeChannel singleton and clears its server. The screen test buys first through TradeUi, waits
 * for the list and totals that load asynchronously, then opens a position's stop-loss screen and
 * checks its conversions between percentage and price.
 */
package com.android.dazhihui.ui.delegate.newtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeUi;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.riskcontrol.RiskControlScreen;
import com.android.dazhihui.ui.delegate.newtrade.riskcontrol.StopLossAndLimit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * Risk control of the trade assistant: the risk-control screen shows the account's total
 * assets and yield (11104) and its positions (11146); a position opens its stop-loss screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskControlTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        // The trade address is stored as host:port before login() runs below; the quote server is
        // set on NetworkManager directly.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        login();
    }

    @After
    public void tearDown() {
        // Resetting the channel and clearing its server keeps the singleton from carrying this
        // test's connection into the next test.
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    /**
     * Polls for up to 30 seconds, in passes of 20 ms of main-looper time plus a 20 ms sleep, and
     * returns the condition's last value.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The handshake and the account login, as TradeLogin has TradeManager send them. */
    static void login() throws Exception {
        // A one-element array, so the anonymous callbacks can write to it: 0 means pending, 1
        // success and -1 failure. Each wait stops at the first non-zero value and then requires 1.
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
        assertTrue("handshake", waitFor(() -> state[0] != 0) && state[0] == 1);
        TradeAccount account = new TradeAccount();
        // The user id and token come from UserSession.userInfo, which setUp fills with the mobile
        // and comm password, so that assignment must happen before login().
        account.setUserId(UserSession.userInfo[0]);
        account.setUserToken(UserSession.userInfo[1]);
        account.setAccount(TradeBook.TEST_ACCOUNT);
        account.setPassword(TradeBook.TEST_PASSWORD);
        account.setDepartCode("");
        account.setTypeCode("Z");
        // Reset to 0, so the handshake's success cannot satisfy the login wait.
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
                // An account-change event counts as a failure, just like a network failure.
                state[0] = -1;
            }
        }, account);
        assertTrue("login", waitFor(() -> state[0] != 0) && state[0] == 1);
    }

    /** A buy on the logged-in session, as the entrust screen sends it (fills at the latest 10.45). */
    static void buy() throws Exception {
        // A limit buy of 1000 shares at 10.50; filled at 10.45 it costs 1000 × 10.45 = 10450.00,
        // the position value the screen test expects.
        assertTrue(TradeUi.ask(TradeUtils.createPacket("11116").put("1026", "0").put("1021", "1")
                .put("1036", "600000").put("1041", "10.50").put("1040", "1000")).isSuccess());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void positionsAndAssetsShowAndAPositionOpensItsStopLoss() throws Exception {
        buy();
        RiskControlScreen screen = Robolectric.buildActivity(RiskControlScreen.class).setup().get();
        ListView list = screen.findViewById(R.id.xc_listView);
        // The list and the totals arrive separately and asynchronously, so each is waited for; the
        // totals count as loaded once accountNum has text.
        assertTrue("positions", waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(waitFor(() -> text(screen.getWindow().getDecorView(), R.id.accountNum).length() > 0));
        // 11104: total assets 89550.00 cash + 10450.00 stock, no gain yet
        assertEquals("100000.00", text(screen.getWindow().getDecorView(), R.id.accountNum));
        assertEquals("0.00", text(screen.getWindow().getDecorView(), R.id.yieldNum));

        // The row view is built from the adapter directly, so its fields can be read without a
        // layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("浦发银行", text(row, R.id.xcData0name));
        assertEquals("10450.00", text(row, R.id.xcData0value));
        assertEquals("0.00%", text(row, R.id.xcData1value2));

        // Clicking the row starts StopLossAndLimit; building that activity from the captured
        // intent hands it the position.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StopLossAndLimit.class.getName(), next.getComponent().getClassName());
        StopLossAndLimit stopLoss = Robolectric.buildActivity(StopLossAndLimit.class, next).setup().get();
        assertEquals("浦发银行", text(stopLoss.getWindow().getDecorView(), R.id.add_warn_name));
        assertEquals("成本价 10.450", text(stopLoss.getWindow().getDecorView(), R.id.add_warn_zx));
        // a 20% rise over the cost price is the warning price 12.54
        EditText upScale = stopLoss.findViewById(R.id.upScaleValue);
        // The focus listener is called by hand, as a tap would call it, before the text changes;
        // the scale then gives the price: 10.45 × 1.20 = 12.54.
        upScale.getOnFocusChangeListener().onFocusChange(upScale, true);
        upScale.setText("20");
        assertEquals("12.54", text(stopLoss.getWindow().getDecorView(), R.id.warning_up_value));
        // a Shanghai stock's price takes two decimals (2939 type 1): 11.50 is 10.05% over the cost
        upScale.getOnFocusChangeListener().onFocusChange(upScale, false);
        EditText upPrice = stopLoss.findViewById(R.id.warning_up_value);
        // The scale field has given up focus and the price field takes it, so the price now gives
        // the scale: 11.50 / 10.45 = 1.10048, shown as 10.05.
        upPrice.getOnFocusChangeListener().onFocusChange(upPrice, true);
        // The price is set again on every pass until the scale reads 10.05, up to the 30-second
        // limit.
        assertTrue(waitFor(() -> {
            upPrice.setText("11.50");
            return "10.05".equals(upScale.getText().toString());
        }));
    }

    @Test
    public void aPositionWithoutItsMarketValueStillSorts() {
        // the list handler keeps a missing 1065 as ""; the rows sort by it, largest first
        Vector<String[]> rows = new Vector<String[]>();
        // Each row is a name and a market value; the row with the empty value is added first, so
        // the sort has to move it.
        rows.add(new String[]{"平安银行", ""});
        rows.add(new String[]{"浦发银行", "10450.00"});
        // The sort must not fail on the empty string, and it must place 10450.00 ahead of it.
        Collections.sort(rows, RiskControlScreen.valueComparator);
        assertEquals("浦发银行", rows.get(0)[0]);
    }
}
