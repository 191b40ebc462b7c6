/*
 * Tests older trade screens, started directly by intent through StartApp.start instead of by menu
 * taps, against a fresh TradeServer per test, set up as in TradeMenusTest except that setUp sets
 * no phone login. The phone account tests log in with OLD_MOBILE and go through the change and
 * log-off dialogs. The structured fund tests log in to trade and open the two-row holdings list,
 * then reach the purchase, redemption, subscription, split, cancel and query screens. After an
 * order, the holdings are opened again to read the changed shares. openModify and openHoldings set
 * UserSession.userInfo themselves, and tearDown clears it.
 */
package com.android.dazhihui;

import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.viewWithText;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.screen.trade.MobileAccountManagerScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundCommonActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundEntrustTabMain;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundShengouOrShuhui;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundSplitOrMerge;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundTabActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundTabFragmentActivity2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.delegate.screen.trade.MobileModifyScreen;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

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
 * Older trade screens: the phone account screen and the change of the phone number;
 * structured funds: the holdings (12902) with their subscription and redemption (12906),
 * the day's orders and deals (12912, 12914) and the structured fund menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOlderTest {
    /** The mobile the user logged in with before the change (unknown to the stand-in). */
    private static final String OLD_MOBILE = "13900000000";
    /**
     * Made and started in setUp; its port is saved as the trade address and it is stopped in
     * tearDown.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The address is saved before requestServerList below, so that call runs with the local
        // server in place.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        // Runs after the address is saved, like the same call in TradeMenusTest.
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // The tests set the phone login themselves, so it is cleared here rather than left for the
        // next test.
        UserSession.userInfo = null;
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /** 手机账户 → 修改手机账户 → 确定: the change screen, after asking for the new number's code. */
    private MobileModifyScreen openModify() throws Exception {
        // The old login is set before the account screen starts, so the screen lists OLD_MOBILE.
        // The tap then goes to the parent of the 修改手机账户 label.
        UserSession.userInfo = new String[]{OLD_MOBILE, "111111"};
        Activity account = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MobileAccountManagerScreen.class));
        idle(100);
        assertTrue(screenTexts(account).contains(OLD_MOBILE));
        ((View) viewWithText(account.getWindow().getDecorView(), "修改手机账户").getParent()).performClick();
        idle(100);
        // Confirms the dialog; the screen then records the next activity instead of launching it.
        button(dialogView(), "确定").performClick();
        idle(100);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(MobileModifyScreen.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the recorded intent is
        // started here.
        MobileModifyScreen modify = (MobileModifyScreen) StartApp.start(next);
        ((EditText) modify.findViewById(R.id.et_mobile)).setText(TradeBook.TEST_MOBILE);
        // Resetting first means the wait below can only match a toast raised by this code request.
        ShadowToast.reset();
        modify.findViewById(R.id.btn_get_yzm).performClick();
        assertTrue(waitFor(() -> "短信已发送,请查收密钥。".equals(ShadowToast.getTextOfLatestToast())));
        return modify;
    }

    /** Types the code, taps 确定 and confirms the change. */
    private static void submit(MobileModifyScreen modify, String code) throws Exception {
        ((EditText) modify.findViewById(R.id.et_yzm)).setText(code);
        // The idle lets the confirmation dialog appear before its 确定 is tapped.
        modify.findViewById(R.id.btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
    }

    @Test
    public void theNewNumberWithItsCodeReplacesTheOldOne() throws Exception {
        MobileModifyScreen modify = openModify();
        // The book's comm password is passed as the SMS code and is the code it accepts here.
        submit(modify, TradeBook.TEST_COMM_PASSWORD);
        // The login changes only after the reply, so its first entry is polled before the whole
        // array is checked. The code entered becomes the second entry.
        assertTrue(waitFor(() -> TradeBook.TEST_MOBILE.equals(UserSession.userInfo[0])));
        assertArrayEquals(new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD}, UserSession.userInfo);
        assertTrue(TradeUi.dialogText().contains("修改手机号成功"));
    }

    @Test
    public void aWrongCodeKeepsTheOldNumber() throws Exception {
        MobileModifyScreen modify = openModify();
        // Drops the "sent" toast from openModify, so only the error toast can match.
        ShadowToast.reset();
        submit(modify, "654321");
        assertTrue(waitFor(() -> "　　验证码错误。".equals(ShadowToast.getTextOfLatestToast())));
        // The refused code leaves the old number in place.
        assertEquals(OLD_MOBILE, UserSession.userInfo[0]);
    }

    @Test
    public void loggingOffForgetsTheMobileAndTheSelfStocks() throws Exception {
        UserSession.userInfo = new String[]{OLD_MOBILE, "111111"};
        // A self stock is added first, so the count of 0 below shows that logging off cleared the
        // list.
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        Activity account = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MobileAccountManagerScreen.class));
        idle(100);
        ((View) viewWithText(account.getWindow().getDecorView(), "注销手机账户").getParent()).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        idle(100);
        assertTrue(dialogText().contains("手机账户注销成功"));
        // Logging off leaves no phone login at all, not an empty one.
        assertNull(UserSession.userInfo);
        assertEquals(0, SelfSelectedStockManager.getInstance().getSelfStockVectorSize());
    }

    /** After the trade login: the structured fund holdings, the stand-in's family of 稳健分级. */
    private static StructuredFundTabActivity openHoldings() throws Exception {
        // A login the book knows is needed before the trade login.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        loginToTradeMenu();
        StructuredFundTabActivity holdings = (StructuredFundTabActivity) StartApp.start(
                new Intent(RuntimeEnvironment.getApplication(), StructuredFundTabActivity.class));
        ListView list = holdings.findViewById(R.id.fund_list_homepage);
        // The holdings arrive from the server; two rows are expected, the first being the mother
        // fund.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // Lets the list lay out its rows, which tapRowMenu reaches through getChildAt.
        idle(100);
        return holdings;
    }

    /** Opens the menu of the list's first row (the mother fund) and taps its entry {@code id}. */
    private static Activity tapRowMenu(StructuredFundTabActivity holdings, int id) throws Exception {
        ListView list = holdings.findViewById(R.id.fund_list_homepage);
        // Tapping the row's tl_fund opens its menu; the entry id then chooses purchase (layout1)
        // or redemption (layout2), and both open the same screen.
        list.getChildAt(0).findViewById(R.id.tl_fund).performClick();
        idle(100);
        list.getChildAt(0).findViewById(id).performClick();
        idle(100);
        Intent next = shadowOf(holdings).getNextStartedActivity();
        assertEquals(StructuredFundShengouOrShuhui.class.getName(), next.getComponent().getClassName());
        Activity entrust = StartApp.start(next);
        TextView available = entrust.findViewById(R.id.tv_available);
        // Waits until the available figure is filled, so callers can read it at once.
        assertTrue(waitFor(() -> available.getText().length() > 0));
        return entrust;
    }

    @Test
    public void aPurchaseOfTheMotherFundAddsItsSharesToTheHoldings() throws Exception {
        StructuredFundTabActivity holdings = openHoldings();
        assertTrue(screenTexts(holdings).contains("稳健分级"));
        assertTrue(screenTexts(holdings).contains("10000"));
        // The parsed total is compared with a tolerance of 0.001, as the text is read as a double.
        assertEquals(15550, Double.parseDouble(((TextView) holdings.findViewById(R.id.total_fund)).getText().toString()), 0.001);
        Activity purchase = tapRowMenu(holdings, R.id.layout1);
        assertEquals("稳健分级", ((TextView) purchase.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("100000.00", ((TextView) purchase.findViewById(R.id.tv_available)).getText().toString());
        ((EditText) purchase.findViewById(R.id.et_amount)).setText("1050");
        purchase.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：F1")));
        // 98950.00 is 100000.00 less the 1050 just ordered.
        assertTrue(waitFor(() -> "98950.00".equals(((TextView) purchase.findViewById(R.id.tv_available)).getText().toString())));
        StructuredFundTabActivity again = (StructuredFundTabActivity) StartApp.start(
                new Intent(RuntimeEnvironment.getApplication(), StructuredFundTabActivity.class));
        // The reopened holdings list 11000: 10000 shares plus the 1000 that 1050 buys at the net
        // value 1.050 (see the deals check at the end).
        assertTrue(waitFor(() -> screenTexts(again).contains("11000")));
    }

    @Test
    public void aRedemptionBeyondTheSharesHeldIsRefused() throws Exception {
        StructuredFundTabActivity holdings = openHoldings();
        Activity redeem = tapRowMenu(holdings, R.id.layout2);
        // For redemption the available figure is the 10000 shares held, so 20000 is more than can
        // be redeemed.
        assertEquals("10000", ((TextView) redeem.findViewById(R.id.tv_available)).getText().toString());
        ((EditText) redeem.findViewById(R.id.et_amount)).setText("20000");
        redeem.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("可赎回份额不足")));
    }

    @Test
    public void theSubscriptionTabOrdersTheFundForMoney() throws Exception {
        StructuredFundTabActivity holdings = openHoldings();
        holdings.findViewById(R.id.fund_menu_shengou_structured).performClick();
        idle(100);
        Intent next = shadowOf(holdings).getNextStartedActivity();
        assertEquals(StructuredFundEntrustTabMain.class.getName(), next.getComponent().getClassName());
        TradeTabBaseActivity screen = (TradeTabBaseActivity) StartApp.start(next);
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        // Gives the fragment time to build its view before getCurrentFragment is read.
        idle(300);
        View page = screen.getCurrentFragment().getView();
        ((TradeStockFuzzyQueryView) page.findViewById(R.id.if_tx2)).getmEtCode().setText("161800");
        TextView available = page.findViewById(R.id.tv_canBuyBack);
        // The available money appears only after the code lookup, so it is polled.
        assertTrue(waitFor(() -> "100000.00".equals(available.getText().toString())));
        ((EditText) page.findViewById(R.id.if_tx3)).setText("2100");
        page.findViewById(R.id.if_btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：F1")));
        StructuredFundTabActivity again = (StructuredFundTabActivity) StartApp.start(
                new Intent(RuntimeEnvironment.getApplication(), StructuredFundTabActivity.class));
        // 97900.00 is 100000.00 less the 2100 ordered. The 12000 shares are 10000 plus 2100 /
        // 1.050 = 2000.
        assertTrue(waitFor(() -> "97900.00".equals(((TextView) again.findViewById(R.id.can_used_money)).getText().toString())));
        assertTrue(waitFor(() -> screenTexts(again).contains("12000")));
    }

    @Test
    public void aSplitTurnsMotherSharesIntoAAndBShares() throws Exception {
        StructuredFundTabActivity holdings = openHoldings();
        holdings.findViewById(R.id.fund_menu_chaifen_structured).performClick();
        idle(100);
        Intent next = shadowOf(holdings).getNextStartedActivity();
        assertEquals(StructuredFundSplitOrMerge.class.getName(), next.getComponent().getClassName());
        Activity split = StartApp.start(next);
        idle(100);
        ((EditText) split.findViewById(R.id.if_tx2)).setText("161800");
        TextView aShares = split.findViewById(R.id.aNumText);
        // The A share figure appears only after the code lookup, so it is awaited before the B
        // code is read.
        assertTrue(waitFor(() -> "5000份".equals(aShares.getText().toString())));
        assertEquals("150801", ((TextView) split.findViewById(R.id.bFundCode)).getText().toString());
        ((EditText) split.findViewById(R.id.if_tx3)).setText("2000");
        split.findViewById(R.id.if_btn).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功")));
        StructuredFundTabActivity again = (StructuredFundTabActivity) StartApp.start(
                new Intent(RuntimeEnvironment.getApplication(), StructuredFundTabActivity.class));
        ListView list = again.findViewById(R.id.fund_list_homepage);
        // After the split the list grows from two rows to three.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        idle(100);
        // 8000 is the mother fund's 10000 less the 2000 split.
        assertTrue(screenTexts(again).containsAll(java.util.Arrays.asList("8000", "6000", "1000")));
    }

    @Test
    public void theMenusCancelOpensTheStructuredFundTradeOnItsCancelTab() throws Exception {
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        loginToTradeMenu();
        Activity menu = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), StructuredFundMenu.class));
        // Only the intent is checked; the activity it names is not started.
        tapMenuItem(menu, "3.分级基金撤单");
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(StructuredFundCommonActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing type extra fail the check instead of reading as 0.
        assertEquals(2, next.getIntExtra("type", -1));
    }

    /** The rows of the query table of {@code screen}, each row's cells joined by spaces. */
    private static java.util.List<String> tableRows(Activity screen) {
        // Returns an empty list while the table does not exist yet, so waitFor can poll this
        // without a null check. Each row's cells are joined with spaces.
        java.util.List<String> rows = new java.util.ArrayList<>();
        TableLayoutGroup table = screen.findViewById(R.id.trade_query_table);
        if (table != null) {
            for (Object row : table.getDataModel()) {
                rows.add(String.join(" ", ((TableLayoutGroup.TableRow2) row).data));
            }
        }
        return rows;
    }

    @Test
    public void aPurchaseShowsInTheDaysOrdersAndInItsDealsAtTheNetValue() throws Exception {
        StructuredFundTabActivity holdings = openHoldings();
        Activity purchase = tapRowMenu(holdings, R.id.layout1);
        ((EditText) purchase.findViewById(R.id.et_amount)).setText("1050");
        purchase.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("合同号为：F1")));
        // name_Mark 当日查询 opens the query screen on the day's orders.
        Activity query = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), StructuredFundTabFragmentActivity2.class)
                .putExtra("name_Mark", "当日查询"));
        assertTrue(waitFor(() -> tableRows(query).size() == 1));
        // Only the leading columns are compared: contract number, code, name, direction and
        // amount.
        assertTrue(tableRows(query).get(0).startsWith("F1 161800 稳健分级 申购 1050"));
        ((DzhHeader) query.findViewById(R.id.mainmenu_upbar)).checkTab(1, -1);
        // The spaces around " 1000 1.050 " keep 1000 from matching inside a longer number such as
        // 10000. 1050 at the net value 1.050 deals 1000 shares.
        assertTrue(waitFor(() -> !tableRows(query).isEmpty() && tableRows(query).get(0).contains(" 1000 1.050 ")));
    }
}
