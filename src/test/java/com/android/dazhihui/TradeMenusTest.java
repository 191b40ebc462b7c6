package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.TradeUi.back;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.viewWithText;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.TransactionLending;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.MyDailyEarning;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
 * The trade jobs reached from the trade tab's menu (交易 → login → the menu of the account),
 * each done against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeMenusTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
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

    @Test
    public void bankToSecuritiesTransferRaisesTheAvailableFunds() throws Exception {
        MainScreen main = loginToTradeMenu();
        main.findViewById(R.id.btn_yzzz).performClick();
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof TransferMenuNew);
        TransferMenuNew transfer = (TransferMenuNew) screen;
        assertTrue("bank list (11130)", waitFor(() -> transfer.accountNumbers != null));

        // a zero amount is stopped before anything is sent
        ((EditText) transfer.findViewById(R.id.page_one_money)).setText("0");
        transfer.findViewById(R.id.tf_btn_one).performClick();
        assertEquals("　　您输入的金额错误，必须大于0", ShadowToast.getTextOfLatestToast());

        ((EditText) transfer.findViewById(R.id.page_one_money)).setText("500");
        ((EditText) transfer.findViewById(R.id.page_one_pw)).setText("654321");
        transfer.findViewById(R.id.tf_btn_one).performClick();
        idle(100);
        dialogView().findViewById(R.id.transfer_positiveButton).performClick();
        assertTrue(waitFor(() -> dialogText().contains("转账申请已提交，流水号1")));

        // 证券转银行 shows the funds that can be taken out, queried afresh (11104)
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewPager) transfer.findViewById(R.id.transfer_content_page)).setCurrentItem(1);
        TextView total = (TextView) transfer.findViewById(R.id.total_sum_id);
        assertTrue(waitFor(() -> "100500.00".equals(total.getText().toString())));
    }

    @Test
    public void newShareSubscriptionIsKeptNotRepeatedAndDrawn() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "新股申购");
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof NewStockFragmentActivity);
        idle(300);

        // the code brings the name, price and the quantity the quota allows (12924)
        EditText code = (EditText) screen.findViewById(R.id.et_code);
        code.setText("732001");
        TextView name = (TextView) screen.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "沪新股一".equals(name.getText().toString())));
        assertEquals("15.20", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        assertEquals("5000", ((EditText) screen.findViewById(R.id.et_count)).getText().toString());

        subscribe(screen);
        assertTrue(waitFor(() -> dialogText().contains("申购成功，委托编号：S1")));
        ShadowDialog.getLatestDialog().dismiss();

        // the subscription is kept: the same issue again is refused
        code.setText("732001");
        assertTrue(waitFor(() -> "沪新股一".equals(name.getText().toString())));
        subscribe(screen);
        assertTrue(waitFor(() -> dialogText().contains("该新股已申购，不能重复申购")));
        ShadowDialog.getLatestDialog().dismiss();

        // 中签查询 (12024): of the five numbers 100000001-005 the one ending in the drawn 3 won 1000 shares
        TextView tab = (TextView) screen.findViewById(R.id.tv_zqfq);
        assertEquals("中签查询", tab.getText().toString());
        tab.performClick();
        assertTrue(waitFor(() -> screen.findViewById(R.id.trade_query_table) != null
                && !((TableLayoutGroup) screen.findViewById(R.id.trade_query_table)).getDataModel().isEmpty()));
        TableLayoutGroup table = screen.findViewById(R.id.trade_query_table);
        List<String> headers = Arrays.asList(table.getHeaderColumn());
        TableLayoutGroup.TableRow2 row = table.getDataModel().get(0);
        assertEquals("沪新股一", row.data[headers.indexOf("证券名称")]);
        assertEquals("1000", row.data[headers.indexOf("中签数量")]);
    }

    @Test
    public void dailyEarningSignsUpWithTheFundAccountOfItsTransferAgent() throws Exception {
        MainScreen main = loginToTradeMenu();
        // 余额增值 (12298): not signed up yet, so the fund account form of 深市TA opens (11924, 12052)
        main.findViewById(R.id.btn_tty).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity form = follow(main);
        assertTrue(form.getClass().getName(), form instanceof FundOpenFormNew);
        EditText name = (EditText) form.findViewById(R.id.ff_tx4);
        assertTrue(waitFor(() -> "测试客户".equals(name.getText().toString())));
        form.findViewById(R.id.ff_btn).performClick();
        assertTrue(waitFor(() -> dialogText().contains("您已开户成功！")));
        button(dialogView(), "确定").performClick();
        assertTrue(follow(form) instanceof MyDailyEarning);

        // signed up (11918): 余额增值 now opens its own page
        main.findViewById(R.id.btn_tty).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertTrue(follow(main) instanceof MyDailyEarning);
    }

    @Test
    public void reverseRepoLendsFundsFromTheAccount() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "国债逆回购");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof NationalDebtMain);
        idle(300);
        menu.findViewById(R.id.btn_transactions).performClick();
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof TransactionLending);

        // the code brings the repo and the units the available funds can lend (11102, 11146)
        ((EditText) screen.findViewById(R.id.et_code)).setText("204001");
        TextView can = (TextView) screen.findViewById(R.id.tv_can);
        assertTrue(waitFor(() -> can.getText().toString().equals("可借1000张")));
        ((EditText) screen.findViewById(R.id.et_rate)).setText("2.5");
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.operate_btn).performClick();
        idle(100);
        button(dialogView(), "确认借出资金").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：R1")));
        ShadowDialog.getLatestDialog().dismiss();

        // 100 units lent 10,000 yuan: 900 units are left to lend
        ((EditText) screen.findViewById(R.id.et_code)).setText("204001");
        assertTrue(waitFor(() -> can.getText().toString().equals("可借900张")));

        // the loan is a sell of 204001 dealt at once at its rate: 查询 → 当日查询 lists it as an order and a deal
        back(screen, menu);
        menu.findViewById(R.id.btn_query).performClick();
        idle(100);
        tapMenuItem(menu, "当日查询");
        Activity today = follow(menu);
        assertTrue(waitFor(() -> screenTexts(today).contains("GC001")));
        List<String> orders = screenTexts(today);
        assertEquals(orders.toString(), "2.50", orders.get(orders.indexOf("委托价格") + 1));
        viewWithText(today.getWindow().getDecorView(), "当日成交").performClick();
        assertTrue(waitFor(() -> screenTexts(today).contains("成交金额")));
        List<String> deals = screenTexts(today);
        assertEquals(deals.toString(), "10000.00", deals.get(deals.indexOf("成交金额") + 1));

        // 未到期回购查询 (12410): the loan, due 204001's one day after it was lent, with its interest
        back(today, menu);
        tapMenuItem(menu, "未到期回购查询");
        Activity repos = follow(menu);
        assertTrue(waitFor(() -> screenTexts(repos).contains("R1")));
        repos.findViewById(R.id.iv).performClick();
        List<String> repo = screenTexts(repos);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(repo.toString(), new SimpleDateFormat("yyyyMMdd").format(due.getTime()), repo.get(repo.indexOf("到期日期") + 1));
        assertEquals(repo.toString(), "2.50", repo.get(repo.indexOf("年利率") + 1));
        assertEquals(repo.toString(), "0.68", repo.get(repo.indexOf("预计收益") + 1));
    }

    /** 申购, then 申购 in the confirmation. */
    private static void subscribe(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btn).performClick();
        idle(100);
        button(dialogView(), "申购").performClick();
        idle(50);
    }

}
