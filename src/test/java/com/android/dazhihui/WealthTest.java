/*
 * Drives the app under Robolectric from the trade tab's menu into the risk evaluation, money fund,
 * wealth product and cash treasure screens, checking each screen against a TradeServer that the
 * test starts on a free local port with a TradeBook built from QuoteData. setUp saves that
 * server's address as the trade address, seeds the session's mobile and password and clears the
 * trade managers; tearDown undoes this before stopping the server. Each test logs in with
 * loginToTradeMenu, taps menu entries by their text and takes up the started activity with follow.
 * It then polls with waitFor for dialog texts or for text found by shown. shown flattens view
 * texts and TableLayoutGroup rows into one string that the asserts search.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.texts;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoEntrust;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuickCash1;
import com.android.dazhihui.ui.delegate.screen.financial.EntrustCancelScreen;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenu;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenuV2;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenMain;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The wealth jobs reached from the trade tab's menu (交易 → login → the menu of the account): risk
 * evaluation, money-market funds, cash treasure, wealth products; each against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WealthTest {
    /**
     * Created fresh in each setUp and stopped in tearDown, so no orders, signatures or reserve
     * amounts carry over from one test to the next.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // Port 0 lets the server take any free port; getPort then gives the port that was actually
        // bound.
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // Points the app at this test's server; tearDown deletes the key, so a later test never
        // reaches a server that has already been stopped.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The login in loginToTradeMenu runs against these TradeBook credentials.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears trade state a previous test may have left in these singletons before any screen
        // opens.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // Teardown runs in this order: trade state first, then the channel is reset and pointed at
        // no server, then the saved address is removed, and only then is the server stopped.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    /** 适当性管理: the risk evaluation scores the answers, and the level query shows the level. */
    @Test
    public void riskEvaluationSetsTheLevelTheQueryShows() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "适当性管理");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof AppropriatenessMenu);
        // Gives the menu time to lay out before tapMenuItem looks for its entries.
        idle(200);
        tapMenuItem(menu, "1.风险承受能力测评");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof RiskEvaluationNew);
        TextView title = (TextView) screen.findViewById(R.id.title_content);
        // The first question's title starts with "1，" only once the questions (12184) have been
        // loaded from the server.
        assertTrue("questions (12184)", waitFor(() -> title.getText().toString().startsWith("1，")));

        // a question left unanswered holds the next one back
        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(waitFor(() -> dialogText().contains("您还没有完成此题")));
        ShadowDialog.getLatestDialog().dismiss();

        // the third option of each of the three questions: 3 points each, 9 in all
        for (int i = 0; i < 3; i++) {
            // Picks the answer by its visible text, because each question has its own set of
            // choices: "30-45岁" for the first, "1-5年" for the second and "10%-30%" for the third;
            // the short idle lets the next question appear before the following click.
            radioWithText(screen, i == 0 ? "30-45岁" : i == 1 ? "1-5年" : "10%-30%").performClick();
            screen.findViewById(R.id.btnNext).performClick();
            idle(50);
        }
        // After the third answer the score is submitted and the level the server returns is shown;
        // a total of 9 maps to 稳健型.
        assertTrue(waitFor(() -> dialogText().contains("答题成功！你当前的风险等级为：稳健型")));
        ShadowDialog.getLatestDialog().dismiss();

        tapMenuItem(menu, "2.风险信息查询");
        Activity query = follow(menu);
        assertTrue(query.getClass().getName(), query instanceof RiskAbilityQuery);
        // The query screen stores the level it reads into the static TradeUtils.riskLevel, so the
        // test waits on that field rather than on a view.
        assertTrue("level (12282)", waitFor(() -> "稳健型".equals(TradeUtils.riskLevel)));
        // The evaluation date shown must be today's date, since the evaluation was submitted
        // earlier in this same test.
        assertEquals(TradeUtils.getCurrentDate(), ((TextView) query.findViewById(R.id.tv_test_date)).getText().toString());
    }

    /** 货币基金: a purchase is paid from the funds and waits for confirmation in the cancel tab. */
    @Test
    public void moneyFundPurchaseWaitsInTheCancelTab() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "货币基金");
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof TianfuFundMenu);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage);
        // Page 1 of the TianfuFundMenu pager holds the purchase form; the idle gives its fragment
        // time to be created before currentPage reads its view.
        pager.setCurrentItem(1);
        idle(300);
        View page = currentPage(pager);
        TextView available = (TextView) page.findViewById(R.id.tv_can);
        // 100000.00 is the cash the TradeBook gives the test account.
        assertTrue("funds (11104)", waitFor(() -> "100000.00".equals(available.getText().toString())));

        ((EditText) page.findViewById(R.id.et_code)).setText("519800");
        TextView name = (TextView) page.findViewById(R.id.tv_name);
        // Typing the code triggers the fund lookup (11102), which fills in the name.
        assertTrue("fund (11102)", waitFor(() -> "现金增利货币A".equals(name.getText().toString())));
        ((EditText) page.findViewById(R.id.et_count)).setText("10000");
        page.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        // The first dialog asks for confirmation; the order goes out only after 确定 is pressed.
        button(dialogView(), "确定").performClick();
        // H1 is the first contract number, which holds because the server is new for each test.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：H1")));
        ShadowDialog.getLatestDialog().dismiss();

        // the order waits for confirmation in 撤单 (12344)
        pager.setCurrentItem(3);
        idle(300);
        // Page 3 is the cancel tab; its table rows reach shown through tableRows.
        View cancelPage = currentPage(pager);
        assertTrue(shown(cancelPage), waitFor(() -> shown(cancelPage).contains("现金增利货币A 申购 10000 待确认")));
    }

    /** 货币基金赎回 from the fund menu (FundMenuFragment passes its name) opens on the 赎回 tab. */
    @Test
    public void moneyFundMenuOpensOnTheNamedTab() throws Exception {
        MainScreen main = loginToTradeMenu();
        // Builds the activity directly with the same "name" extra the fund menu passes, without
        // tapping through the menu.
        Intent intent = new Intent(main, TianfuFundMenu.class).putExtra("name", main.getString(R.string.HZ_HBJJSH));
        Activity screen = Robolectric.buildActivity(TianfuFundMenu.class, intent).setup().get();
        // The named 赎回 entry selects pager page 2 when the activity opens.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).getCurrentItem());
    }

    /** 理财产品: a subscription (at least the lowest amount) waits in 理财撤单 until it is cancelled. */
    @Test
    public void wealthProductSubscriptionWaitsAndCanBeCancelled() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "理财产品");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof FinancialMenu);
        idle(200);
        tapMenuItem(menu, "1.理财认购");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof FinancialFragmentActivity);
        View root = screen.getWindow().getDecorView();
        // The product list (12604) appears on the subscription screen before any code is typed.
        assertTrue("products (12604)", waitFor(() -> shown(root).contains("稳盈理财一号")));

        ((EditText) screen.findViewById(R.id.et_code)).setText("880001");
        TextView name = (TextView) screen.findViewById(R.id.et_name);
        assertTrue(waitFor(() -> "稳盈理财一号".equals(name.getText().toString())));
        EditText available = (EditText) screen.findViewById(R.id.et_ava_money);
        assertTrue("funds (12612)", waitFor(() -> "100000.00".equals(available.getText().toString())));

        // below the lowest amount the back office refuses; 60000 is taken
        ((EditText) screen.findViewById(R.id.et_entrust_money)).setText("20000");
        screen.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        // The confirmation dialog on this screen uses 确认 rather than 确定.
        button(dialogView(), "确认").performClick();
        // With 20000 entered, the back office refuses the order, as 20000 is below the 50000
        // minimum.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托金额不能低于50000元")));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) screen.findViewById(R.id.et_code)).setText("880001");
        assertTrue(waitFor(() -> "稳盈理财一号".equals(name.getText().toString())));
        ((EditText) screen.findViewById(R.id.et_entrust_money)).setText("60000");
        screen.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        button(dialogView(), "确认").performClick();
        // L1 is the first order number of the new server.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功，委托号为：L1")));
        ShadowDialog.getLatestDialog().dismiss();
        // 多金理财 (new) counts the waiting 60000 among the assets
        ActivityController<FinancialMenuV2> assets = Robolectric.buildActivity(FinancialMenuV2.class,
                new Intent(main, FinancialMenuV2.class)).setup();
        TextView capital = (TextView) assets.get().findViewById(R.id.tv_total_capital);
        // The controller is kept so that its pause and resume later make the screen reload; total
        // capital stays 100000.0 while the 60000 waits, because the waiting amount counts among
        // the assets.
        assertTrue(capital.getText().toString(), waitFor(() -> "100000.0".equals(capital.getText().toString())));

        // Re-taps the same menu activity, which is still open beneath the subscription screen.
        tapMenuItem(menu, "3.理财撤单");
        Activity cancel = follow(menu);
        View cancelRoot = cancel.getWindow().getDecorView();
        // The trailing space is part of the expected text, since a row's cells are joined by
        // spaces and the row has further cells after 待确认.
        assertTrue(shown(cancelRoot), waitFor(() -> shown(cancelRoot).contains("稳盈理财一号 880001 认购 60000 待确认 ")));

        // a tap on the order asks to cancel it (12608): it leaves the list
        TableLayoutGroup table = (TableLayoutGroup) cancel.findViewById(R.id.tableLayout);
        // The row tap is made on the fragment itself through onRowClick, passing the first row of
        // the table's data model with its header and cells.
        EntrustCancelScreen list = (EntrustCancelScreen) ((FinancialFragmentActivity) cancel).getSupportFragmentManager()
                .findFragmentById(R.id.trade_fragment_content);
        list.onRowClick(table.getDataModel().get(0), 0, table.getHeaderColumn(), table.getDataModel().get(0).data);
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("撤单成功，合同号：L1")));
        // After the cancel (12608) the list reloads, and no row is left in the 待确认 state.
        assertTrue(shown(cancelRoot), waitFor(() -> !shown(cancelRoot).contains("待确认")));

        // back on 多金理财, nothing is held and the cancelled 60000 no longer counts
        assets.pause().resume();
        // pause then resume makes FinancialMenuV2 reload; with no holdings its empty view is
        // shown, and total capital is back to the plain 100000.0.
        View nothing = assets.get().findViewById(R.id.nsv_nothing);
        assertTrue(waitFor(() -> nothing.getVisibility() == View.VISIBLE));
        assertEquals("100000.0", capital.getText().toString());
    }

    /**
     * 现金宝 → 资金保留额度设置: the contract (12300) fills the form, and the amount set (12308)
     * shows in the contract once the list reloads.
     */
    @Test
    public void cashTreasureReserveAmountIsKeptAndAWithdrawalBooked() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "现金宝");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof CashBaoMenu);
        idle(200);
        tapMenuItem(menu, "4.资金保留额度设置");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof CashBaoEntrust);
        EditText code = (EditText) screen.findViewById(R.id.StockCodeEdit);
        // The contract query (12300) fills the code and name before anything is typed.
        assertTrue("contract (12300)", waitFor(() -> "970001".equals(code.getText().toString())));
        assertEquals("现金宝", ((EditText) screen.findViewById(R.id.StockNameEdit)).getText().toString());

        ((EditText) screen.findViewById(R.id.AmountEdit)).setText("3000");
        screen.findViewById(R.id.Button01).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("保留额度设置成功")));
        View root = screen.getWindow().getDecorView();
        // After the setting (12308) succeeds, the contract list reloads and its row shows the 3000
        // just set.
        assertTrue(shown(root), waitFor(() -> shown(root).contains("现金宝 正常 3000")));
        ShadowDialog.getLatestDialog().dismiss();
        // Each screen is finished before the next menu tap, so the next activity started from the
        // menu is the one the tap opened.
        screen.finish();

        // 预约取款: the bank (12092) and today's date fill the form; the withdrawal is booked (12312)
        tapMenuItem(menu, "6.预约取款");
        Activity appointment = follow(menu);
        View form = appointment.getWindow().getDecorView();
        // The bank name comes from the bank query (12092).
        assertTrue(shown(form), waitFor(() -> shown(form).contains("工商银行")));
        ((EditText) appointment.findViewById(R.id.cash_zzje_et)).setText("500");
        appointment.findViewById(R.id.cash_sq_bt).performClick();
        idle(100);
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("预约取款已提交，流水号Y1")));
        ShadowDialog.getLatestDialog().dismiss();
        appointment.finish();

        // 预约取款查询 (12314) lists it
        tapMenuItem(menu, "7.预约取款查询");
        Activity booked = follow(menu);
        View list = booked.getWindow().getDecorView();
        // The amount is shown with two decimals here, while the frozen list below shows 500
        // without them.
        String row = "现金宝 500.00 " + TradeUtils.getCurrentDate() + " 工商银行 Y1 已预约";
        assertTrue(shown(list), waitFor(() -> shown(list).contains(row)));
        booked.finish();

        // 现金宝冻结查询 (12298) shows its amount frozen until its day
        tapMenuItem(menu, "17.现金宝冻结查询");
        Activity frozen = follow(menu);
        View frozenList = frozen.getWindow().getDecorView();
        // The frozen query lists the same Y1 booking, with its amount held until the day of the
        // withdrawal.
        String frozenRow = "现金宝 预约取款 500 " + TradeUtils.getCurrentDate() + " Y1 已预约";
        assertTrue(shown(frozenList), waitFor(() -> shown(frozenList).contains(frozenRow)));
        frozen.finish();

        // 一键签约 shows its form, the amount to keep back filled in
        tapMenuItem(menu, "1.一键签约");
        // it opens on the sign status' reply (12796)
        assertTrue(waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null));
        // The activity starts only after the sign status reply, so the test waits for the started
        // intent before taking it up.
        Activity oneKey = follow(menu);
        // 100 is the amount to keep back that the form fills in on its own.
        assertEquals("100", ((EditText) oneKey.findViewById(R.id.et_cashbao_money)).getText().toString());
        oneKey.finish();

        // 快速取现 asks for the quick cash agreement (12796): 签约 shows it (12376, 1026 = 7), and
        // once it is signed (12380) 快速取现 opens its form
        tapMenuItem(menu, "9.快速取现");
        // Before the agreement is signed, 快速取现 shows a dialog instead of opening its form.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("您未签约现金宝快取业务")));
        button(dialogView(), "签约").performClick();
        assertTrue(waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null));
        Activity sign = follow(menu);
        // 签约 in that dialog starts the electronic signing screen once its reply has arrived, so
        // the wait is again for the started intent.
        assertTrue(sign.getClass().getName(), sign instanceof CashBaoElectronSign);
        ((CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        sign.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("快取业务协议签署成功")));
        button(dialogView(), "确定").performClick();
        // Pressing 确定 after a successful signing finishes the signing screen.
        assertTrue(sign.isFinishing());
        // 已签电子合同查询 (12302) lists the agreement, and nothing the account did not sign
        tapMenuItem(menu, "21.已签电子合同查询");
        Activity contracts = follow(menu);
        View contractList = contracts.getWindow().getDecorView();
        assertTrue(shown(contractList), waitFor(() -> shown(contractList).contains("970001 现金宝 快取业务协议 已签署")));
        // Only the agreement signed in this test may be listed as signed; no electronic contract
        // is shown as signed.
        assertTrue(shown(contractList), !shown(contractList).contains("电子合同 已签署"));
        contracts.finish();
        // The second tap now finds the agreement signed and opens the quick cash form rather than
        // the dialog.
        tapMenuItem(menu, "9.快速取现");
        assertTrue(waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null));
        Activity quickCash = follow(menu);
        assertTrue(quickCash.getClass().getName(), quickCash instanceof CashBaoQuickCash1);
        quickCash.finish();

        // 基金开户 opens the fund account opening (TipActivity type 6) with its search bar
        tapMenuItem(menu, "23.基金开户");
        Activity open = follow(menu);
        // The fund account opening entry leads to FundOpenMain.
        assertTrue(open.getClass().getName(), open instanceof FundOpenMain);
    }

    /** 一键签约 of the TA account alone (12962): the sign status (12796) then shows it, and it only, signed. */
    @Test
    public void cashTreasureOneKeySignMarksTheTaAccountSigned() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "现金宝");
        Activity menu = follow(main);
        idle(200);
        tapMenuItem(menu, "1.一键签约");
        assertTrue(waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null));
        Activity oneKey = follow(menu);
        // Only the TA box is checked, so the request (12962) signs the TA account alone.
        CheckBox ta = (CheckBox) oneKey.findViewById(R.id.cb_ta);
        ta.setChecked(true);
        oneKey.findViewById(R.id.btn_one_key_sign).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("签约成功：TA账户")));
        button(dialogView(), "确定").performClick();
        // Once the sign status reloads, a signed account's box is disabled; the wait covers that
        // reload.
        assertTrue(waitFor(() -> !ta.isEnabled()));
        // The electronic contract box stays enabled because it was not part of the signing.
        assertTrue(((CheckBox) oneKey.findViewById(R.id.cb_elec_contract)).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    private static View currentPage(ViewPager pager) {
        // The pager's context is the tab activity; the current page's view is the root of the
        // fragment the activity reports as current, which is where the page's fields are found.
        return ((TradeTabBaseActivity) pager.getContext()).getCurrentFragment().getView();
    }

    /** The texts of the views and the rows of the tables under {@code view}. */
    private static String shown(View view) {
        // View texts come first, joined by single spaces, and each table row follows on its own
        // line, so a row assertion matches the row's cells in their order.
        StringBuilder sb = new StringBuilder(String.join(" ", texts(view, new ArrayList<>())));
        tableRows(view, sb);
        return sb.toString();
    }

    private static void tableRows(View view, StringBuilder sb) {
        // A TableLayoutGroup contributes its data model rows and is not descended into; any other
        // ViewGroup is searched child by child.
        if (view instanceof TableLayoutGroup) {
            for (TableLayoutGroup.TableRow2 row : ((TableLayoutGroup) view).getDataModel()) {
                sb.append('\n').append(String.join(" ", row.data));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tableRows(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static RadioButton radioWithText(Activity activity, String text) {
        // Finds the view by its text under the decor view; the null check with the text as its
        // message names the missing choice when an assertion fails.
        View v = StartApp.find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        return (RadioButton) v;
    }
}
