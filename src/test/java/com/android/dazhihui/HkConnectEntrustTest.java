/*
 * Drives the stock-connect screens of the trade menu end to end under Robolectric. Each test logs
 * in with TradeUi.loginToTradeMenu, walks the 港股通 rows with tapListItem and follow, fills the
 * screen's fields and answers its dialogs. It then checks the outcome in later screens' texts or
 * by asking the trade server directly with TradeUi.ask. setUp points the market and trade
 * addresses at servers on the local host before any screen opens, and tearDown clears the shared
 * trade singletons so the next test starts without a session. The texts and tapListItem helpers
 * read and tap whatever window the last follow returned, so each step relies on the one before it
 * having opened the expected screen.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.TradeUi.ask;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.idle;
import static com.android.dazhihui.TradeUi.listWith;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.VoteDeclare;
import com.android.dazhihui.ui.delegate.screen.ggt.VoteInfo;
import com.android.dazhihui.ui.delegate.screen.ggtnew.VoteDeclareNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/** An HK stock bought through the stock connect (trade menu → 港股通 → 港股通买入). */
@RunWith(RobolectricTestRunner.class)
public class HkConnectEntrustTest {
    /**
     * A new set of servers for each test, started in setUp and stopped in tearDown; the app is
     * pointed at their quote and trade ports.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        // The context is set on the NetworkManager singleton before its market server is set and
        // before any request is made.
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // Trade requests go to this test's own trade port; tearDown deletes the key again so a
        // later test does not inherit a closed port.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        // The mobile number and communication password that the login flow reads from UserSession,
        // taken from the TradeBook constants so they match what the server accepts.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        // Granted up front so that no permission request holds up a screen that reads phone state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears the trade state and drops any server callback left by an earlier test, so no
        // session or callback carries over into this one.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        // The server list is requested now, with all-null arguments, before loginToTradeMenu opens
        // any screen.
        AppSession.getInstance().requestServerList(null, null, null);
    }

    @After
    public void tearDown() {
        TradeManager.getInstance().clear();
        // The channel is reset and its server forgotten before the servers stop, so the next
        // test's channel does not keep this test's closed port.
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        servers.stop();
    }

    /**
     * Trade menu → 港股通 → 港股通买入 opens the connect entrust screen; the 5-digit HK code
     * brings its name and connect account (11102), and the confirmed buy stands in the orders.
     */
    @Test
    public void hkBuyFromTheConnectMenuStandsInTheOrders() throws Exception {
        // Returns the main screen with the trade menu showing and the account already logged in.
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "港股通");
        // follow returns the activity that the previous tap started; when the class is not the
        // expected one, the assertion message names the class that did open.
        Activity menu = follow(main);
        assertTrue(menu.getClass().getName(), menu instanceof GgtTradeMenu);
        tapListItem(menu, "1.港股通买入");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof GgtEntrust);
        // Lets the entrust screen finish its first requests before the code is typed.
        idle(300);

        ((EditText) screen.findViewById(R.id.et_code)).setText("00700");
        // The name and the buyable amount appear only after the code lookup returns, so both are
        // polled; on failure the message lists every text on the screen.
        assertTrue(texts(screen).toString(), waitFor(() -> texts(screen).contains("腾讯控股")
                && texts(screen).contains("可买200股")));
        ((EditText) screen.findViewById(R.id.et_price)).setText("412.000");
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        // Entrusting only opens a confirm dialog; the buy is sent when its 确定 is pressed.
        screen.findViewById(R.id.btn_entrust).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("您确认买入吗？"));
        find(dialogView(), "确定").performClick();
        assertTrue(waitFor(() -> dialogText().contains("委托请求提交成功")));

        // the order stands open in the book, on the Shanghai-HK connect market (17)
        TradePacket open = ask(TradeUtils.createPacket("11132"));
        // Reads the open orders from the server itself, not from the screen; exactly one row is
        // expected, so row 0 is the buy just made.
        assertEquals(1, open.getRowCount());
        assertEquals("00700", open.getString(0, "1036"));
        assertEquals("17", open.getString(0, "1021"));
        assertEquals("0", open.getString(0, "1026"));
        assertEquals("100", open.getString(0, "1040"));

        // 委托撤单 (12656) lists it among the connect orders still open
        TradeUi.back(screen, menu);
        // TradeUi.back has returned to the 港股通 menu, so its list can be tapped again.
        tapListItem(menu, "3.委托撤单");
        Activity cancel = follow(menu);
        assertTrue(texts(cancel).toString(), waitFor(() -> texts(cancel).contains("腾讯控股")));
    }

    /**
     * 港股通 → 投票申报: a vote on the proposal of an HK company (12674) is listed in 投票结果
     * (12774); a proposal picked from 议案信息 (12814) is voted on too.
     */
    @Test
    public void hkVoteShowsInTheVoteResults() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "港股通");
        Activity menu = follow(main);
        tapListItem(menu, "11.投票申报");
        Activity vote = follow(menu);
        assertTrue(vote.getClass().getName(), vote instanceof VoteDeclare);
        // castVote fills the old vote form and confirms it; its success dialog is closed before
        // the proposal search below.
        castVote(vote);
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托成功，委托编号")));
        find(dialogView(), "确定").performClick();

        // 议案信息 (12814) finds 00700's proposals; the one picked is voted on in the new screen
        ((EditText) vote.findViewById(R.id.vote_code)).setText("00700");
        // Searching by the code opens the proposal list for that stock.
        vote.findViewById(R.id.vote_search).performClick();
        Activity info = follow(vote);
        assertTrue(info.getClass().getName(), info instanceof VoteInfo);
        AdapterView<?> list = ((DzhRefreshListView) info.findViewById(R.id.cardlist_listview)).getRefreshableView();
        // A one-slot array lets the lambda below keep the row it finds, since a local variable it
        // assigned would have to be effectively final.
        View[] row = new View[1];
        assertTrue("重选董事 listed", waitFor(() -> {
            // The scan stops once a row is found; each pass builds fresh rows from the adapter,
            // and a row without 重选董事 leaves the slot null, so the poll repeats until the data
            // arrives.
            for (int i = 0; row[0] == null && i < list.getAdapter().getCount(); i++) {
                View shown = list.getAdapter().getView(i, null, list);
                row[0] = TradeUi.viewWithText(shown, "重选董事") != null ? shown : null;
            }
            return row[0] != null;
        }));
        // The row's action image opens the new declaration screen for that proposal, with its
        // announcement number already filled in.
        row[0].findViewById(R.id.img_action).performClick();
        Activity declare = follow(info);
        assertTrue(declare.getClass().getName(), declare instanceof VoteDeclareNew);
        assertEquals("2026001", ((TextView) declare.findViewById(R.id.bulletin_no)).getText().toString());
        ((EditText) declare.findViewById(R.id.agree_num)).setText("0");
        ((EditText) declare.findViewById(R.id.disagree_num)).setText("100");
        ((EditText) declare.findViewById(R.id.giveup_num)).setText("0");
        // The first 确定 answers the confirm dialog and the second closes the success dialog.
        declare.findViewById(R.id.btn_submit).performClick();
        idle(300);
        find(dialogView(), "确定").performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("委托成功，委托编号")));
        find(dialogView(), "确定").performClick();
        TradePacket cast = ask(TradeUtils.createPacket("12774"));
        // Two rows: the vote cast through castVote and the vote just cast from the proposal list.
        assertEquals(2, cast.getRowCount());
        assertEquals("2", cast.getString(0, "6020"));

        TradeUi.back(vote, menu);
        tapListItem(menu, "12.投票结果");
        Activity results = follow(menu);
        assertTrue(results.getClass().getName(), results instanceof GgtQuiryActivity);
        // The results screen lists the voted stock by name once its query returns.
        assertTrue(texts(results).toString(), waitFor(() -> texts(results).contains("腾讯控股")));
    }

    /**
     * 港股通 → 沪港通用户授权: the connect's conditions and the account not yet opened (12876,
     * 6738 = 0); the agreement signed (12376 with 1026 = 4, 12380), the account shows as opened
     * the next time.
     */
    @Test
    public void hkConnectAuthorityIsSignedOnce() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "港股通");
        Activity menu = follow(main);
        tapListItem(menu, "15.沪港通用户授权");
        Activity screen = follow(menu);
        assertTrue(screen.getClass().getName(), screen instanceof GgtAuthorityActivity);
        // Waits for the conditions text to load before the checkbox state is read.
        assertTrue(waitFor(() -> texts(screen).contains("港股通测评得分达70")));
        // An enabled box goes with the account not yet opened; the same box is expected to be
        // disabled after the signing.
        assertTrue(((CheckBox) screen.findViewById(R.id.cb)).isEnabled());
        // This button's next screen starts only after an answer comes back, so the test polls for
        // a started activity before it follows.
        screen.findViewById(R.id.btn_confirm).performClick();

        // the appropriateness check passes and the connect's agreement is to be signed
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Activity sign = follow(screen);
        assertTrue(sign.getClass().getName(), sign instanceof CashBaoElectronSign);
        assertTrue(texts(sign).toString(), texts(sign).contains("本人已阅读并同意沪港通交易风险揭示书"));
        ((CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        // The agreement box is ticked before confirming, so that the signing goes ahead.
        sign.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("协议签署成功")));
        find(dialogView(), "确定").performClick();
        // The authority screen is finished by hand so that the menu is the screen left to tap.
        screen.finish();

        // opened again, the account shows as opened and is not opened twice
        tapListItem(menu, "15.沪港通用户授权");
        Activity again = follow(menu);
        assertTrue(waitFor(() -> texts(again).contains("港股通测评得分达70")));
        // Now disabled; confirming only reports that the right is already open, and no second
        // signing screen opens.
        assertFalse(((CheckBox) again.findViewById(R.id.cb)).isEnabled());
        again.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("您已开通此权限")));
        find(dialogView(), "确定").performClick();
        again.finish();

        // 风险提示(开通) now shows the opened account's tip (RISK_TIP, from the 8600_HGTKT.txt preset)
        tapListItem(menu, "14.沪港通风险提示(开通)");
        // This row shows a dialog instead of starting a screen, so there is nothing to follow.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("您已开通沪港通交易权限")));
    }

    // ------------------------------------------------------------------ helpers

    /** Stock, announcement, proposal and the shares for, against and abstaining, then 确定 twice. */
    private static void castVote(Activity vote) throws InterruptedException {
        ((EditText) vote.findViewById(R.id.vote_code)).setText("00700");
        // The name is looked up from the code, so the rest of the form is filled only after it has
        // arrived.
        EditText name = (EditText) vote.findViewById(R.id.vote_codeName);
        assertTrue(waitFor(() -> "腾讯控股".equals(name.getText().toString())));
        ((EditText) vote.findViewById(R.id.vote_announceCode)).setText("2026001");
        ((EditText) vote.findViewById(R.id.vote_proposalCode)).setText("1");
        ((EditText) vote.findViewById(R.id.vote_prosNum)).setText("100");
        ((EditText) vote.findViewById(R.id.vote_conNum)).setText("0");
        ((EditText) vote.findViewById(R.id.vote_abstentNum)).setText("0");
        // Submitting only opens the confirm dialog; the 确定 pressed at the end sends the vote.
        vote.findViewById(R.id.vote_ok).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("是否确认投票？"));
        find(dialogView(), "确定").performClick();
    }

    /**
     * Collects every text under the window's decor view into a new list; List.contains on the
     * result matches whole texts only.
     */
    private static List<String> texts(Activity activity) {
        return StartApp.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    /** Taps the row of a screen's list whose text is that label (the row made by its adapter). */
    private static void tapListItem(Activity screen, String label) {
        // listWith finds the AdapterView that holds the label; if there is none, the assertion
        // fails with the label as its message.
        AdapterView<?> list = listWith(screen.getWindow().getDecorView(), label);
        assertNotNull(label, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their string form; when none matches, the loop ends without
            // tapping anything.
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view is built fresh by the adapter, and the position is passed as both
                // the position and the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
    }
}
