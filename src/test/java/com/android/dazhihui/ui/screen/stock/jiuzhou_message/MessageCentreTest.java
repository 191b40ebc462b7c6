/*
 * Logs in through the trade flow against StubServers' quote and trade servers, then opens the
 * drawer's message entry. It checks the category list, the system-message list and one message's
 * detail screen. Each next screen is built from the intent Robolectric recorded, because started
 * activities are not launched. A second test drives the message-centre switches, with no phone
 * login, and reads the saved preference. tearDown resets the trade, login and user singletons and
 * the stored trade address that the login left behind, so they do not carry into other tests.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.StartApp;
import com.android.dazhihui.TradeUi;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MessageCenterSettingScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSystemDetailScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.PushNewsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/** After the trade login the drawer's 我的消息 lists the quote server's messages by category; a system message opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        // The login leaves state in several singletons and in the database. Each is reset here so
        // a later test starts logged out, with no trade server.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        TradeUtils.setLoggedIn(false);
        UserSession.userInfo = null;
        servers.stop();
    }

    @Test
    public void systemMessageOpensFromTheCentre() throws Exception {
        // launcher → 交易 → the phone and trade logins → the drawer's 我的消息
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The login path reads the trade address from the database, so it is pointed at this run's
        // trade server.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        // The permission is granted up front so the login path can run without stopping to ask for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainScreen main = TradeUi.loginToTradeMenu();
        // The market server is set again after the login, so later quote requests go to this run's
        // server whatever the login flow set.
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        main.showPage(0);
        ShadowLooper.idleMainLooper();
        // The label is a descendant of the drawer's item view, so the loop climbs until it reaches
        // the AdapterView's direct child. performItemClick needs that view and its position.
        View label = StartApp.find(main.getWindow().getDecorView(), "我的消息");
        while (!(label.getParent() instanceof AdapterView)) {
            label = (View) label.getParent();
        }
        AdapterView<?> drawer = (AdapterView<?>) label.getParent();
        int position = drawer.getPositionForView(label);
        drawer.performItemClick(label, position, position);
        // The screen the drawer click started is taken as the message list.
        MessageListScreen centre = (MessageListScreen) StartApp.follow(main);
        RecyclerView groups = centre.findViewById(R.id.recyclerView);
        // one row per category: 系统消息 and 投资小秘书, both on the screen
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        assertEquals(2, groups.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        // After a layout pass both rows are attached as children. The bottom check then shows that
        // the second row fits inside the list.
        assertEquals(2, groups.getChildCount());
        assertTrue(groups.getChildAt(1).getBottom() <= groups.getHeight());
        View system = shown(groups, "系统消息");
        // The [2条] prefix is the category's message count, followed by the latest message's text.
        assertEquals("[2条]新版本已发布，优化了自选股同步与预警提醒。", ((TextView) system.findViewById(R.id.info_tv)).getText().toString());
        // the latest system message was pushed two hours before the stand-in's clock
        assertEquals("2小时前", ((TextView) system.findViewById(R.id.time_tv)).getText().toString());

        // Clicking the category starts PushNewsScreen, which is rebuilt from the recorded intent
        // below.
        system.performClick();
        Intent news = shadowOf(centre).getNextStartedActivity();
        assertEquals(PushNewsScreen.class.getName(), news.getComponent().getClassName());
        ActivityController<PushNewsScreen> newsController = Robolectric.buildActivity(PushNewsScreen.class, news).setup();
        PushNewsScreen newsScreen = newsController.get();
        RecyclerView list = newsScreen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // both messages are drawn, one under the other
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());

        // 详情 of 系统维护通知
        View first = row(list, R.id.title_tv, "系统维护通知");
        first.findViewById(R.id.details_rl).performClick();
        Intent detail = shadowOf(newsScreen).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(MessageSystemDetailScreen.class.getName(), detail.getComponent().getClassName());
        MessageSystemDetailScreen screen = Robolectric.buildActivity(MessageSystemDetailScreen.class, detail).setup().get();
        assertEquals("系统维护通知", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("本周六 22:00 至次日 06:00 进行系统维护，期间行情与交易服务暂停。",
                ((TextView) screen.findViewById(R.id.detail_tv)).getText().toString());
        newsController.pause().stop().destroy();
    }

    /** 自选股预警 waits for a phone login; the other switches flip and are saved when the screen stops. */
    @Test
    public void watchlistAlertSwitchNeedsPhoneLogin() {
        // A null user info means there is no phone login.
        UserSession.userInfo = null;
        com.android.dazhihui.AppConfig config = com.android.dazhihui.AppConfig.getInstance();
        // Both switches start from true, so each change checked below has a known starting point.
        config.setZixuanWarnPushEnabled(true);
        config.setNewStockPushEnabled(true);
        ActivityController<MessageCenterSettingScreen> controller = Robolectric.buildActivity(MessageCenterSettingScreen.class).setup();
        MessageCenterSettingScreen screen = controller.get();

        screen.findViewById(R.id.setting_warn_zixuan_toggle).performClick();
        TextView prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("自选预警需要登录手机号后才能收到通知哦！", prompt.getText().toString());
        // Without a phone login the click only shows the prompt and leaves the watchlist switch
        // on.
        assertEquals(true, config.isZixuanWarnPushEnabled());

        screen.findViewById(R.id.setting_new_stock_toggle).performClick();
        // This switch changes in memory at once, but it is written out only when the screen stops.
        assertEquals(false, config.isNewStockPushEnabled());
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        // The default of true means a missing key fails the check, so it passes only if false was
        // actually saved under "new_stock_push".
        assertEquals(false, RuntimeEnvironment.getApplication().getSharedPreferences("dzh_settings", 0).getBoolean("new_stock_push", true));
        controller.destroy();
        // AppConfig is a singleton, so the switch is turned back on for later tests.
        config.setNewStockPushEnabled(true);
    }

    /** The row on the screen whose name shows text. */
    private static View shown(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled off the screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row of the list's adapter whose text view shows text, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int textId, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, just as the RecyclerView would
            // bind it.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            String rowText = ((TextView) holder.itemView.findViewById(textId)).getText().toString();
            if (text.equals(rowText)) {
                return holder.itemView;
            }
            // The texts seen so far are collected for the failure message, e.g. "no row X among
            // A,B,".
            shown.append(rowText).append(',');
        }
        throw new AssertionError("no row " + text + " among " + shown);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
