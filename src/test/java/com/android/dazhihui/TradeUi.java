package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.trade.TradeBook;

/** The steps the trade job tests share: login through the trade tab, menu taps, dialogs, waits. */
public final class TradeUi {
    private TradeUi() {
    }

    /** Launcher → main screen → 交易 → login: the trade menu of the account. */
    public static MainScreen loginToTradeMenu() throws Exception {
        return loginToTradeMenu(null);
    }

    /** As {@link #loginToTradeMenu()}, on the login's tab of that kind (普通交易, 个股期权…) when given. */
    static MainScreen loginToTradeMenu(String kind) throws Exception {
        Activity main = follow(launch());
        main.findViewById(R.id.bottom_menu_button4).performClick();
        Activity login = follow(main);
        if (login instanceof MobileLogin) {
            login = phoneLogin((MobileLogin) login);
        }
        assertTrue(login.getClass().getName(), login instanceof TradeLogin);
        waitForLoginScreen(login);
        if (kind != null) {
            View tab = find(login.getWindow().getDecorView(), kind);
            assertNotNull(kind, tab);
            tab.performClick();
            idle(100);
        }
        ((DropDownEditTextView) login.findViewById(R.id.et_account)).setText(TradeBook.TEST_ACCOUNT);
        ((EditText) login.findViewById(R.id.et_passwords)).setText(TradeBook.TEST_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("login", waitFor(TradeUtils::isLoggedIn));
        idle(200);
        Activity menu = follow(login);
        assertTrue(menu instanceof MainScreen);
        idle(500);
        return (MainScreen) menu;
    }

    /** After 退出交易: the trade login that opens over that screen, the account with the first password, 登录 tapped. */
    static Activity loginAgain(Activity under) throws Exception {
        Activity login = follow(under);
        assertTrue(login.getClass().getName(), login instanceof TradeLogin);
        waitForLoginScreen(login);
        ((DropDownEditTextView) login.findViewById(R.id.et_account)).setText(TradeBook.TEST_ACCOUNT);
        ((EditText) login.findViewById(R.id.et_passwords)).setText(TradeBook.TEST_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Waits until the trade login can be tapped: its handshake done, then 营业部 filled in by the
     * reply to the 13008 the handshake's end sends (a tap before that only toasts 请先选择营业部).
     */
    static void waitForLoginScreen(Activity login) throws InterruptedException {
        assertTrue("handshake", waitFor(CryptoPacket::hasSessionKey));
        EditText depart = login.findViewById(R.id.et_depart);
        assertTrue("营业部", waitFor(() -> depart.length() > 0 || !depart.isShown()));
    }

    /** The phone login a first trade login opens: the test mobile and its password, then the trade login. */
    static Activity phoneLogin(MobileLogin phone) throws Exception {
        phone.findViewById(R.id.img_protocol_check).performClick();
        ((EditText) phone.findViewById(R.id.ml_phone)).setText(TradeBook.TEST_MOBILE);
        ((EditText) phone.findViewById(R.id.ml_password)).setText(TradeBook.TEST_COMM_PASSWORD);
        phone.findViewById(R.id.ml_btn).performClick();
        assertTrue("phone login", waitFor(phone::isFinishing));
        return follow(phone);
    }

    /** Back from the screen on top: it closes and the one under it comes back (paused, then resumed, as Android does). */
    static void back(Activity top, Activity under) throws InterruptedException {
        top.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(under);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        // FragmentActivity resumes its fragments after onResume
        ReflectionHelpers.callInstanceMethod(under, "onPostResume");
        idle(100);
    }

    /** Taps the item of that name in the activity's lists, scrolling it into view first. */
    static void tapMenuItem(Activity activity, String name) throws InterruptedException {
        AdapterView<?> list = listWith(activity.getWindow().getDecorView(), name);
        assertNotNull(name, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                if (list.getChildAt(i - list.getFirstVisiblePosition()) == null) {
                    list.setSelection(i);
                    idle(50);
                }
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
    }

    /** The first list under the view whose adapter holds an item of that name. */
    static AdapterView<?> listWith(View view, String name) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (name.equals(String.valueOf(adapter.getItem(i)))) {
                    return (AdapterView<?>) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = listWith(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first Button under the view with exactly that text. */
    static View button(View view, String text) {
        if (view instanceof Button && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView (shown or not) under the view with exactly that text. */
    static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the activity's window, in view order. */
    static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The window of the latest dialog (there must be one). */
    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** The texts of the latest dialog, one a line; "" when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return String.join("\n", texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
    }

    /**
     * Runs the main looper until the condition holds, at most 30 s; the looper's clock moves on too,
     * no faster than the real one (so requests time out no sooner than the app says).
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Asks the trade stand-in on the logged-in session through the app's trade channel, as a screen would. */
    public static TradePacket ask(TradePacket packet) throws Exception {
        final TradeResponse2[] reply = new TradeResponse2[1];
        TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        // the request holds its listener weakly: this one is kept reachable until the reply
        ResponseListener listener = new ResponseListener() {
            @Override
            public void handleResponse(NetRequest r, NetResponse response) {
                reply[0] = (TradeResponse2) response;
            }

            @Override
            public void handleTimeout(NetRequest r) {
            }

            @Override
            public void netException(NetRequest r, Exception e) {
            }
        };
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        assertTrue("no reply to " + packet.getProtocol(), waitFor(() -> reply[0] != null));
        Reference.reachabilityFence(listener);
        return TradePacket.parse(reply[0].getTradePack().getPayload());
    }

    /** Runs what is due on the main looper for that many real milliseconds (its clock stays). */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
