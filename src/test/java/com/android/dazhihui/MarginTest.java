/*
 * Runs the margin-trading screens end to end against a TradeServer built on TradeBook and
 * QuoteData. Each test logs in with loginToMarginHome, opens a job from the home's buttons or
 * menu, fills and confirms it. It then checks the result in a later query screen or in the figures
 * the same screen reads again. Several asserted figures come from the book's earlier contract; for
 * example, the home shows 6025.00 = 6000.00 of debt + 25.00 of interest. Most checks poll with
 * waitFor because answers arrive after the click, and dialogText and dialogView read and answer
 * the latest dialog. tearDown resets the shared trade singletons and the saved address, and one
 * test swaps a static AppConfig field and restores it in finally.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.waitFor;
import static com.android.dazhihui.TradeUi.waitForLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.margin.CreditLimitQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.MarginAlsoInterest;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionMain;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCreditChangeMain;
import com.android.dazhihui.ui.delegate.screen.margin.MarginHKHQMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQuery;
import com.android.dazhihui.ui.delegate.screen.margin.PayMarginInterest;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The margin jobs (交易 → 融资融券 login → the margin home and its buttons and menu), each done
 * against the trade stand-in, whose credit account owes 6,000.00 (and 25.00 interest) on one
 * financing contract from before.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginTest {
    /**
     * A new server for each test; its port is read back with getPort for the saved trade address.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // Saved before launch so that the login connects to this server; tearDown removes it
        // again.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears any session and server callback from an earlier test, then asks for the server
        // list before any screen opens.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // Trade state and the channel are reset before the server stops, so nothing is left
        // pointing at its closed port.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /**
     * The home's figures, a financing buy within the credit limit, a collateral buy, and
     * the cancel of the financing buy, which the history query then lists.
     */
    @Test
    public void financingBuyIsEnteredOnCreditAndCancelled() throws Exception {
        MainScreen main = loginToMarginHome();
        List<String> home = screenTexts(main);
        // List.contains matches whole texts: 6025.00 is the 6000.00 of debt plus the 25.00 of
        // interest.
        assertTrue(home.toString(), home.contains("融资负债") && home.contains("6025.00"));

        main.findViewById(R.id.ll_rzmr).performClick();
        Activity buy = follow(main);
        assertTrue(buy.getClass().getName(), buy instanceof MarginCommonScreen);
        idle(300);
        // A notice may cover the screen; it is dismissed only when it is there.
        View tip = find(buy.getWindow().getDecorView(), "知道了");
        if (tip != null) {
            tip.performClick();
        }
        // the code brings the stock; what may be bought is what is left of the 200,000 limit
        ((EditText) buy.findViewById(R.id.et_code)).setText("600000");
        // screenText joins the texts into one string, so this contains is a substring test that
        // finds the amount inside a longer label.
        assertTrue(waitFor(() -> screenText(buy).contains("可买18500股")));
        ((EditText) buy.findViewById(R.id.et_price)).setText("10.00");
        ((EditText) buy.findViewById(R.id.et_num)).setText("1000");
        buy.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("您确认买入吗？"));
        find(dialogView(), "确定").performClick();
        // A financing buy's contract number is expected to start with M; the collateral buy below
        // gets a plain number.
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：M1")));
        find(dialogView(), "确定").performClick();
        buy.finish();

        // 担保买入: an order of the account's own money
        main.findViewById(R.id.ll_dbpmr).performClick();
        Activity collateral = follow(main);
        idle(300);
        ((EditText) collateral.findViewById(R.id.et_code)).setText("600000");
        assertTrue(waitFor(() -> screenText(collateral).contains("浦发银行")));
        ((EditText) collateral.findViewById(R.id.et_price)).setText("10.00");
        ((EditText) collateral.findViewById(R.id.et_num)).setText("100");
        collateral.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：1")));
        find(dialogView(), "确定").performClick();
        collateral.finish();

        // 撤单: both open orders are listed; the financing one is cancelled
        main.findViewById(R.id.ll_cancel).performClick();
        Activity cancel = follow(main);
        assertTrue(waitFor(() -> screenText(cancel).contains("融资买入") && screenText(cancel).contains("担保买入")));
        // findViewById returns the first tv_date in the card list, which the M1 in the cancel's
        // message below shows to be the financing buy.
        cancel.findViewById(R.id.cardlist_listview).findViewById(R.id.tv_date).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("撤单已提交，合同号：M1")));
        find(dialogView(), "确定").performClick();
        // The financing row goes away after the cancel, while the collateral buy stays listed.
        assertTrue(waitFor(() -> !screenText(cancel).contains("融资买入")));
        assertTrue(screenText(cancel).contains("担保买入"));
        cancel.finish();

        // 综合查询 → 历史查询: the week's orders (12144) begin with the financing buy, cancelled
        tapMenuItem(main, "综合查询");
        Activity query = follow(main);
        idle(300);
        tapMenuItem(query, "历史查询");
        // The history query opens from the 综合查询 screen, not from the home.
        Activity history = follow(query);
        assertTrue(screenText(history), waitFor(() -> screenText(history).contains("融资买入")
                && screenText(history).contains("已撤单")));
    }

    /**
     * 归还融券利息 pays part of the interest owed, 直接还利息费用 more of it on a picked
     * contract, and 还款还券 → 直接还款 then pays part of the financing debt, the rest of the
     * interest first.
     */
    @Test
    public void interestAndDirectRepaymentPayOffTheDebt() throws Exception {
        MainScreen main = loginToMarginHome();
        tapMenuItem(main, "归还融券利息");
        Activity interest = follow(main);
        assertTrue(interest.getClass().getName(), interest instanceof PayMarginInterest);
        // The owed interest reads 25.00 once it has loaded.
        TextView owedInterest = (TextView) interest.findViewById(R.id.list_value2);
        assertTrue(waitFor(() -> "25.00".equals(owedInterest.getText().toString())));
        // a lone "." is no amount: it is refused, and the screen stays
        ((EditText) interest.findViewById(R.id.EditText3)).setText(".");
        interest.findViewById(R.id.sure).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("请输入有效的还款金额"));
        // The refusal dialog is dismissed directly, so the next dialogText reads the new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) interest.findViewById(R.id.EditText3)).setText("10");
        interest.findViewById(R.id.sure).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("您确认付款吗？"));
        find(dialogView(), "确定").performClick();
        // 25.00 minus the 10 paid leaves 15.00.
        assertTrue(waitFor(() -> "15.00".equals(owedInterest.getText().toString())));
        interest.finish();

        // 直接还利息费用: the contract is picked from the debts (12416) and handed back as the result
        tapMenuItem(main, "直接还利息费用");
        Activity also = follow(main);
        assertTrue(also.getClass().getName(), also instanceof MarginAlsoInterest);
        also.findViewById(R.id.button1).performClick();
        // The pick intent is peeked, not consumed, so follow can still open the debts screen and
        // receiveResult can name the intent below.
        Intent pick = shadowOf(also).peekNextStartedActivity();
        Activity debts = follow(also);
        TableLayoutGroup contracts = debts.findViewById(R.id.tableLayout);
        assertTrue(waitFor(() -> contracts.getDataModel().size() == 1));
        long now = SystemClock.uptimeMillis();
        // Just below the header is the first data row, the only contract.
        float y = contracts.getHeaderHeight() + 2;
        contracts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A down and an up at the same point make a tap on that row, which sets the debts screen's
        // result.
        contracts.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Robolectric does not route the result back by itself, so the debts screen's code and
        // intent are handed to the picking screen along with the intent that started it.
        shadowOf(also).receiveResult(pick, shadowOf(debts).getResultCode(), shadowOf(debts).getResultIntent());
        EditText interestOwed = (EditText) also.findViewById(R.id.et_need_back);
        // The picked contract brings its remaining interest: 25 − 10 = 15.
        assertTrue(waitFor(() -> "15".equals(interestOwed.getText().toString())));
        ((EditText) also.findViewById(R.id.et_hkje)).setText("5");
        also.findViewById(R.id.btn_zjhk).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：")));
        // The success dialog is dismissed directly before the screen is finished.
        ShadowDialog.getLatestDialog().dismiss();
        also.finish();

        tapMenuItem(main, "还款还券");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof MarginHKHQMenu);
        ListView items = (ListView) menu.findViewById(R.id.listview);
        idle(100);
        // The first row of the repayment menu is 直接还款; the list is idled first so that its
        // children exist.
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity repay = follow(menu);
        assertTrue(repay.getClass().getName(), repay instanceof MarginCommonScreen);
        EditText available = (EditText) repay.findViewById(R.id.et_ava_captial);
        EditText owed = (EditText) repay.findViewById(R.id.et_need_back);
        // Owed 6010.00 = the 6000.00 of debt plus the 10.00 of interest left after paying 10 and
        // then 5 of the 25.00.
        assertTrue(waitFor(() -> "6010.00".equals(owed.getText().toString())));
        assertEquals("99985.00", available.getText().toString());

        // an amount must be given before anything is sent
        repay.findViewById(R.id.btn_zjhk).performClick();
        idle(100);
        // The toast text is compared exactly, including its two leading full-width spaces.
        assertEquals("\u3000\u3000还款金额必须填写。", ShadowToast.getTextOfLatestToast());

        ((EditText) repay.findViewById(R.id.et_hkje)).setText("1000");
        repay.findViewById(R.id.btn_zjhk).performClick();
        idle(100);
        // The confirm dialog repeats both the amount owed and the amount being paid.
        assertTrue(dialogText(), dialogText().contains("6010.00") && dialogText().contains("1000"));
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：")));
        // the 10.00 interest left is paid first, then 990.00 of the 6,000.00
        assertTrue(waitFor(() -> "5010.00".equals(owed.getText().toString())));
        // Paying 1000 clears the 10.00 of interest, then 990.00 of the debt: 6010.00 − 1000 =
        // 5010.00. Available money falls by the same amount: 99985.00 − 1000 = 98985.00.
        assertEquals("98985.00", available.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        repay.finish();

        // 现券还券 lists the securities owed (12028) under their columns
        items.performItemClick(items.getChildAt(2), 2, 2);
        // Row 2 of the menu is 现券还券.
        Activity giveBack = follow(menu);
        TableLayoutGroup table = giveBack.findViewById(R.id.tableLayout);
        assertTrue(Arrays.asList(table.getHeaderColumn()).contains("应还数量"));
        idle(500);
        // The column header is checked first; after half a second the empty dialogText shows that
        // no dialog has appeared.
        assertEquals("", dialogText());
    }

    /**
     * 授信变更 raises the financing limit, and 综合查询 → 信用上限查询 then shows the new
     * limits and the part the financing debt uses; a collateral buy then shows in the money flows.
     */
    @Test
    public void creditLimitChangeShowsInTheCreditLimitQuery() throws Exception {
        MainScreen main = loginToMarginHome();
        tapMenuItem(main, "授信变更");
        Activity change = follow(main);
        assertTrue(change.getClass().getName(), change instanceof MarginCreditChangeMain);
        EditText current = (EditText) change.findViewById(R.id.et_dqed);
        // The current limit reads 200000.00, and 6000.00 of it is already used by the earlier
        // contract's debt.
        assertTrue(waitFor(() -> "200000.00".equals(current.getText().toString())));
        assertEquals("6000.00", ((EditText) change.findViewById(R.id.et_yyed)).getText().toString());
        ((EditText) change.findViewById(R.id.et_edbg)).setText("250000");
        change.findViewById(R.id.btn).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("授信变更") && dialogText().contains("250000"));
        // The change is sent with the dialog's 申请 button, not with 确定.
        find(dialogView(), "申请").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托编号为：M1")));
        // The current limit is read again while the success dialog is still open.
        assertTrue(waitFor(() -> "250000.00".equals(current.getText().toString())));
        find(dialogView(), "确定").performClick();
        change.finish();

        tapMenuItem(main, "综合查询");
        Activity query = follow(main);
        assertTrue(query.getClass().getName(), query instanceof MarginCommonScreen);
        idle(300);
        tapMenuItem(query, "信用上限查询");
        Activity limits = follow(query);
        assertTrue(limits.getClass().getName(), limits instanceof CreditLimitQuiry);
        assertTrue(waitFor(() -> screenText(limits).contains("融资已用信用额度")));
        List<String> lines = screenTexts(limits);
        // The credit line is 350000.00, with 250000.00 of it for financing; 6000.00 used leaves
        // 350000.00 − 6000.00 = 344000.00 available.
        assertEquals("350000.00", after(lines, "授信额度"));
        assertEquals("250000.00", after(lines, "融资额度"));
        assertEquals("6000.00", after(lines, "融资已用信用额度"));
        assertEquals("344000.00", after(lines, "可用信用额度"));
        limits.finish();

        // 信用股份查询 (12974) lists the shares a collateral buy at the price brought in
        query.finish();
        // Both query screens are finished, so the collateral buy starts from the home.
        main.findViewById(R.id.ll_dbpmr).performClick();
        Activity collateral = follow(main);
        ((EditText) collateral.findViewById(R.id.et_code)).setText("600000");
        assertTrue(waitFor(() -> screenText(collateral).contains("浦发银行")));
        ((EditText) collateral.findViewById(R.id.et_price)).setText("10.50");
        ((EditText) collateral.findViewById(R.id.et_num)).setText("100");
        collateral.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功")));
        find(dialogView(), "确定").performClick();
        collateral.finish();
        tapMenuItem(main, "综合查询");
        Activity again = follow(main);
        idle(300);
        tapMenuItem(again, "信用股份查询");
        Activity shares = follow(again);
        assertTrue(waitFor(() -> screenText(shares).contains("浦发银行") && screenText(shares).contains("100")));
        // The empty dialogText shows that no dialog appeared while the shares loaded.
        assertEquals("", dialogText());
        // 资金流水 (12148): the buy filled at 10.45 took 1045.00 off the account
        shares.finish();
        tapMenuItem(again, "资金流水");
        Activity flows = follow(again);
        // 100 shares filled at 10.45 come to 1045.00, shown as money going out.
        assertTrue(screenText(flows), waitFor(() -> screenText(flows).contains("担保买入")
                && screenText(flows).contains("-1045.00")));
    }

    /**
     * Contracts: 合约展期申请 moves the due day of the chosen contract six months on, as the
     * query of unsettled financing debts then shows.
     */
    @Test
    public void contractExtensionMovesTheDueDay() throws Exception {
        MainScreen main = loginToMarginHome();
        tapMenuItem(main, "合约展期申请");
        Activity extension = follow(main);
        assertTrue(extension.getClass().getName(), extension instanceof MarginContractExtensionMain);
        idle(300);
        // The rules notice may sit in the top view of the window; it is dismissed only when found.
        View rules = find(StartApp.topView(extension), "知道了");
        if (rules != null) {
            rules.performClick();
        }
        // The earlier contract H1 is listed with its current due day.
        assertTrue(waitFor(() -> screenText(extension).contains("H1") && screenText(extension).contains("20260705")));
        extension.findViewById(R.id.select_ll).performClick();
        // The row is selected first; the contract button then asks for confirmation to extend H1.
        extension.findViewById(R.id.contractBtn).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("H1"));
        find(dialogView(), "确认展期").performClick();
        assertTrue(waitFor(() -> dialogText().contains("合约H1到期日展至20270105")));
        // The list reloads and shows the new due day while the success dialog is still open.
        assertTrue(waitFor(() -> screenText(extension).contains("20270105")));
        find(dialogView(), "确定").performClick();
        extension.finish();

        // 综合查询 → 未了结融资负债 lists the contract with its new due day
        tapMenuItem(main, "综合查询");
        Activity query = follow(main);
        idle(300);
        tapMenuItem(query, "未了结融资负债");
        Activity debts = follow(query);
        boolean listed = waitFor(() -> screenText(debts).contains("H1") && screenText(debts).contains("20270105"));
        // On failure the message names the screen class and everything it shows.
        assertTrue(debts.getClass().getSimpleName() + screenText(debts), listed);
        debts.finish();
        query.finish();

        // a financing buy above the price fills at once; 合约查询 → 当日负债查询 (12240) lists its contract alone
        main.findViewById(R.id.ll_rzmr).performClick();
        Activity buy = follow(main);
        idle(300);
        View tip = find(buy.getWindow().getDecorView(), "知道了");
        if (tip != null) {
            tip.performClick();
        }
        ((EditText) buy.findViewById(R.id.et_code)).setText("600000");
        // Only some buyable amount is awaited, not a particular figure.
        assertTrue(waitFor(() -> screenText(buy).contains("可买")));
        ((EditText) buy.findViewById(R.id.et_price)).setText("10.50");
        ((EditText) buy.findViewById(R.id.et_num)).setText("100");
        buy.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功")));
        find(dialogView(), "确定").performClick();
        buy.finish();
        tapMenuItem(main, "综合查询");
        Activity again = follow(main);
        idle(300);
        tapMenuItem(again, "合约查询");
        Activity contracts = follow(again);
        idle(100);
        tapMenuItem(contracts, "当日负债查询");
        Activity today = follow(contracts);
        assertTrue(screenText(today), waitFor(() -> screenText(today).contains("浦发银行")));
        // The day's debt list holds only today's buy, not the older H1.
        assertTrue(screenText(today), !screenText(today).contains("H1"));

        // with 21 contracts the extension list shows the first 20, and a pull up appends the 21st
        for (int i = 0; i < 19; i++) {
            // Nineteen packets are sent straight to the server, and each must succeed; with H1 and
            // the buy above, that makes 1 + 1 + 19 = 21 contracts.
            assertTrue(TradeUi.ask(TradeUtils.createPacket("12026").put("1026", "1").put("1036", "600000")
                    .put("1041", "10.50").put("1040", "100")).isSuccess());
        }
        tapMenuItem(main, "合约展期申请");
        Activity more = follow(main);
        // The list lives inside the current fragment of the extension screen.
        DzhRefreshListView pulled = ((MarginContractExtensionMain) more).getCurrentFragment().getView().findViewById(R.id.listView);
        // The list view wraps its adapter for headers, so rows are counted on the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) pulled.getRefreshableView().getAdapter()).getWrappedAdapter();
        // The first page holds 20 rows, one fewer than the 21 contracts.
        assertTrue(waitFor(() -> rows.getCount() == 20));
        // The refresh listener is a private field of the pull-to-refresh view, so it is read by
        // reflection and called as a pull would call it.
        PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(pulled, "mOnRefreshListener");
        pull.onRefresh(pulled);
        // The 21st contract is added to the 20 already shown.
        assertTrue(waitFor(() -> rows.getCount() == 21));
    }

    /** 适当性管理 → 客户信息参数修改: the changed address (12366) is what the record (12364) shows next time. */
    @Test
    public void customerRecordChangeIsKept() throws Exception {
        MainScreen main = loginToMarginHome();
        tapMenuItem(main, "适当性管理");
        Activity menu = follow(main);
        idle(200);
        tapMenuItem(menu, "3.客户信息参数修改");
        Activity record = follow(menu);
        EditText mobile = (EditText) record.findViewById(R.id.sjhm_et);
        // The record has loaded once the mobile field shows the number the login used.
        assertTrue(waitFor(() -> TradeBook.TEST_MOBILE.equals(mobile.getText().toString())));
        int[] fields = {R.id.lxdh_et, R.id.czhm_et, R.id.dzxx_et, R.id.yzbm_et, R.id.lxdz_et, R.id.sfdz_et};
        String[] values = {"021-61234567", "021-61234568", "test@example.com", "200120", "上海市浦东新区1号", "上海市黄浦区2号"};
        // fields and values are paired by index, so the two arrays must stay the same length.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) record.findViewById(fields[i])).setText(values[i]);
        }
        record.findViewById(R.id.xg_bt).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("客户信息修改成功")));
        find(dialogView(), "确定").performClick();
        record.finish();

        tapMenuItem(menu, "3.客户信息参数修改");
        Activity again = follow(menu);
        EditText address = (EditText) again.findViewById(R.id.lxdz_et);
        // Opened again, the screen reads the saved address and postcode back from the server.
        assertTrue(waitFor(() -> "上海市浦东新区1号".equals(address.getText().toString())));
        assertEquals("200120", ((EditText) again.findViewById(R.id.yzbm_et)).getText().toString());
    }

    /**
     * With the list show mode on, 综合查询 → 交割单 (12412), which has no list row of its own,
     * shows a collateral buy that filled in the table form instead.
     */
    @Test
    public void deliveryStatementShowsInTheListForm() throws Exception {
        MainScreen main = loginToMarginHome();
        main.findViewById(R.id.ll_dbpmr).performClick();
        Activity collateral = follow(main);
        ((EditText) collateral.findViewById(R.id.et_code)).setText("600000");
        assertTrue(waitFor(() -> screenText(collateral).contains("浦发银行")));
        ((EditText) collateral.findViewById(R.id.et_price)).setText("10.50");
        ((EditText) collateral.findViewById(R.id.et_num)).setText("100");
        collateral.findViewById(R.id.btn_entrust).performClick();
        idle(100);
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功")));
        find(dialogView(), "确定").performClick();
        collateral.finish();

        tapMenuItem(main, "综合查询");
        Activity query = follow(main);
        idle(300);
        // The old value is kept for the finally block; setting it to "1" turns the list show mode
        // on.
        String listMode = ReflectionHelpers.getStaticField(AppConfig.class, "listShowModeStr");
        ReflectionHelpers.setStaticField(AppConfig.class, "listShowModeStr", "1");
        try {
            tapMenuItem(query, "交割单");
            Activity statement = follow(query);
            assertTrue(statement.getClass().getName(), statement instanceof MarginQuery);
            TableLayoutGroup table = statement.findViewById(R.id.ll_old_table);
            // One row: the collateral buy that filled.
            assertTrue(waitFor(() -> table.getDataModel().size() == 1));
            assertTrue(Arrays.toString(table.getDataModel().get(0).data),
                    Arrays.asList(table.getDataModel().get(0).data).contains("浦发银行"));
        } finally {
            // Restored even when an assertion fails, because the static field would otherwise
            // carry into later tests.
            ReflectionHelpers.setStaticField(AppConfig.class, "listShowModeStr", listMode);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Launcher → main screen → 交易 → 融资融券 login: the margin home. */
    private MainScreen loginToMarginHome() throws Exception {
        Activity main = follow(launch());
        // The fourth bottom button opens the trade login screen.
        main.findViewById(R.id.bottom_menu_button4).performClick();
        Activity login = follow(main);
        assertTrue(login.getClass().getName(), login instanceof TradeLogin);
        waitForLoginScreen(login);
        // The 融资融券 login type is picked before the account is typed.
        find(login.getWindow().getDecorView(), "融资融券").performClick();
        ((DropDownEditTextView) login.findViewById(R.id.et_account)).setText(TradeBook.TEST_ACCOUNT);
        ((EditText) login.findViewById(R.id.et_passwords)).setText(TradeBook.TEST_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Waits on the margin login flag, not on a screen.
        assertTrue("margin login", waitFor(TradeUtils::isMarginLoggedIn));
        idle(200);
        // After the login, follow returns the MainScreen that now shows the margin home.
        Activity home = follow(login);
        assertTrue(home instanceof MainScreen);
        // The home counts as ready once the credit assets, including the maintenance ratio, are
        // shown.
        assertTrue("credit assets (12132)", waitFor(() -> screenText(home).contains("维持担保比例")
                && screenText(home).contains("93975.00")));
        return (MainScreen) home;
    }

    /**
     * Returns the text that comes right after label in screen order, or null when the label is
     * absent or last; this relies on a label and its value being adjacent texts.
     */
    private static String after(List<String> lines, String label) {
        int i = lines.indexOf(label);
        return i >= 0 && i + 1 < lines.size() ? lines.get(i + 1) : null;
    }

    /**
     * Joins the texts into one string, so contains on the result matches substrings, unlike
     * List.contains on screenTexts.
     */
    private static String screenText(Activity activity) {
        return screenTexts(activity).toString();
    }
}
