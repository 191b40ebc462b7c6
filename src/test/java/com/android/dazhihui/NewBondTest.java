/*
 * Tests the bond cash trade screens under Robolectric, with a trade server built over the quote
 * data set and started again for each test. One test opens the bond menu after a login through the
 * UI, waits for the funds, clicks 协商成交 in the menu's list, fills in a negotiated buy to a named
 * counterparty and confirms it until the contract number shows. The other builds the deal screen
 * directly and checks that a quantity of a lone point hides the total. setUp and tearDown match
 * those of NeeqRobotTest except that no quote server is set up.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.texts;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.newbond.BondDictionary;
import com.android.dazhihui.ui.delegate.screen.newbond.NewBondMenu;
import com.android.dazhihui.ui.delegate.screen.newbond.consultdeal.ConsultDealTabActivity;
import com.android.dazhihui.ui.delegate.view.AmountAdjustView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * 债券现券交易 (bond cash trading): the menu shows the funds, 协商成交 opens the negotiated-deal
 * entrust, and an order to a named counterparty goes to the trade stand-in and is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBondTest {
    /**
     * One server per test; its port goes into the stored trade address.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // The book is built over QuoteData.load(), so the bond's name and prices the screen shows
        // come from that data set.
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The trade login dials the address stored under this key, so it must carry the port of
        // this test's server.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /** 债券现券交易 → 协商成交: a buy of a bond to a named counterparty is sent and answered. */
    @Test
    public void negotiatedBuyIsSentAndAnswered() throws Exception {
        MainScreen main = loginToTradeMenu();
        // The bond menu is built from main directly rather than through a menu tap; setup() takes
        // it to resume, so its funds request goes out.
        Activity menu = Robolectric.buildActivity(NewBondMenu.class, new Intent(main, NewBondMenu.class)).setup().get();
        TextView capital = (TextView) menu.findViewById(R.id.tv_capital_available);
        // The funds text fills from the server's reply; only its start, 100000, is checked.
        assertTrue("funds (11104)", waitFor(() -> capital.getText().toString().startsWith("100000")));

        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recyclerView);
        // The list is measured and laid out at 480 by 800 so that its rows exist as children
        // before itemWith searches them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = itemWith(list, "协商成交");
        // itemWith returns null when no row shows 协商成交, so this fails with that name rather than a
        // NullPointerException.
        assertNotNull("协商成交", item);
        item.performClick();
        Activity tabs = follow(menu);
        assertTrue(tabs.getClass().getName(), tabs instanceof ConsultDealTabActivity);
        // Gives the deal tab's first fragment time to start before its view is searched.
        idle(300);

        // The fields live in the view of the fragment the tab screen shows now, not in the
        // activity's own layout.
        View page = ((TradeTabBaseActivity) tabs).getCurrentFragment().getView();
        ((TradeStockFuzzyQueryView) page.findViewById(R.id.tradestock_fuzzyquery)).getmEtCode().setText("019547");
        // no list pick within two seconds: the code is looked up as typed
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The operable amount's unit, 百面, is written only after the bond's replies arrive, so it
        // marks that the bond has loaded.
        TextView unit = (TextView) page.findViewById(R.id.tv_operable_amount);
        // The failure message carries every text on the page, to show how far the bond's loading
        // got.
        assertTrue("bond (11102, 22202, 22028) " + texts(page, new ArrayList<>()),
                waitFor(() -> unit.getText().toString().endsWith("百面")));
        ((AmountAdjustView) page.findViewById(R.id.adjust_price_view)).setText("101.000");
        ((AmountAdjustView) page.findViewById(R.id.adjust_amount_view)).setText("100");
        ((EditText) page.findViewById(R.id.edt_side_business)).setText("D0001");
        ((EditText) page.findViewById(R.id.edt_side_man)).setText("T0001");
        ((EditText) page.findViewById(R.id.edt_side_main_part)).setText("Z0001");
        ((DropDownEditTextView) page.findViewById(R.id.spinner_select_type)).setSelection(
                new ArrayList<>(BondDictionary.businessTypes.keySet()).indexOf("自营"), true);
        // Price, quantity, the three counterparty fields and the business type 自营 are all set
        // before the order button is pressed.
        page.findViewById(R.id.operate_btn).performClick();
        idle(100);
        // button returns null when the dialog has no 确定, as when a check shows a toast instead;
        // the assertion message then prints that toast.
        View confirm = button(dialogView(), "确定");
        assertNotNull(ShadowToast.getTextOfLatestToast(), confirm);
        confirm.performClick();
        // Success shows the contract number XS1 in a later dialog, which waitFor waits for.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：XS1")));
    }

    /** 协商成交: a lone "." typed as the quantity after a price leaves the total hidden. */
    @Test
    public void lonePointQuantityShowsNoTotal() throws Exception {
        MainScreen main = loginToTradeMenu();
        // The deal tab screen is built directly after the login, with no menu in between.
        Activity tabs = Robolectric.buildActivity(ConsultDealTabActivity.class, new Intent(main, ConsultDealTabActivity.class)).setup().get();
        idle(300);
        View page = ((TradeTabBaseActivity) tabs).getCurrentFragment().getView();
        ((AmountAdjustView) page.findViewById(R.id.adjust_price_view)).setText("101.000");
        ((AmountAdjustView) page.findViewById(R.id.adjust_amount_view)).setText(".");
        // A price of 101.000 with a quantity of "." gives no number to multiply, and the total is
        // expected to be INVISIBLE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_amount_money).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static View itemWith(RecyclerView list, String name) {
        // Only the rows laid out as children are searched, so a row outside the 800-pixel layout
        // is not found; the first row whose texts include the name is returned, and null if none.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child, new ArrayList<>()).contains(name)) {
                return child;
            }
        }
        return null;
    }
}
