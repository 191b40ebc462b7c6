/*
 * Drives the offline bookkeeping screens end to end under Robolectric, with NetworkManager's
 * market server pointed at a local quote stub so the screens' stock search and quote requests
 * reach it. The main test goes from the entrust list to adding an account and then a holding. It
 * moves between screens by taking each started intent and building that activity, then reopens the
 * account and checks the values computed from the quote. Two shorter tests cover a tap racing a
 * newer search reply and a stored placeholder for funds. waitUntil lets the asynchronous replies
 * arrive between checks.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * Offline portfolio bookkeeping. The entrust list that CapitalSession opens adds an
 * account, the account's screen adds a stock found through the quote server, and the stored
 * holding is valued with the 2955 quote (浦发银行: previous close 10.32, latest 10.45).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineBookkeepingTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Uses the port read from the started quote stub, so the servers must be started first.
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Polls the condition for up to 30 seconds and returns the last result, so the caller decides
     * whether a timeout fails the test.
     */
    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs callbacks posted to the main looper, where the screens update their views; the
            // sleep gives the network threads time to deliver replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Evaluated once more after the loop so the result reflects the final state whether the
        // condition was met or time ran out.
        return done.getAsBoolean();
    }

    /**
     * Takes the intent the given activity last started, checks it targets the expected class, and
     * builds and fully sets up that activity from the same intent so its extras are passed on.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If no activity was started, getNextStartedActivity returns null and this line throws,
        // failing the step that should have navigated.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountWithAStockIsValuedAtTheQuote() throws Exception {
        // the list screen CapitalSession opens in list-only mode
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // List-only mode is set before the screen is opened, which makes CapitalSession start
        // EntrustListActivity.
        CapitalSession.getInstance().setListOnly(true);
        CapitalSession.startEntrustScreen(host);
        EntrustListActivity list = next(host, EntrustListActivity.class);
        // Nothing is stored yet, so the list starts empty.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_entrust)).getAdapter().getCount());

        // 再添加一个账户: a new account with 10000 of funds opens its own screen
        list.findViewById(R.id.tv_add_entrust).performClick();
        AddEditEntrustActivity addEntrust = next(list, AddEditEntrustActivity.class);
        ((EditText) addEntrust.findViewById(R.id.et_entrust_name)).setText("我的券商");
        ((EditText) addEntrust.findViewById(R.id.et_money_amount)).setText("10000");
        addEntrust.findViewById(R.id.btn_save).performClick();
        EntrustDetailActivity detail = next(addEntrust, EntrustDetailActivity.class);
        assertEquals("我的券商", text(detail, R.id.activity_title));
        // With no holdings yet, total assets equal the 10000 of funds, shown with two decimals.
        assertEquals("10000.00", text(detail, R.id.tv_zzc));

        // 添加持仓股: search the code, pick the stock, 1000 shares at 10.00
        detail.findViewById(R.id.tv_add_stock).performClick();
        AddEditStockActivity addStock = next(detail, AddEditStockActivity.class);
        ((EditText) addStock.findViewById(R.id.edit)).setText("SH600000");
        ListView found = addStock.findViewById(R.id.searchstock_listview);
        // The search reply comes asynchronously from the quote stub; this waits until exactly one
        // match, SH600000, is listed.
        assertTrue(waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("浦发银行", text(addStock, R.id.tv_stock_name_input));
        ((EditText) addStock.findViewById(R.id.et_money_amount)).setText("10.00");
        ((EditText) addStock.findViewById(R.id.et_amount)).setText("1000");
        addStock.findViewById(R.id.btn_save).performClick();
        // Saving the holding finishes the add screen instead of starting another one.
        assertTrue(addStock.isFinishing());

        // the account again: the holding, valued with the quote server's 2955 reply
        Intent again = new Intent(list, EntrustDetailActivity.class).putExtra("entrustName", "我的券商");
        // A fresh detail screen is built for the same account name, so its values come from the
        // stored holding and a new quote request.
        EntrustDetailActivity valued = Robolectric.buildActivity(EntrustDetailActivity.class, again).setup().get();
        // The market value is 1000 shares × latest 10.45 = 10450.00; the current text is the
        // failure message if the quote never arrives.
        assertTrue(text(valued, R.id.tv_zsz), waitUntil(() -> text(valued, R.id.tv_zsz).equals("10450.00")));
        // The floating profit is (10.45 − 10.00) × 1000 = +450.00, shown with an explicit sign.
        assertEquals("+450.00", text(valued, R.id.tv_zfdyk));
        // The day's profit uses the previous close: (10.45 − 10.32) × 1000 = +130.00.
        assertEquals("+130.00", text(valued, R.id.dryk_value));
        // Total assets are 10000 of funds plus 10450 of market value = 20450.00, so buying the
        // holding did not reduce the funds counted here.
        assertEquals("20450.00", text(valued, R.id.tv_zzc));
        // Saving the holding and reopening the account leave exactly one stored account.
        assertEquals(1, EntrustUtils.loadEntrusts().size());
    }

    @Test
    public void aTapBeforeANewerReplyIsListedPicksTheShownStock() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditStockActivity.class).putExtra("entrustName", "我的券商");
        AddEditStockActivity addStock = Robolectric.buildActivity(AddEditStockActivity.class, intent).setup().get();
        ((EditText) addStock.findViewById(R.id.edit)).setText("SH600000");
        ListView found = addStock.findViewById(R.id.searchstock_listview);
        // Waits for the first search, for SH600000, to list its single row before a newer reply is
        // injected.
        assertTrue(waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1));
        // a 2939 reply for another code is parsed; the row is tapped before its list update runs
        PacketWriter reply = new PacketWriter();
        // A one-stock reply for SZ000001 with every remaining field zero.
        reply.writeString("SZ000001");
        reply.writeString("平安银行");
        reply.writeByte(1);
        reply.writeByte(0);
        reply.writeShort(0);
        for (int i = 0; i < 5; i++) {
            reply.writeInt(0);
        }
        reply.writeByte(0);
        StockSearchFragment search = (StockSearchFragment) addStock.getSupportFragmentManager().findFragmentByTag("StockSearchFragment");
        // Handled directly on the test thread without idling the looper, so the list update it
        // posts has not run yet.
        search.handleQuoteData(new ResponsePacket().new Payload(2939, reply.toByteArray()));
        // Row 0 still shows the earlier SH600000 result when it is tapped.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // The picked stock is the one shown in the tapped row, not the stock from the newer parsed
        // reply.
        assertEquals("浦发银行", text(addStock, R.id.tv_stock_name_input));
    }

    @Test
    public void fundsStoredAsAPlaceholderCountAsZero() {
        // The account is saved directly, with the placeholder "--" stored in one of its fields.
        EntrustUtils.saveEntrust(new OfflineCapitalEntrust("我的券商", "0", "0", "", "--", "0", "0"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntrustDetailActivity.class).putExtra("entrustName", "我的券商");
        EntrustDetailActivity detail = Robolectric.buildActivity(EntrustDetailActivity.class, intent).setup().get();
        // The placeholder counts as zero, so both total assets and the available balance show
        // 0.00.
        assertEquals("0.00", text(detail, R.id.tv_zzc));
        assertEquals("0.00", text(detail, R.id.tv_kyye));
    }
}
