/*
 * Tests the phone login reached from the mine tab when no phone login is stored. openPhoneLogin
 * walks from the launcher to MobileLogin and ticks the agreement. submit types the mobile and a
 * password, then polls until an activity starts, the screen finishes, a failure toast appears or
 * ten seconds pass. A successful login stores the mobile and password pair in UserSession.userInfo
 * and starts TradeLogin. A wrong password leaves userInfo null and the screen open, although the
 * key exchange has already taken place.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.trade.MobileAccountManagerScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * Without a phone login the mine tab's login opens the phone login; the mobile with its
 * communication password, checked by the trade stand-in (13016 after the key exchange), is kept
 * for the trade handshake and the trade login follows; the drawer's 帐号管理 manages that mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private TradeServer server;
    /**
     * Set by openPhoneLogin and used again after the login, for the drawer's 帐号管理.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // Unlike OtcGgtOptionsTest, userInfo is not filled here, so the mine tab offers the phone
        // login.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        // userInfo is static and a successful login fills it, so it is cleared for the next test.
        UserSession.userInfo = null;
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /** Launcher → main screen → 我的 → the login row: with no phone login yet the phone login opens. */
    private MobileLogin openPhoneLogin() throws Exception {
        main = follow(launch());
        assertTrue(main instanceof MainScreen);
        main.findViewById(R.id.bottom_menu_button5).performClick();
        // Each tap is followed by an idle so its posted work runs before the next step.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.not_login_ll).performClick();
        ShadowLooper.idleMainLooper();
        // Reading the next started activity takes it off the queue, so this intent is started by
        // hand just below.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MobileLogin.class.getName(), next.getComponent().getClassName());
        MobileLogin login = (MobileLogin) StartApp.start(next);
        // Ticks the agreement box before any submit.
        login.findViewById(R.id.img_protocol_check).performClick();
        return login;
    }

    /** Types the mobile and the password, taps 登录 and waits for the stand-in's answer. */
    private static Intent submit(MobileLogin login, String password) throws Exception {
        ((EditText) login.findViewById(R.id.ml_phone)).setText(TradeBook.TEST_MOBILE);
        ((EditText) login.findViewById(R.id.ml_password)).setText(password);
        // Resets the toasts so the loop's failure check only sees a toast from this attempt.
        ShadowToast.reset();
        login.findViewById(R.id.ml_btn).performClick();
        // The deadline is ten seconds of wall time, while the looper is idled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        // The loop stops on a started activity, on the screen finishing, on the deadline or on the
        // 验证失败！ toast; only the first leaves a non-null result.
        while (next == null && !login.isFinishing() && System.currentTimeMillis() < end
                && !"验证失败！".equals(ShadowToast.getTextOfLatestToast())) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            next = shadowOf(login).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The login shows its fields' hints, the 登录 button and the agreement with its tick box; after
     * the login the drawer's 帐号管理 opens the account manager with the mobile kept.
     */
    @Test
    public void phoneLoginKeepsTheMobileAndGoesOnToTheTradeLogin() throws Exception {
        MobileLogin login = openPhoneLogin();
        assertEquals("请输入手机号码", ((EditText) login.findViewById(R.id.ml_phone)).getHint().toString());
        assertEquals("请输入通信密码", ((EditText) login.findViewById(R.id.ml_password)).getHint().toString());
        assertEquals("登录", ((TextView) login.findViewById(R.id.ml_btn)).getText().toString());
        assertEquals("我已阅读并同意相关协议", ((TextView) login.findViewById(R.id.protocol_tv)).getText().toString());
        // A height above zero shows these views were laid out, not just present.
        assertTrue(login.findViewById(R.id.protocol_tv).getHeight() > 0);
        assertTrue(login.findViewById(R.id.img_protocol_check).getHeight() > 0);
        Intent next = submit(login, TradeBook.TEST_COMM_PASSWORD);
        // The pair is kept in the same order the trade handshake reads it: mobile first.
        assertArrayEquals(new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD}, UserSession.userInfo);
        assertEquals(TradeLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        ((MainScreen) main).showPage(0);
        TradeUi.tapMenuItem(main, "帐号管理");
        Activity account = follow(main);
        assertTrue(account.getClass().getName(), account instanceof MobileAccountManagerScreen);
        // The account manager shows the mobile it kept from the login.
        assertEquals("修改手机账户", ((TextView) account.findViewById(R.id.tv)).getText().toString());
        assertEquals(TradeBook.TEST_MOBILE, ((TextView) account.findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void aWrongCommunicationPasswordIsRefused() throws Exception {
        MobileLogin login = openPhoneLogin();
        // A wrong password starts no activity, so submit returns null once the failure toast
        // appears.
        assertNull(submit(login, "654321"));
        assertEquals("验证失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The key exchange still completed; only the password check that follows it failed.
        assertTrue(KeyStore.getKey() != null);
        // Nothing is stored on failure, so a later login starts from no mobile.
        assertNull(UserSession.userInfo);
    }
}
