/*
 * Logs in through the trade tab against a local TradeServer, then builds the newer OTC and
 * wealth-product menus straight from an Intent and walks through their screens. Each step waits
 * with waitFor until a query's answer reaches the views, and each tap is followed to the activity
 * it opens. The row helper finds list rows by having the adapter make them, so rows need not be
 * laid out, and the RecyclerView of held products is measured and laid out by hand. setUp and
 * tearDown prepare and release the server, the saved address and the trade singletons for each
 * test.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenuV2;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialProductDetail;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialQuery;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenuV2;
import com.android.dazhihui.ui.delegate.screen.otc.OtcProductDetail;
import com.android.dazhihui.ui.delegate.screen.otc.OtcQueryV2;
import com.android.dazhihui.ui.delegate.screen.otc.OtcRedeem;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The OTC and wealth-product menus of the newer design, opened by Intent (only the unbuilt
 * TradeMenuFragment opens OtcMenuV2; nothing opens FinancialMenuV2), against the trade stand-in:
 * the OTC assets, the products on sale and one's details, the products held, each with a 赎回
 * button that opens OtcRedeem; the wealth
 * assets, the products on sale and a product's details.
 */
@RunWith(RobolectricTestRunner.class)
public class V2ScreensTest {
    /**
     * Made and started anew in setUp for each test and stopped in tearDown.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The app's trade address is pointed at this server's port before any screen connects.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The trade singletons outlive a test, so the account and server callback of an earlier
        // one are cleared first.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        // Deleted so no later test is pointed at the port of a stopped server.
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /** OTC业务 (new): the held product's value (12710, 12696), the products on sale (12692), a redemption (12124, 12694). */
    @Test
    public void otcMenuShowsTheHeldProductAndRedeemsFromIt() throws Exception {
        MainScreen main = loginToTradeMenu();
        // setup() takes the menu through create, start and resume, so it runs as a shown screen
        // would without a tap from the trade menu.
        Activity menu = Robolectric.buildActivity(OtcMenuV2.class, new Intent(main, OtcMenuV2.class)).setup().get();
        // 20000 shares of 安享理财2号 at the net value 1.0520
        TextView value = (TextView) menu.findViewById(R.id.tv_fund_values1);
        // 20000 × 1.0520 = 21040, shown with two decimals; if the value never arrives, the failure
        // message lists the screen's texts.
        assertTrue("summary (12710) " + screenTexts(menu), waitFor(() -> "21040.00".equals(value.getText().toString())));

        // 产品查询 lists the products on sale (12692); 认购 opens one's details
        menu.findViewById(R.id.ll_product_query).performClick();
        Activity query = follow(menu);
        assertTrue(query.getClass().getName(), query instanceof OtcQueryV2);
        // The product list sits inside the current fragment's listView layout as its
        // android.R.id.list.
        ListView products = ((ListView) ((TradeTabBaseActivity) query).getCurrentFragment().getView()
                .findViewById(R.id.listView).findViewById(android.R.id.list));
        // Waits until the adapter can make a row showing the product; row returns null while the
        // list has no adapter or the product is missing.
        assertTrue("products (12692)", waitFor(() -> row(products, "稳健收益1号") != null));
        View product = row(products, "稳健收益1号");
        // The row must show 认购期 among its texts; the list of those texts is the failure message.
        assertTrue(StartApp.texts(product, new ArrayList<>()).toString(), StartApp.texts(product, new ArrayList<>()).contains("认购期"));
        // The click goes to the button of the row the adapter just made, not to a laid-out child
        // of the list.
        product.findViewById(R.id.btn_buy_now).performClick();
        Activity detail = follow(query);
        assertTrue(detail.getClass().getName(), detail instanceof OtcProductDetail);
        assertEquals("4.50%", ((TextView) detail.findViewById(R.id.tv_rate)).getText().toString());
        assertEquals("365天", ((TextView) detail.findViewById(R.id.tv_product_term)).getText().toString());

        RecyclerView list = (RecyclerView) menu.findViewById(R.id.rv_list);
        // The held products come from their own query; exactly one is expected, the product
        // counted in the summary above.
        assertTrue("shares (12696)", waitFor(() -> list.getAdapter().getItemCount() == 1));
        // A RecyclerView makes its item views only during layout, so it is measured and laid out
        // at 480 × 800 by hand before the 赎回 button is searched for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View redeem = find(list, "赎回");
        assertNotNull(screenTexts(menu).toString(), redeem);
        redeem.performClick();
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof OtcRedeem);
        assertEquals("安享理财2号", ((TextView) screen.findViewById(R.id.tv_product_name)).getText().toString());
        TextView remain = (TextView) screen.findViewById(R.id.tv_remain_amount);
        // The redeemable amount arrives from a query after the screen opens, so it is waited for;
        // it equals the 20000 shares held.
        assertTrue("redeemable (12124)", waitFor(() -> "20000".equals(remain.getText().toString())));

