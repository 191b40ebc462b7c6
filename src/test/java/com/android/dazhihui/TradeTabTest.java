/*
 * Drives the trade tab end to end under Robolectric against a local TradeServer. Each test starts
 * that server, points the app's trade address at it and clears the trade singletons. It then opens
 * the login from the main screen's tab and submits the test account with a password.
 * openTradeLogin and submit are shared by all three tests, and submit's wait follows
 * TradeManager's pending flag. The checks cover the menu shown after a good login, the account
 * kept in the database and the refusal of a wrong password.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.TradeUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The trade tab: 交易 on the main screen opens the trade login, the login against the trade
 * stand-in brings the tab back with the ordinary trade menu of the account.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTabTest {
    /**
     * A new server is made for each test in setUp and stopped in tearDown, so no book state
     * carries over from one test to the next.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // The server is started with port 0, and the address saved two lines down takes the port
        // it actually got from getPort, so no fixed port is assumed.
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The trade server address setting (the developer screen's) points at the stand-in.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The phone login (its own job) has been done: the mobile and its communication password.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The trade singletons outlive a test under Robolectric, so the account and server
        // callback of an earlier test are cleared before any screen opens.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // Teardown clears the account first, then resets the channel and points it at no server,
        // and only after that deletes the saved address and stops the server, so the channel no
        // longer targets the port being closed.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    @Test
    public void tradeTabLogsInAndShowsTheTradeMenuOfTheAccount() throws Exception {
        TradeLogin login = openTradeLogin();
        Activity main = submit(login, TradeBook.TEST_PASSWORD);
        assertTrue(TradeUtils.isLoggedIn());
        assertTrue(main instanceof MainScreen);
        // Gives the menu's queries 1.5 s of real time on the main looper before the header and the
        // assets are read.
        idle(1500);
        View decor = main.getWindow().getDecorView();
        assertNotNull("header with the account", find(decor, "交易 " + TradeBook.TEST_ACCOUNT));
        assertNotNull(find(decor, "买入"));
        assertTrue(((MainScreen) main).getMainContainer().getCurrentFragment() instanceof TradeMainFragment);
        TradeMainFragment tab = (TradeMainFragment) ((MainScreen) main).getMainContainer().getCurrentFragment();
        assertTrue(tab.getCurrentFragment() instanceof TradeMenuGpNew);
        // the assets query (11104) answered from the stand-in's book
        TextView total = (TextView) decor.findViewById(R.id.tv_zzc);
        // The total-assets field must hold a value: an empty text or "--" both mean the query's
        // answer has not reached the screen.
        assertFalse(total.getText().toString().isEmpty() || "--".equals(total.getText().toString()));
        assertEquals(TradeBook.TEST_ACCOUNT, TradeManager.getInstance().getCurrentAccount().getAccount());
    }

    @Test
    public void theLoggedInAccountIsKeptForTheNextStart() throws Exception {
        submit(openTradeLogin(), TradeBook.TEST_PASSWORD);
        assertTrue(TradeUtils.isLoggedIn());
        // The account is read back from the database under this key, where the next start would
        // find it; String.valueOf turns a null into "null" for the failure message.
        String kept = DzhDatabase.getInstance().getStringValue("user_session_39");
        assertTrue(String.valueOf(kept), kept != null && kept.contains(TradeBook.TEST_ACCOUNT));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLoginStays() throws Exception {
        TradeLogin login = openTradeLogin();
        // Any password other than TEST_PASSWORD should be refused; the assertions below expect the
        // login to stay on top, a toast with the refusal and no account.
        Activity after = submit(login, "000000");
        assertFalse(TradeUtils.isLoggedIn());
        assertTrue(after instanceof TradeLogin);
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, TradeManager.getInstance().getCurrentAccount());
    }

    /** Launcher → main screen → 交易: the tab opens the trade login; waits till it can be tapped. */
    private TradeLogin openTradeLogin() throws Exception {
        Activity main = follow(launch());
        assertTrue(main instanceof MainScreen);
        // bottom_menu_button4 is the button this test treats as the 交易 tab; its click must bring
        // up TradeLogin, as the next assertion checks.
        main.findViewById(R.id.bottom_menu_button4).performClick();
        Activity login = follow(main);
        assertTrue(login.getClass().getName(), login instanceof TradeLogin);
        // The login is returned only once TradeUi reports that it can be tapped, since an earlier
        // tap would not send a login.
        TradeUi.waitForLoginScreen(login);
        return (TradeLogin) login;
    }

    /** Types the account and password, taps 登录 and waits for the answer. */
    private Activity submit(TradeLogin login, String password) throws Exception {
        ((DropDownEditTextView) login.findViewById(R.id.et_account)).setText(TradeBook.TEST_ACCOUNT);
        ((EditText) login.findViewById(R.id.et_passwords)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The click may already have made the login request pending; sent records that, so the
        // loop below can tell a finished request from one not yet sent.
        boolean sent = TradeManager.getInstance().isLoginPending();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s and stops once the request has been seen pending and is
        // no longer pending, or as soon as the user is logged in. If no request ever shows as
        // pending and no login happens, the full 10 s pass.
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (TradeManager.getInstance().isLoginPending()) {
                sent = true;
            } else if (sent || TradeUtils.isLoggedIn()) {
                break;
            }
        }
        // A further 200 ms lets the screen opened by the answer, or the toast of a refusal, appear
        // before the top activity is taken.
        idle(200);
        return follow(login);
    }
}
