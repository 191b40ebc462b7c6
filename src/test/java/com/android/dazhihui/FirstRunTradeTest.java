package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.phoneLogin;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The trade jobs as a new user meets them: a fresh install (no phone login, no trade login, no
 * trade server found yet), consent given, the trade server setting pointing at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTradeTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 交易 with no phone login opens the phone login, which reaches the server and goes on to the trade login. */
    @Test
    public void tradeTabAsksForThePhoneLoginFirst() throws Exception {
        Activity main = follow(launch());
        main.findViewById(R.id.bottom_menu_button4).performClick();
        Activity phone = follow(main);
        assertTrue(phone.getClass().getName(), phone instanceof MobileLogin);
        long start = System.currentTimeMillis();
        Activity login = phoneLogin((MobileLogin) phone);
        assertTrue("answered at once", System.currentTimeMillis() - start < 10000);
        assertArrayEquals(new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD}, UserSession.userInfo);
        assertTrue(login.getClass().getName(), login instanceof TradeLogin);
        assertTrue("handshake", waitFor(CryptoPacket::hasSessionKey));
    }
}
