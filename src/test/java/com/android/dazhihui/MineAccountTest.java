/*
 * Checks the Mine tab after a trade login that goes through TradeManager directly, without the
 * login screens. setUp starts StubServers with ports 0, resets the static crypto state and
 * logged-in flag, points the stored trade address and the market server at them, sets the user
 * info, then calls login(). login runs the handshake and then the account login, each awaited with
 * waitFor. The test launches the app, opens the fifth bottom tab, reads name, account and total
 * capital, and toggles their masking with the eye controls. tearDown clears TradeManager and the
 * channel and stops the servers.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * "我的"页签在交易登录后：账户与资产取自交易替身（11104），眼睛图标把它们换成等长的星号。
 */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    /**
     * Holds the trade and quote servers; their ports feed the stored trade address and the market
     * server.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Static crypto state and the logged-in flag are reset so the handshake starts from
        // nothing rather than from an earlier test's session.
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        // Login completes before the app is launched, so the Mine tab already finds a logged-in
        // session.
        login();
    }

    @After
    public void tearDown() {
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    @Test
    public void loggedInMineTabShowsAccountAndCapitalAndHidesThemOnTheEye() throws Exception {
        MainScreen main = (MainScreen) follow(launch());
        main.findViewById(R.id.bottom_menu_button5).performClick();
        // Idling lets the tab switch and its fragment run before views are read.
        ShadowLooper.idleMainLooper();
        TextView total = main.findViewById(R.id.all_capital_tv);
        // The capital arrives from the server after the tab opens, so the test waits until the
        // text is non-empty.
        assertTrue("capital", waitFor(() -> total.getText().length() > 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_rl).getVisibility());
        assertEquals("测试客户", text(main, R.id.name_tv));
        assertEquals("账号 " + TradeBook.TEST_ACCOUNT, text(main, R.id.account_tv));
        String shown = total.getText().toString();
        // Digits, commas, dots and the 万/亿 unit characters are accepted, so both plain and
        // unit-scaled amounts pass.
        assertTrue(shown, shown.matches("[0-9,.万亿]+"));

        // The eye icon masks name and account as the literals show: "测试客户" becomes "测***", and the
        // account keeps only its last three digits behind five stars.
        main.findViewById(R.id.my_eye_iv1).performClick();
        assertEquals("测***", text(main, R.id.name_tv));
        assertEquals("账号 *****001", text(main, R.id.account_tv));
        // myeye_ll masks the capital one star per character, since the regex dot matches any
        // character, e.g. "1,234.56" becomes "********"; the second click restores it.
        main.findViewById(R.id.myeye_ll).performClick();
        assertEquals(shown.replaceAll(".", "*"), total.getText().toString());
        main.findViewById(R.id.myeye_ll).performClick();
        assertEquals(shown, total.getText().toString());
    }

    private static String text(MainScreen main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (its clock no faster than the real one) until the condition holds, at most 30 s. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time is capped at 30 s; each pass advances the looper 20 ms and sleeps 20 ms, so
        // network threads get real time while the looper clock does not run ahead.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one met on the last pass still
        // counts; false means the 30 s ran out.
        return condition.getAsBoolean();
    }

    /** The handshake and the account login, as TradeLogin has TradeManager send them. */
    private static void login() throws Exception {
        // A one-element array lets the anonymous callbacks write the result: 0 pending, 1 success,
        // -1 failure.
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
        // waitFor stops at the first non-zero state, so a failure callback fails the assertion at
        // once instead of waiting out the 30 s.
        assertTrue("handshake", waitFor(() -> state[0] != 0) && state[0] == 1);
        TradeAccount account = new TradeAccount();
        account.setUserId(UserSession.userInfo[0]);
        account.setUserToken(UserSession.userInfo[1]);
        account.setAccount(TradeBook.TEST_ACCOUNT);
        account.setPassword(TradeBook.TEST_PASSWORD);
        account.setDepartCode("");
        account.setTypeCode("Z");
        // Reset to pending, otherwise the handshake's 1 would satisfy the login wait before login
        // answers.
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
                // An account change event counts as a failed login.
                state[0] = -1;
            }
        }, account);
        assertTrue("login", waitFor(() -> state[0] != 0) && state[0] == 1);
    }
}