        ((EditText) screen.findViewById(R.id.edt_amount)).setText("5000");
        // Redeems 5000 of the 20000, so after the order the remaining amount must fall to 20000 −
        // 5000 = 15000.
        screen.findViewById(R.id.btn_buy).performClick();
        idle(100);
        // Confirms the order in the dialog that the tap raised.
        find(dialogView(), "确认").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：T1")));
        // The result dialog is closed before the wait on the screen below it.
        ShadowDialog.getLatestDialog().dismiss();
        // the redemption holds its shares
        assertTrue(waitFor(() -> "15000".equals(remain.getText().toString())));
    }

    /** 多金理财 (new): the assets (12610, 12612), 产品查询 lists the products (12604), 认购 opens one's details. */
    @Test
    public void financialMenuListsTheProductsAndOpensOne() throws Exception {
        MainScreen main = loginToTradeMenu();
        Activity menu = Robolectric.buildActivity(FinancialMenuV2.class, new Intent(main, FinancialMenuV2.class)).setup().get();
        // no product held: the assets are the funds the first product can use
        TextView capital = (TextView) menu.findViewById(R.id.tv_total_capital);
        // With no product held, the total is the available funds, shown as "100000.0" with one
        // decimal.
        assertTrue("assets " + screenTexts(menu), waitFor(() -> "100000.0".equals(capital.getText().toString())));

        menu.findViewById(R.id.ll_product_query).performClick();
        Activity query = follow(menu);
        assertTrue(query.getClass().getName(), query instanceof FinancialQuery);
        ListView list = ((ListView) ((TradeTabBaseActivity) query).getCurrentFragment().getView()
                .findViewById(R.id.listView).findViewById(android.R.id.list));
        assertTrue("products (12604)", waitFor(() -> row(list, "稳盈理财一号") != null));
        View row = row(list, "稳盈理财一号");
        List<String> texts = StartApp.texts(row, new ArrayList<>());
        // The rate, the minimum purchase and the subscription phase must each appear as a separate
        // text of the row, matched exactly.
        assertTrue(texts.toString(), texts.contains("4.20%") && texts.contains("50000起购") && texts.contains("认购期"));

        row.findViewById(R.id.btn_buy_now).performClick();
        Activity detail = follow(query);
        assertTrue(detail.getClass().getName(), detail instanceof FinancialProductDetail);
        assertEquals("稳盈理财一号", ((TextView) detail.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("180天", ((TextView) detail.findViewById(R.id.tv_product_term)).getText().toString());

        // the calculator keeps the daily profit to 4 decimals: 10000 at 4.20% is 1.1507 a day,
        // 207.13 in 180 days
        detail.findViewById(R.id.btn_calculator).performClick();
        // The calculator opens in a dialog whose keypad is a GridView of number keys.
        GridView keys = (GridView) dialogView().findViewById(R.id.gv_pass);
        // Five taps enter the 10000 of the comment above: position 0 once, then position 10 four
        // times.
        for (int position : new int[]{0, 10, 10, 10, 10}) {
            // Each key is a fresh view made by the adapter, and its btNumber is clicked, so the
            // grid need not be laid out.
            keys.getAdapter().getView(position, null, keys).findViewById(R.id.btNumber).performClick();
        }
        // Unrounded, 10000 × 0.042 × 180 / 365 is 207.1233, which would show 207.12. Rounding the
        // daily 1.150684 to 1.1507 first gives 207.126, hence 207.13.
        assertEquals("207.13", ((TextView) dialogView().findViewById(R.id.tv_profit)).getText().toString());
    }

    /** The row of the list's adapter that shows the text, made by the adapter; null when none does. */
    private static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter counts as no rows, so waitFor keeps polling until the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a new view on each call, so two
            // searches return different views for the same row.
            View view = adapter.getView(i, null, list);
            if (view != null && StartApp.texts(view, new ArrayList<>()).contains(text)) {
                return view;
            }
        }
        return null;
    }
}
