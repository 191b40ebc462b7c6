/*
 * Runs the trade tab's rights and permissions screens end to end under Robolectric, against a
 * local TradeServer built on a TradeBook loaded from QuoteData. setUp starts that server, saves
 * its address as the app's trade address, seeds the session's login details and clears trade
 * singletons. tearDown detaches the channel and stops the server, so each test logs in afresh
 * through TradeUi.loginToTradeMenu. Each test taps through menus with the TradeUi and StartApp
 * helpers, then polls with waitFor for the screen or dialog text that the server's reply produces.
 * The private helpers fill the repeated forms and pump the main looper in real time.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.texts;
import static com.android.dazhihui.TradeUi.back;
import static com.android.dazhihui.TradeUi.button;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.listWith;
import static com.android.dazhihui.TradeUi.loginAgain;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.screenTexts;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.viewWithText;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.blockTrade.BlockTradeActivity;
import com.android.dazhihui.ui.delegate.screen.blockTrade.BlockTradeEntrust;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.DelistOrRiskOpen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.Warrant;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMainScreen;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The rights and permissions jobs reached from the trade tab's menu (交易 → login → the menu of
 * the account): block trade, permissions, protocols, account security, warrants, voting, each
 * done against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RightsJobsTest {
    /**
     * Replaced in every setUp. Its book keeps the effects of earlier requests within one test,
     * such as frozen funds, exercised warrants and signed agreements, which later steps of that
     * test check.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // A new book for each test keeps orders, frozen funds and signatures from carrying over
        // into the next test.
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // The address saved two lines down is built from getPort, so the server must be started
        // before it.
        server.start(0);
        // Stores a value under the same key that ScreenWalkTest deletes before it walks through
        // the consent dialog.
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // Points the app at the local server. tearDown deletes this key, so no later test connects
        // to a stopped port.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The mobile and communication password that the first login of every test uses.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // These singletons outlive a test, so login state and a server callback left by an earlier
        // test are cleared before this one logs in.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        // Trade state is cleared and the channel reset and detached before the key is deleted and
        // the server stopped. This way the channel holds no server whose port is about to close.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    @Test
    public void blockTradeBuyIntentionFreezesTheFunds() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "大宗交易");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof BlockTradeActivity);
        // Pumps the looper for 300 ms of real time, so the menu's replies from the server thread
        // are handled before the next tap.
        idle(300);
        tapMenuItem(menu, "意向买入");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof BlockTradeEntrust);
        idle(300);
        // no contact kept from an earlier order: the customer's name and mobile on record (12364)
        EditText contact = (EditText) screen.findViewById(R.id.et_contactName);
        // waitFor polls its condition, and the assertion fails only if the prefilled contact name
        // never appears.
        assertTrue(waitFor(() -> "测试客户".equals(contact.getText().toString())));
        assertEquals(TradeBook.TEST_MOBILE, ((EditText) screen.findViewById(R.id.et_phone)).getText().toString());

        // the code brings the stock's name (11102)
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        TextView name = (TextView) screen.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "浦发银行".equals(name.getText().toString())));
        // A price of 10.00 times 6000 shares is 60,000, the sum the second attempt finds frozen.
        enterBlockBuy(screen, "10.00", "6000");
        // The message is the dialog's current text, so a failure shows what was shown instead of
        // the success.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：D1")));
        // Dismissed so that the next dialogText reads the refusal and not this success message.
        ShadowDialog.getLatestDialog().dismiss();

        // 60,000 of the 100,000 yuan are frozen: the same intention again is refused (22152)
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        assertTrue(waitFor(() -> "浦发银行".equals(name.getText().toString())));
        enterBlockBuy(screen, "10.00", "6000");
        // Another 60,000 is more than the 40,000 of the 100,000 still free, so the server refuses
        // it.
        assertTrue(waitFor(() -> dialogText().contains("可用资金不足")));

        // the intention stands in the block market's quotes (12074) under its contact
        screen.finish();
        tapMenuItem(menu, "大宗行情查询");
        Activity market = follow(menu);
        // Waits for the contact name that enterBlockBuy typed, shown as the order's contact in the
        // market listing.
        assertTrue(waitFor(() -> screenTexts(market).contains("张三")));
    }

    @Test
    public void cdrPermissionIsOpenedBySigningTheAgreement() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "CDR权限");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof CDRMenu);
        menu.findViewById(R.id.iv_depository_voucher).performClick();
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof CDRFragmentActivity);

        // the shareholder accounts and their state for the depository vouchers (12376)
        assertTrue(waitFor(() -> screenTexts(screen).contains("A000000001")));
        // Finds the checkbox through the parent of the account label, the row that holds both
        // views.
        CheckBox sh = (CheckBox) ((View) screen.findViewById(R.id.tvAccount).getParent()).findViewById(R.id.cb);
        // Enabled and checked means the account is still unopened and preselected. An opened
        // account shows disabled, as the other permission tests check after confirming.
        assertTrue("not yet opened", sh.isEnabled() && sh.isChecked());
        screen.findViewById(R.id.btn_confirm).performClick();

        // the agreement's text (12378), ticked and confirmed, signs it (12380)
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("存托凭证的投资风险")));
        // The agreement must be ticked before its 确定 is pressed.
        dialogView().findViewById(R.id.imgCheck).performClick();
        button(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("权限开通成功")));
    }

    @Test
    public void warrantExerciseUsesTheHeldWarrants() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "其他");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof TradeChecklistMenu);
        tapMenuItem(menu, "1.权证行权");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof Warrant);

        // the code brings the warrant, its strike price (11102) and the warrants held (11110)
        exercise(screen, "1500");
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：W1")));
        // Dismissed so that the next exercise reads a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // 500 of the 2,000 warrants are left: 1,500 more are refused (12020)
        exercise(screen, "1500");
        // After the first exercise 500 are left, so a second 1,500 is more than can be exercised.
        assertTrue(waitFor(() -> dialogText().contains("可行权数量不足")));
    }

    /** 交易 → 其他: each item the menu lists opens its screen. */
    @Test
    public void eachItemOfOtherOpensItsScreen() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "其他");
        Activity menu = follow(main);
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // Guards against an empty menu, where the loop below would pass while checking nothing.
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are tapped by the label the adapter gives, so each one matches the text its
            // row shows.
            String item = String.valueOf(list.getAdapter().getItem(i));
            tapMenuItem(menu, item);
            Activity screen = follow(menu);
            // screen != menu rules out follow handing back the menu itself, and a screen with no
            // text counts as not opened. The item's label names the failing entry.
            assertTrue(item, screen != menu && !screenTexts(screen).isEmpty());
            // Finished on each pass so the next tap starts again from the menu.
            screen.finish();
        }
    }

    @Test
    public void riskWarningBoardIsOpenedForTheShareholderAccount() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "其他");
        Activity menu = follow(main);
        tapMenuItem(menu, "3.风险警示板开通");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof DelistOrRiskOpen);

        // the Shenzhen account is not yet open (12332): confirming the agreement opens it (12334)
        assertTrue(waitFor(() -> screenTexts(screen).contains("0000000001")));
        CheckBox box = (CheckBox) screen.findViewById(R.id.cb);
        // Enabled and checked: the account can be chosen because it is not yet open.
        assertTrue(box.isEnabled() && box.isChecked());
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("自愿承担")));
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("开通成功")));

        // confirming queries again: the account shows as opened
        button(dialogView(), "确定").performClick();
        // The checkbox is looked up again on every poll instead of reusing box.
        assertTrue(waitFor(() -> !((CheckBox) screen.findViewById(R.id.cb)).isEnabled()));
    }

    @Test
    public void shareholderMeetingVoteIsCastOnceAndListed() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股东大会投票");
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof VoteMenu);
        menu.findViewById(R.id.img_vote).performClick();
        Activity meetings = follow(menu);
        assertTrue(meetings.getClass().getName(), meetings instanceof VoteShareholderMeetingChioceScreen);

        // the meetings open for voting (12880); the meeting brings its proposals (12882)
        assertTrue(waitFor(() -> screenTexts(meetings).contains("浦发银行")));
        ListView list = (ListView) meetings.findViewById(R.id.listview);
        // getChildAt(0) needs the list already laid out with the meeting's row, which the wait
        // above provides.
        list.getChildAt(0).findViewById(R.id.ll_meeting_item).performClick();
        // The vote screen starts only after the proposals' reply, so the test waits for the start
        // before follow picks it up.
        assertTrue(waitFor(() -> shadowOf(meetings).peekNextStartedActivity() != null));
        Activity screen = follow(meetings);
        assertTrue(screen.getClass().getName(), screen instanceof VoteMainScreen);
        assertTrue(waitFor(() -> screenTexts(screen)
                .stream().anyMatch(t -> t.contains("关于修订公司章程的议案"))));

        // 全部同意, 提交, 确定: the vote is cast (18412) and the proposal leaves the list
        screen.findViewById(R.id.btn_agree).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        // No waitFor follows, because the confirmation is raised locally; 100 ms of pumping is
        // enough for it to show.
        idle(100);
        assertTrue(dialogText(), dialogText().contains("是否确认投票？"));
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("投票成功")));
        // The cast proposal must leave the list, which shows the screen reloaded after the vote.
        assertTrue(waitFor(() -> screenTexts(screen)
                .stream().noneMatch(t -> t.contains("关于修订公司章程的议案"))));
        // The dialog and both screens are closed so the menu is in front again for the query.
        ShadowDialog.getLatestDialog().dismiss();
        screen.finish();
        meetings.finish();

        // 投票查询 lists the vote cast (12886)
        menu.findViewById(R.id.img_vote_query).performClick();
        Activity query = follow(menu);
        // Both the numbered proposal and the 同意 choice must appear, so the listing shows how the
        // vote was cast.
        assertTrue(waitFor(() -> screenTexts(query).contains("1.00 关于修订公司章程的议案")
                && screenTexts(query).contains("同意")));
        query.finish();

        // 密码服务 shows only in the broker versions VoteMenu names, not in this build's (flag 8600)
        assertEquals(View.GONE, menu.findViewById(R.id.img_password_service).getVisibility());
        // Finished so the menu is opened anew under the changed flag below, with its buttons
        // chosen again.
        menu.finish();
        // as one of them (8662): the Shenzhen account's service password (22022), activated with its code (22020)
        Field flag = AppConfig.class.getDeclaredField("flag");
        flag.setAccessible(true);
        flag.setInt(null, 8662);
        // Declared outside the try so the screen opened inside can still be used after the flag is
        // reset.
        Activity service;
        try {
            tapMenuItem(main, "股东大会投票");
            Activity versionMenu = follow(main);
            versionMenu.findViewById(R.id.img_password_service).performClick();
            service = follow(versionMenu);
        } finally {
            // Reset in finally, so a failing tap does not leave 8662 for the tests that run after
            // this one.
            flag.setInt(null, 0);
        }
        assertTrue(waitFor(() -> screenTexts(service).contains("深交所密码服务")));
        EditText code = (EditText) service.findViewById(R.id.et_jhm);
        // The activation code that the service's submit sends.
        code.setText("12345678");
        service.findViewById(R.id.btn_submit).performClick();
        // The success dialog names the new contract, and the next 确定 leads to the query that shows
        // the password as active.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托请求提交成功。合同号为：M1")));
        button(dialogView(), "确定").performClick();
        // activated (queried again): reporting its loss now asks for the activation code
        service.findViewById(R.id.ll_reportloss).performClick();
        assertTrue(waitFor(code::isEnabled));
    }

    @Test
    public void meetingListScrollsWithNothingFocused() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "股东大会投票");
        Activity menu = follow(main);
        menu.findViewById(R.id.img_vote).performClick();
        Activity meetings = follow(menu);
        assertTrue(waitFor(() -> screenTexts(meetings).contains("浦发银行")));

        // nothing focused (touch mode, the search box let go), then a finger drags the list
        EditText search = (EditText) meetings.findViewById(R.id.et_search);
        // requestFocusFromTouch puts the window in touch mode. clearFocus then leaves nothing
        // focused, which assertNull checks.
        search.requestFocusFromTouch();
        search.clearFocus();
        assertNull(meetings.getCurrentFocus());
        ListView list = (ListView) meetings.findViewById(R.id.listview);
        // Half the list's width puts the drag on the middle of the list.
        float x = list.getWidth() / 2f;
        // A press at y 100, a move to y 40 after 50 ms and a release after 100 ms: a 60 px upward
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, 40, 0));
        idle(100);
        // The drag must neither finish the screen nor empty its list.
        assertTrue(!meetings.isFinishing() && screenTexts(meetings).contains("浦发银行"));
    }

    @Test
    public void authenticationPasswordChangeNeedsTheOldOne() throws Exception {
        loginToTradeMenu();
        // opened as the 更多 menu's 认证密码 opens it (startActivity, no extras)
        Activity screen = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), AuthenticationPass.class));
        // Changes the password from TEST_PASSWORD to 222222.
        changeAuthentication(screen, TradeBook.TEST_PASSWORD, "222222");
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("认证密码修改成功")));
        ShadowDialog.getLatestDialog().dismiss();

        // the old password no longer matches (13070)
        changeAuthentication(screen, TradeBook.TEST_PASSWORD, "333333");
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("原认证密码错误")));
    }

    /**
     * The 更多 menu (TradeChecklistMenu type 0; no trade menu layout holds the button its code opens
     * it from) → 修改通讯密码 (13070, 1026 3): after 退出交易 the next login's handshake is keyed by
     * the new one.
     */
    @Test
    public void communicationPasswordChangeKeysTheNextLogin() throws Exception {
        MainScreen main = loginToTradeMenu();
        // Opened directly with type 0, as the 更多 menu is.
        Activity menu = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", 0));
        tapMenuItem(menu, "4.修改通讯密码");
        Activity screen = follow(menu);
        changeAuthentication(screen, TradeBook.TEST_COMM_PASSWORD, "654321");
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("通讯密码修改成功")));
        ShadowDialog.getLatestDialog().dismiss();
        screen.finish();
        // Logs out after the change; the exit prompt is confirmed next and the test goes back to
        // the main screen.
        tapMenuItem(menu, "13.退出交易");
        idle(100);
        viewWithText(dialogView(), "确定").performClick();
        back(menu, main);
        loginAgain(main);
        // The login succeeds only if its handshake matches the password the server now holds.
        assertTrue("login", waitFor(TradeUtils::isLoggedIn));
    }

    /**
     * Types the old password, then the new one twice, into the same three fields. The
     * authentication and communication password screens share these view ids. The 50 ms pump lets
     * the request go out before the caller waits for the result dialog.
     */
    private static void changeAuthentication(Activity screen, String old, String now) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_old_authentication)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_authentication)).setText(now);
        ((EditText) screen.findViewById(R.id.et_confirm)).setText(now);
        screen.findViewById(R.id.btn).performClick();
        idle(50);
    }

    @Test
    public void starMarketPermissionIsOpenedForTheShanghaiAccount() throws Exception {
        // the condition texts a first run keeps from the consent screen's TIP_JSON
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("TIP_JSON",
                Functions.readString(RuntimeEnvironment.getApplication().getAssets().open("TIP_JSON.txt")));
        // Logs in after TIP_JSON is saved, so the screen opened below finds it.
        loginToTradeMenu();
        // opened as the 更多 menu's 科创板开通 opens it (TradeChecklistMenu type 0, empty extras)
        Activity screen = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), TechnologyAuthorityActivity.class)
                .putExtras(new android.os.Bundle()));

        // the conditions (12876) and the Shanghai account not yet opened (12376)
        assertTrue(waitFor(() -> screenTexts(screen).contains("A000000001")));
        // Enabled: the Shanghai account has not yet been opened.
        assertTrue(((CheckBox) screen.findViewById(R.id.cb)).isEnabled());
        screen.findViewById(R.id.btn_confirm).performClick();
        // The confirmation names the application, and its 确定 sends the request.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("确认提交科创板权限开通申请")));
        button(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("权限开通成功")));

        // confirming reloads: the account shows as opened (12380 kept it)
        button(dialogView(), "确定").performClick();
        // After the reload the opened account's checkbox shows disabled.
        assertTrue(waitFor(() -> !((CheckBox) screen.findViewById(R.id.cb)).isEnabled()));
    }

    @Test
    public void electronicSigningKeepsTheSignedAgreement() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "其他");
        Activity menu = follow(main);
        // openSigningMenu also checks the screen type and waits for the agreement list.
        Activity agreements = openSigningMenu(menu);

        // the agreement, accepted and signed (12380)
        tapMenuItem(agreements, "存托凭证风险揭示书");
        Activity sign = follow(agreements);
        ((CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        sign.findViewById(R.id.btn_confirm).performClick();
        // Signing is confirmed by the server's reply.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("协议签署成功")));
        // Dismissed before the listing is opened again.
        ShadowDialog.getLatestDialog().dismiss();

        // listed again, it shows as signed
        tapMenuItem(openSigningMenu(menu), "存托凭证风险揭示书");
        // Tapping the agreement that is now signed shows a dialog saying it is signed.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("已签署")));
    }

    /** 其他 → 电子签署: the agreements of the account (12376). */
    private static Activity openSigningMenu(Activity menu) throws Exception {
        tapMenuItem(menu, "5.电子签署");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof ElectronSginMenu);
        // Waits until some list in the window holds the agreement's row, that is, until the
        // agreements reply has been handled.
        assertTrue(waitFor(() -> listWith(screen.getWindow().getDecorView(), "存托凭证风险揭示书") != null));
        // Then lets the list settle before the caller taps the row.
        idle(100);
        return screen;
    }

    /**
     * Enters the warrant code, waits for its name and checks the 8.50 strike price filled in with
     * it. It then types the quantity, submits and confirms the 是否行权? prompt. Each call enters the
     * whole form again, so repeated calls start from the same state.
     */
    private static void exercise(Activity screen, String quantity) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_code)).setText("580001");
        TextView name = (TextView) screen.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "浦发CWB1".equals(name.getText().toString())));
        // Checked without waiting: the price is expected to be filled by the time the name shows.
        assertEquals("8.50", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_ava_count)).setText(quantity);
        screen.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("是否行权?"));
        button(dialogView(), "确定").performClick();
        idle(50);
    }

    /** Price, quantity, contact and phone, 确定, then 确定 in the confirmation. */
    private static void enterBlockBuy(Activity screen, String price, String quantity) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_price)).setText(price);
        ((EditText) screen.findViewById(R.id.et_num)).setText(quantity);
        ((EditText) screen.findViewById(R.id.et_contactName)).setText("张三");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900000000");
        // Submits the form; its confirmation dialog must already be showing after 100 ms of
        // pumping.
        screen.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertTrue(dialogText(), dialogText().contains("意向买入确认"));
        // Confirms the order. The caller then waits for the server's answer.
        button(dialogView(), "确定").performClick();
        idle(50);
    }

    // ------------------------------------------------------------------ helpers

    private static void idle(long ms) throws InterruptedException {
        // Pumps in real time because replies arrive from the server's own thread. Each 10 ms step
        // runs the looper tasks that are due, then sleeps so the replies can arrive.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A last pass runs whatever was posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }
}
