/*
 * Runs the trade screens under Robolectric against a local TradeServer, which is built on a
 * TradeBook of loaded quote data. The tests cover stock options entrusts and cancels, OTC
 * redemptions, reservations and risk evaluation, and HK connect behaviour declarations. Each test
 * logs in through TradeUi.loginToTradeMenu and taps through the menus with the private finders at
 * the end. It picks up each started activity with StartApp.follow and polls with waitFor, because
 * the server's replies arrive asynchronously. setUp must point the stored trade address at the new
 * server before any login, and tearDown clears the shared trade singletons so the next test starts
 * unconnected.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.screen.ggt.BehaviorDeclare;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrustGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsPosActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * Stock options (个股期权 login → option menu), OTC products (trade menu → OTC) and HK stock
 * connect (trade menu → 港股通), each done against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcGgtOptionsTest {
    /**
     * Built fresh in setUp and stopped in tearDown; its port is only known after start.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // The names, prices and quantities the tests assert, such as 50ETF购12月2800 with an ask of
        // 0.1260, come from this book and the loaded quote data.
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // Port 0 lets the system pick a free port, which getPort reads back below, so the address
        // cannot be saved before this call.
        server.start(0);
        // QuoteStartTest deletes this key before it expects the first-run consent dialog; here the
        // key is given a value instead.
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The app takes its trade server address from this key, so every trade request of the test
        // goes to this server's chosen port on the loopback address.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The same mobile and communication password pair that PhoneLoginTest shows a successful
        // phone login storing, set directly so the login starts from it.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        // Robolectric reports dangerous permissions as denied until they are granted on the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // TradeManager, TradeDataManager and AppSession are singletons that outlive a test, so
        // state and callbacks from an earlier test are cleared first.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        // Runs after the trade address key is saved above, with no callbacks passed.
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // Order matters: the channel is reset and pointed nowhere before the server stops, so
        // nothing reconnects to a port that is about to close.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        // Removes the address so a later test class does not inherit this port.
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    @Test
    public void optionBuyOpenBelowTheAskWaitsAndIsCancelled() throws Exception {
        // The 个股期权 login lands on an expandable options menu, which tapOptionMenu searches group
        // by group.
        MainScreen main = loginToTradeMenu("个股期权");
        tapOptionMenu(main, "买入开仓");
        // follow returns the activity that main started; the assertion message is the actual class
        // name, should it differ.
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof StockOptionsPosActivity);
        // Gives the new screen time to finish its opening requests before fields are typed into.
        idle(300);

        // the search icon lists the option contracts (12568)
        screen.findViewById(R.id.img_stock_search).performClick();
        // The contract list may render as plain text or as a table, so the check accepts either.
        Activity contracts = follow(screen);
        assertTrue(waitFor(() -> screenTexts(contracts).contains("50ETF购12月2800")
                || shownTable(contracts) != null && tableHas(shownTable(contracts), "50ETF购12月2800")));
        contracts.finish();

        // the contract brings its name and the ask as the price (12566), and what the funds open (12570)
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10004001");
        EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        // The name only appears after the contract query returns, hence the poll; the price and
        // available quantity are read after it.
        assertTrue(waitFor(() -> "50ETF购12月2800".equals(name.getText().toString())));
        EditText price = (EditText) screen.findViewById(R.id.stock_price_et);
        // Read without waiting, since it is filled by the same reply as the name; opening a buy
        // takes the ask.
        assertEquals("0.1260", price.getText().toString());
        TextView can = (TextView) screen.findViewById(R.id.can_num_value_text);
        assertTrue(waitFor(() -> "79".equals(can.getText().toString())));

        // under the ask the order waits in the book
        price.setText("0.1200");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2");
        // The click opens a confirm dialog, and the idle lets it show before 确定 is searched in it.
        screen.findViewById(R.id.operate_btn).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功，委托号为：O1")));
        // Dismissed so the next dialog search finds the cancel confirmation rather than this
        // result.
        ShadowDialog.getLatestDialog().dismiss();

        // the cancel tab lists it (12574); cancelling takes it out (12564)
        screen.findViewById(R.id.tv_cancel).performClick();
        // shownTable is null until the cancel list is on screen; the && keeps tableHas from being
        // called with null.
        assertTrue(waitFor(() -> shownTable(screen) != null && tableHas(shownTable(screen), "50ETF购12月2800")));
        // Selecting the row raises the cancel confirmation.
        tapFirstRow(shownTable(screen));
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("撤单请求已提交，委托号O1")));
        ShadowDialog.getLatestDialog().dismiss();
        // The table is already on screen here, so only the row's disappearance is polled.
        assertTrue(waitFor(() -> !tableHas(shownTable(screen), "50ETF购12月2800")));

        // 备兑开仓 lists the underlying shares held (12586): none here, and no refusal
        screen.findViewById(R.id.tv_bd).performClick();
        // A fixed wait is used because the check is for no dialog text at all, which a poll could
        // not end early on.
        idle(1000);
        assertEquals("", dialogText());
    }

    @Test
    public void optionEntrustNeedsTheFullCodeAndEveryFieldAndCannotCloseWhatIsNotHeld() throws Exception {
        // Same entry as the buy test but through 卖出平仓, so the price field is filled from the bid
        // side.
        MainScreen main = loginToTradeMenu("个股期权");
        tapOptionMenu(main, "卖出平仓");
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof StockOptionsPosActivity);
        idle(300);
        EditText code = (EditText) screen.findViewById(R.id.stock_code_et);
        EditText price = (EditText) screen.findViewById(R.id.stock_price_et);
        EditText quantity = (EditText) screen.findViewById(R.id.stock_operate_et);

        // a short code and an empty quantity are stopped before anything is sent
        code.setText("1000400");
        price.setText("0.1200");
        quantity.setText("1");
        // The length check runs on the click itself, so the toast is read at once without idling.
        screen.findViewById(R.id.operate_btn).performClick();
        // Seven digits, one short of the required eight, trigger this toast.
        assertEquals("  合约代码必须为完整的8位。", ShadowToast.getTextOfLatestToast());
        code.setText("10004001");
        EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        assertTrue(waitFor(() -> "50ETF购12月2800".equals(name.getText().toString())));
        // closing fills from the bid
        assertEquals("0.1240", price.getText().toString());
        quantity.setText("");
        screen.findViewById(R.id.operate_btn).performClick();
        // The empty quantity is caught by the same local check as the code length, before any
        // request.
        assertEquals("  合约代码、价格、数量必须填写。", ShadowToast.getTextOfLatestToast());

        // with no long position the back office refuses the close, and the screen says why
        quantity.setText("1");
        // This time every local check passes, so the request reaches the server after 确定.
        screen.findViewById(R.id.operate_btn).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        // The book holds no long position in this contract, so the server refuses the close and
        // its reason is shown.
        assertTrue(waitFor(() -> dialogText().contains("可平仓数量不足")));
    }

    /** 设置 → 修改交易密码 changes the trade password (13070, 1026 0), not the authentication one. */
    @Test
    public void optionMenuChangesTheTradePassword() throws Exception {
        MainScreen main = loginToTradeMenu("个股期权");
        tapOptionMenu(main, "修改交易密码");
        Activity screen = follow(main);
        // The screen is identified by its title text rather than by its class.
        assertTrue(screenTexts(screen).toString(), screenTexts(screen).contains("修改交易密码"));
        ((EditText) screen.findViewById(R.id.et_old_authentication)).setText(TradeBook.TEST_PASSWORD);
        ((EditText) screen.findViewById(R.id.et_new_authentication)).setText("222222");
        ((EditText) screen.findViewById(R.id.et_confirm)).setText("222222");
        // The old password typed is the trade password TEST_PASSWORD, not the communication one.
        screen.findViewById(R.id.btn).performClick();
        // dialogText is also passed as the failure message, to show what the dialog said instead.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("交易密码修改成功")));
    }

    @Test
    public void otcRedemptionHoldsTheSharesItRedeemsUntilCancelled() throws Exception {
        // OTC and 港股通 both sit in the ordinary trade menu.
        MainScreen main = loginToTradeMenu("普通交易");
        tapMenuItem(main, "OTC");
        // the menu opens once the account's OTC state (12376) has come back
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof OtcMenu);
        // Labels must match the item text exactly, numbering included.
        tapListItem(menu, "5.OTC赎回");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof OtcEntrustGuoSheng);

        // the product brings its name (12692) and the shares that can be redeemed (12124)
        EditText code = (EditText) screen.findViewById(R.id.et_code);
        code.setText("S00002");
        EditText funds = (EditText) screen.findViewById(R.id.et_available_funds);
        // The product shows 20000 redeemable shares before any redemption.
        assertTrue(waitFor(() -> "20000".equals(funds.getText().toString())));
        // Filled by its own reply, and read only after the shares have appeared.
        assertEquals("安享理财2号", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_amount)).setText("5000");
        // Opens the confirm dialog, whose button here is 确认 rather than 确定.
        screen.findViewById(R.id.btn_subscription).performClick();
        idle(100);
        find(dialogView(), "确认").performClick();
        // T1 is the contract number the server gives this redemption.
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：T1")));
        ShadowDialog.getLatestDialog().dismiss();

        // the redemption holds its shares: 15000 are left to redeem
        code.setText("S00002");
        assertTrue(waitFor(() -> "15000".equals(funds.getText().toString())));
        // Finishing returns to the OTC menu activity, which stays usable for the next tapListItem.
        screen.finish();

        // 6.OTC撤单 lists the open redemption (12698); cancelling it (12700) frees its shares
        tapListItem(menu, "6.OTC撤单");
        Activity cancel = follow(menu);
        assertTrue(waitFor(() -> shownTable(cancel) != null && tableHas(shownTable(cancel), "安享理财2号")));
        // The first row is the redemption made above, the only one open.
        tapFirstRow(shownTable(cancel));
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("撤单请求已提交，合同号：T1")));
        // The second 确定 closes the result dialog before the list is checked.
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> !tableHas(shownTable(cancel), "安享理财2号")));
        cancel.finish();
        tapListItem(menu, "5.OTC赎回");
        Activity again = follow(menu);
        ((EditText) again.findViewById(R.id.et_code)).setText("S00002");
        EditText free = (EditText) again.findViewById(R.id.et_available_funds);
        // With T1 cancelled, the 5000 shares are freed: back to 20000.
        assertTrue(waitFor(() -> "20000".equals(free.getText().toString())));
        again.finish();

        // 9.预约赎回 books the redemption (12712); 14.当日预约委托 lists it (12718), 10.预约撤单 cancels it (12714, 12716)
        tapListItem(menu, "9.预约赎回");
        Activity reserve = follow(menu);
        ((EditText) reserve.findViewById(R.id.et_code)).setText("S00002");
        EditText reservable = (EditText) reserve.findViewById(R.id.et_available_funds);
        // Reservations also start from 20000, since nothing is held now.
        assertTrue(waitFor(() -> "20000".equals(reservable.getText().toString())));
        ((EditText) reserve.findViewById(R.id.et_amount)).setText("5000");
        reserve.findViewById(R.id.btn_subscription).performClick();
        idle(100);
        find(dialogView(), "确认").performClick();
        // Reservations are numbered separately, so the first one is Y1.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：Y1")));
        ShadowDialog.getLatestDialog().dismiss();
        reserve.finish();
        tapListItem(menu, "14.当日预约委托");
        Activity booked = follow(menu);
        // The day's reservation list must show both the number and the product.
        assertTrue(waitFor(() -> screenTexts(booked).contains("Y1") && screenTexts(booked).contains("安享理财2号")));
        booked.finish();
        tapListItem(menu, "10.预约撤单");
        Activity unbook = follow(menu);
        // The reservation cancel list shows the booking as a table row, tapped like the others.
        assertTrue(waitFor(() -> shownTable(unbook) != null && tableHas(shownTable(unbook), "安享理财2号")));
        tapFirstRow(shownTable(unbook));
        idle(100);
        find(dialogView(), "确定").performClick();
        // Cancelling carries the reservation's number Y1 back in the reply.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("撤单请求已提交，合同号：Y1")));
    }

    /** OTC理财风险测评: the institutions (12898) lead to an evaluation under one (12186 with 6110) that its query (12996) lists. */
    @Test
    public void otcRiskEvaluationUnderAnInstitutionIsListed() throws Exception {
        MainScreen main = loginToTradeMenu("普通交易");
        tapMenuItem(main, "OTC");
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity menu = follow(main);
        // 16.OTC理财风险测评 opens a list of institutions, filled by a reply.
        tapListItem(menu, "16.OTC理财风险测评");
        Activity list = follow(menu);
        // Polls for the list itself, because tapListItem fails at once if no list has this label.
        assertTrue(waitFor(() -> listWith(list.getWindow().getDecorView(), "1.示例理财登记中心") != null));
        tapListItem(list, "1.示例理财登记中心");
        Activity evaluation = follow(list);
        TextView title = (TextView) evaluation.findViewById(R.id.title_content);
        // The question title starts with its number, so "1，" shows the first question has loaded.
        assertTrue(waitFor(() -> title.getText().toString().startsWith("1，")));
        // One answer per question: each is tapped, then 下一题 moves on, with a short idle for the
        // next question.
        for (String answer : new String[]{"30-45岁", "1-5年", "10%-30%"}) {
            find(evaluation.getWindow().getDecorView(), answer).performClick();
            evaluation.findViewById(R.id.btnNext).performClick();
            idle(50);
        }
        // Either of two reply texts counts as a finished evaluation.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("答题成功") || dialogText().contains("测评已完成")));
        // The OTC menu activity is still alive under the evaluation, so its list can be tapped
        // directly.
        tapListItem(menu, "17.OTC风险测评查询");
        Activity query = follow(menu);
        // The query must list the institution code TA01 with the resulting risk level.
        assertTrue(waitFor(() -> screenTexts(query).contains("TA01") && screenTexts(query).contains("稳健型")));
    }

    @Test
    public void hkConnectDeclarationIsListedAndWithdrawn() throws Exception {
        MainScreen main = loginToTradeMenu("普通交易");
        tapMenuItem(main, "港股通");
        // Unlike OTC, the 港股通 menu starts at once, with no reply to wait for.
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof GgtTradeMenu);
        tapListItem(menu, "8.行为申报");
        Activity screen = follow(menu);
        // 8.行为申报 opens the declaration entry screen.
        assertTrue(screen.getClass().getName(), screen instanceof BehaviorDeclare);
        idle(300);

        // the HK code brings its name (12670) under the connect account (11154)
        ((EditText) screen.findViewById(R.id.behavior_code)).setText("00700");
        EditText name = (EditText) screen.findViewById(R.id.behavior_codeName);
        // The HK code's name arrives by a reply, so it is polled.
        assertTrue(waitFor(() -> "腾讯控股".equals(name.getText().toString())));
        ((EditText) screen.findViewById(R.id.behavior_behaviorCode)).setText("A001");
        ((EditText) screen.findViewById(R.id.behavior_declareNum)).setText("100");
        screen.findViewById(R.id.behavior_ok).performClick();
        idle(100);
        find(dialogView(), "确认").performClick();
        // D1 is the declaration number the server gives.
        assertTrue(waitFor(() -> dialogText().contains("委托成功，委托编号：D1。")));
        ShadowDialog.getLatestDialog().dismiss();
        screen.finish();

        // 行为申报撤销 lists it (12776); withdrawing it (12772) takes it off the list
        tapListItem(menu, "10.行为申报撤销");
        Activity cancel = follow(menu);
        // The withdraw list is a query screen that shows each declaration as a card.
        assertTrue(cancel.getClass().getName(), cancel instanceof GgtQuiryActivity);
        assertTrue(waitFor(() -> screenTexts(cancel).contains("腾讯控股")));
        // Tapping the first visible date view of a card selects that declaration and raises the
        // withdraw confirmation.
        shown(cancel.getWindow().getDecorView(), R.id.tv_date).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("撤销申报已提交，申报编号D1")));
        // Closes the result dialog, after which the list reloads without the declaration.
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> !screenTexts(cancel).contains("腾讯控股")));
    }

    // ------------------------------------------------------------------ helpers

    /** The table of the list shown. */
    private static TableLayoutGroup shownTable(Activity screen) {
        // Returns null when no visible view has this id, or when the one found is not a
        // TableLayoutGroup.
        View v = shown(screen.getWindow().getDecorView(), R.id.tableLayout);
        return v instanceof TableLayoutGroup ? (TableLayoutGroup) v : null;
    }

    private static boolean tableHas(TableLayoutGroup table, String text) {
        // Matches a whole cell exactly, not a substring, across every row of the table's data
        // model.
        for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
            if (java.util.Arrays.asList(row.data).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A tap on the first row of a table (under its header). */
    private static void tapFirstRow(TableLayoutGroup table) {
        // The header sits at the top, so 10 pixels below it, at x = 20, falls on the first data
        // row.
        float y = table.getHeaderHeight() + 10;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a tap for the table's own touch
        // handling.
        table.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        table.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** The first view of that id that is on screen (a card of the lists shown). */
    private static View shown(View view, int id) {
        // isShown is true only if the view and all its ancestors are visible, so cards on hidden
        // tabs are skipped; the search is depth-first in child order.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the child of that name in the option menu's groups. */
    private static void tapOptionMenu(Activity main, String name) {
        // The first ExpandableListView found depth-first under the decor view.
        ExpandableListView list = expandable(main.getWindow().getDecorView());
        assertNotNull("option menu", list);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group is expanded before its children are checked, because a child of a
            // collapsed group has no flat list position.
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // An item matches if its text contains the name, or if its name field equals the
                // name exactly.
                if (String.valueOf(adapter.getChild(g, c)).contains(name) || childName(adapter, g, c).equals(name)) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The click goes through the list's item click handling with no row view.
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        // Reached only when no child in any group matched.
        throw new AssertionError("no menu item " + name);
    }

    private static String childName(android.widget.ExpandableListAdapter adapter, int g, int c) {
        Object child = adapter.getChild(g, c);
        try {
            // Reads a public field called name by reflection; any failure, such as no such field,
            // falls back to the child's string form.
            return String.valueOf(child.getClass().getField("name").get(child));
        } catch (Exception e) {
            return String.valueOf(child);
        }
    }

    /**
     * Same depth-first search as shown, but by type and without a visibility check.
     */
    private static ExpandableListView expandable(View view) {
        if (view instanceof ExpandableListView) {
            return (ExpandableListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ExpandableListView found = expandable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a screen's list whose text is that label. */
    private static void tapListItem(Activity screen, String label) {
        // Searches from the decor view for a list that has an item with exactly this label.
        ListView list = listWith(screen.getWindow().getDecorView(), label);
        assertNotNull(label, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row is built fresh from the adapter, with no view to reuse, and passed in as
                // the clicked row; the id passed is the position.
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                return;
            }
        }
    }

    private static ListView listWith(View view, String name) {
        // A list with no adapter is skipped, but its children are still searched below.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            Adapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // String.valueOf makes a null item compare as the text null rather than throwing.
                if (name.equals(String.valueOf(adapter.getItem(i)))) {
                    return (ListView) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listWith(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of that name in the trade menu's lists. */
    private static void tapMenuItem(Activity main, String name) {
        // Same search as tapListItem, but the row passed is the list's child view at that index.
        ListView list = listWith(main.getWindow().getDecorView(), name);
        assertNotNull(name, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The position doubles as the id, as in tapListItem.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
    }
}
