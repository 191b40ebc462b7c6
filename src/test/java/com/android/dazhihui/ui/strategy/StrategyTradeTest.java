/*
 * Runs the strategy agreement screen against a local HTTPS strategy stub after a real handshake
 * and account login through TradeManager against the trade stub. setUp keeps a fixed order:
 * StrategyServer.trustItHere runs before that server starts, then the stub servers start and the
 * crypto and login state are reset. The trade address is saved next, and login runs only after
 * that. tearDown resets the trade channel and clears its server before stopping both servers. The
 * single test ticks the agreement box, sends it, and waits for the robot screen to be started.
 */
package com.android.dazhihui.ui.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.quote.StrategyServer;
import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * Strategy trading. The agreement screen the trade menu opens for an unsigned account
 * signs the agreement on the strategy service (HTTPS) and, with the one strategy it lists, opens
 * the new-share robot's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyTradeTest {
    private StubServers servers;
    private StrategyServer strategy;

    @Before
    public void setUp() throws Exception {
        StrategyServer.trustItHere();
        strategy = new StrategyServer();
        strategy.start(StrategyServer.PORT);
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Cleared so that crypto and login state left by an earlier test does not carry into this
        // handshake.
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        // Stored as "host:port" under the trade address key with the port read from the started
        // stub, which is where the trade connection is directed.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        // The mobile number and communication password that the login below reads back from
        // userInfo.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        login();
    }

    @After
    public void tearDown() {
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
        strategy.stop();
    }

    /**
     * Polls for up to 30 seconds in 20 ms steps, running main-looper tasks each time, and returns
     * the final result.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The handshake and the account login, as TradeLogin has TradeManager send them. */
    private static void login() throws Exception {
        // One-element array so the anonymous callbacks can write the outcome: 0 pending, 1
        // success, −1 failure.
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
        // Waits for any outcome, then requires success; the message names the failed step.
        assertTrue("handshake", waitFor(() -> state[0] != 0) && state[0] == 1);
        // Account built from the stub's test account and password with type code "Z" and an empty
        // department code.
        TradeAccount account = new TradeAccount();
        account.setUserId(UserSession.userInfo[0]);
        account.setUserToken(UserSession.userInfo[1]);
        account.setAccount(TradeBook.TEST_ACCOUNT);
        account.setPassword(TradeBook.TEST_PASSWORD);
        account.setDepartCode("");
        account.setTypeCode("Z");
        // Reset to pending; otherwise the 1 left by the handshake would end the wait at once.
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
                // An account change event during login is treated as a failure, like a network
                // error.
                state[0] = -1;
            }
        }, account);
        assertTrue("login", waitFor(() -> state[0] != 0) && state[0] == 1);
    }

    @Test
    public void signingTheAgreementOpensTheListedStrategy() throws Exception {
        // the bundle the trade menu builds from getTrace's {sign: false, link, id}
        Bundle bundle = new Bundle();
        // Points at the strategy stub's port, mirroring the url and id the trade menu puts in the
        // bundle.
        bundle.putString("url", "https://127.0.0.1:" + StrategyServer.PORT + "/agreement/1.html");
        bundle.putInt("id_Mark", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyProtocolScreen.class).putExtras(bundle);
        StrategyProtocolScreen screen = Robolectric.buildActivity(StrategyProtocolScreen.class, intent).setup().get();

        // Sending stays disabled until the agreement box is ticked.
        assertFalse(screen.findViewById(R.id.send_btn).isEnabled());
        screen.findViewById(R.id.sel_rl).performClick();
        assertTrue(screen.findViewById(R.id.send_btn).isEnabled());
        screen.findViewById(R.id.send_btn).performClick();

        // Signing is an HTTPS round trip off the main thread, so this waits until some activity
        // has been started.
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewRobotMain.class.getName(), next.getComponent().getClassName());
        // The name extra carries the one strategy the stub lists.
        assertEquals("新股申购机器人", next.getStringExtra("name_Mark"));
    }
}
