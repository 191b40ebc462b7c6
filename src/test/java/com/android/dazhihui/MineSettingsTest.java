/*
 * Exercises settings reached from the Mine tab and the side drawer; each test launches the app
 * through StartApp under Robolectric. The @Before seeds YSXY_VERSION and clears the logged-in
 * flag. Tests that need servers start them themselves and stop them in finally. tapItem does the
 * shared navigation: it scrolls any list to a label matched by prefix, clicks that row through its
 * AdapterView and returns the activity the click started. setTime drives the time picker dialog.
 * Covered are the default start page across a restart, look face and font codes in DzhDatabase,
 * the large buy page, the hotline dial intent, the FAQ and scan pages, and the begin-time check.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.MyAccountFragment;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SettingDefaultScreen;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubs.quote.QuoteData;
import stubs.quote.StubServers;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * 设置、侧滑菜单与"我的"页签。
 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

    @Before
    public void agreed() {
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // The flag is static and can be left set by an earlier test; clearing it makes the Mine
        // tab show its not-logged-in state, as asserted below.
        TradeUtils.setLoggedIn(false);
    }

    /** 我的 → 系统设置 → 默认首页设置：选"我的"、全天有效并保存，主界面重开后直接是"我的"页。 */
    @Test
    public void defaultScreenSetFromTheMineTabIsShownAfterRestart() throws Exception {
        MainScreen main = (MainScreen) follow(launch());
        // On a fresh launch with no saved default, the first tab is selected.
        assertEquals(0, main.getMainContainer().getSelectedTab());
        main.findViewById(R.id.bottom_menu_button5).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getMainContainer().getCurrentFragment() instanceof MyAccountFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_login_ll).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.click_login_tv)).getText().toString().endsWith("点击登录"));

        // tapItem returns follow(activity), so each step lands on the screen the tapped row
        // opened.
        Activity settings = tapItem(main, "系统设置");
        assertTrue(settings instanceof SystemSetingScreen);
        Activity defaults = tapItem(settings, "默认首页设置");
        assertTrue(defaults instanceof SettingDefaultScreen);
        defaults.findViewById(R.id.rbMine).performClick();
        // The default is made valid from 0:00 to 23:59, so the check after restart does not depend
        // on the clock when the test runs.
        setTime(defaults, R.id.rl_begintime, 0, 0);
        setTime(defaults, R.id.rl_endtime, 23, 59);
        find(defaults.getWindow().getDecorView(), "保存").performClick();

        // Only this second launch reads the saved default.
        MainScreen again = (MainScreen) follow(launch());
        assertEquals(0x40000000, again.getMainContainer().getSelectedTab());
        assertTrue(again.getMainContainer().getCurrentFragment() instanceof MyAccountFragment);
    }

    /**
     * 侧滑菜单里的换肤以 AppConfig 读回的同一编码（1 白色，0 黑色）存进 dzh_look_face，首页随即换色；
     * 大字体同样存进 dzh_type_face（1 大字）并读回。
     */
    @Test
    public void lookFaceAndFontChangedInTheDrawerShowAndAreStoredAsTheSettingsReadThem() throws Exception {
        // Starting from BLACK makes the first tap switch to white; the home background reads
        // 0xff555555 while black.
        AppConfig.getInstance().setLookFace(LookFace.BLACK);
        MainScreen main = (MainScreen) follow(launch());
        main.showPage(0);
        ShadowLooper.idleMainLooper();
        View home = main.getMainContainer().getCurrentFragment().getView();
        assertEquals(0xff555555, ((ColorDrawable) home.getBackground()).getColor());

        tapItem(main, "换肤");
        assertEquals(1, DzhDatabase.getInstance().getIntValue("dzh_look_face"));
        // The same home view changes colour without a relaunch.
        assertEquals(0xffffffff, ((ColorDrawable) home.getBackground()).getColor());
        // Setting BLACK in memory before loadConfig proves that WHITE comes back from the stored
        // code 1, not from memory.
        AppConfig.getInstance().setLookFace(LookFace.BLACK);
        AppConfig.getInstance().loadConfig();
        assertSame(LookFace.WHITE, AppConfig.getInstance().getLookFace());

        // The item toggles, so a second tap stores 0 and loads back BLACK.
        tapItem(main, "换肤");
        assertEquals(0, DzhDatabase.getInstance().getIntValue("dzh_look_face"));
        AppConfig.getInstance().loadConfig();
        assertSame(LookFace.BLACK, AppConfig.getInstance().getLookFace());

        tapItem(main, "大字体");
        assertEquals(1, DzhDatabase.getInstance().getIntValue("dzh_type_face"));
        // As with the skin, NORMAL in memory shows that LARGE is read from the stored code.
        AppConfig.getInstance().setTypeFace(ScreenSize.NORMAL);
        AppConfig.getInstance().loadConfig();
        assertSame(ScreenSize.LARGE, AppConfig.getInstance().getTypeFace());
        tapItem(main, "大字体");
        AppConfig.getInstance().loadConfig();
        assertSame(ScreenSize.NORMAL, AppConfig.getInstance().getTypeFace());
    }

    /** 侧滑菜单里勾上大字体后，交易登录后的买入页换成大字的版面：代码框的字放大到 20sp，在它上面买入仍得到合同号。 */
    @Test
    public void largeFontTickedInTheDrawerEnlargesTheBuyPage() throws Exception {
        // This test has its own server; the finally block resets the type face in memory and in
        // the database, so later tests get the normal layout, then clears trade state.
        TradeServer server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        try {
            MainScreen main = (MainScreen) follow(launch());
            main.showPage(0);
            ShadowLooper.idleMainLooper();
            // The large font is set before login, so the buy page created afterwards takes the
            // large layout.
            tapItem(main, "大字体");
            MainScreen menu = TradeUi.loginToTradeMenu();
            menu.findViewById(R.id.ll_buy).performClick();
            Activity buy = follow(menu);
            assertEquals(View.VISIBLE, buy.findViewById(R.id.trade_large_layout).getVisibility());
            TradeStockFuzzyQueryView code = buy.findViewById(R.id.tradestock_fuzzyquery_large);
            // 20sp in pixels is 20 × scaledDensity, e.g. 20 px at density 1.0; the 0.01 tolerance
            // absorbs float rounding.
            assertEquals(20 * buy.getResources().getDisplayMetrics().scaledDensity, code.getmEtCode().getTextSize(), 0.01);
            code.getmEtCode().setText("601398");
            // The stock name shows only once the server has answered the code lookup.
            assertTrue(TradeUi.waitFor(() -> TradeUi.screenTexts(buy).contains("工商银行")));
            ((TextView) buy.findViewById(R.id.et_price_large)).setText("6.08");
            ((TextView) buy.findViewById(R.id.et_num_large)).setText("100");
            buy.findViewById(R.id.btn_entrust_large).performClick();
            // A short idle lets the confirmation dialog appear before its 确定 is clicked.
            TradeUi.idle(100);
            TradeUi.viewWithText(TradeUi.dialogView(), "确定").performClick();
            // The contract number in the result dialog shows the order reached the server.
            assertTrue(TradeUi.waitFor(() -> TradeUi.dialogText().contains("合同号")));
        } finally {
            AppConfig.getInstance().setTypeFace(ScreenSize.NORMAL);
            DzhDatabase.getInstance().saveIntValue("dzh_type_face", 0);
            TradeManager.getInstance().clear();
            TradeChannel.getInstance().reset();
            TradeChannel.getInstance().setServer(null, 0);
            DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
            server.stop();
        }
    }

    /** 侧滑菜单的客服热线：号码取自 HTTP 替身的 kfrx 配置，拨号界面带着它打开。 */
    @Test
    public void hotlineInTheDrawerDialsTheNumberTheServerGives() throws Exception {
        StubServers servers = QuoteStartTest.startOnDispatchPort();
        try {
            MainScreen main = (MainScreen) follow(launch());
            main.showPage(0);
            ShadowLooper.idleMainLooper();
            tapItem(main, "客服热线");
            Intent dial = null;
            // The number comes over HTTP before the dial intent starts, so the test polls up to 10
            // s, advancing the looper 20 ms per pass.
            long end = System.currentTimeMillis() + 10000;
            while (dial == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                dial = shadowOf(main).getNextStartedActivity();
            }
            assertNotNull(dial);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The tel: URI must carry the number exactly as served.
            assertEquals("tel:400-000-0000", dial.getDataString());
        } finally {
            servers.stop();
        }
    }

    /** 侧滑菜单的常见问题与"我的"里的扫一扫打开的网页，HTTP 替身都给得出。 */
    @Test
    public void faqInTheDrawerAndScanInTheMineTabOpenPagesTheServerServes() throws Exception {
        StubServers servers = QuoteStartTest.startOnDispatchPort();
        try {
            MainScreen main = (MainScreen) follow(launch());
            main.showPage(0);
            ShadowLooper.idleMainLooper();
            Activity faq = tapItem(main, "常见问题");
            assertTrue(page(faq).contains("<title>常见问题</title>"));
            // Closing the FAQ screen returns control to the main screen before the Mine tab is
            // opened.
            faq.finish();
            main.showPage(1);
            main.findViewById(R.id.bottom_menu_button5).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(page(tapItem(main, "扫一扫")).contains("<title>下载客户端</title>"));
        } finally {
            servers.stop();
        }
    }

    /** 浏览页要打开的地址所给出的网页。 */
    private static String page(Activity browser) throws Exception {
        assertTrue(browser instanceof BrowserActivity);
        // The test fetches the browser's nexturl itself and checks the served page, not a
        // rendering of it.
        HttpURLConnection connection = (HttpURLConnection) new URL(browser.getIntent().getStringExtra("nexturl")).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The body is decoded as UTF-8 so the Chinese titles compare correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** 起始时间须早于截止时间：不早于时不接受，仍显示原来的时间。 */
    @Test
    public void beginTimeNotBeforeEndTimeIsRefused() throws Exception {
        // SettingDefaultScreen is opened directly, without the main screen.
        Activity defaults = StartApp.start(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), SettingDefaultScreen.class));
        // 16:00 is refused and 15:59 accepted, so the limit lies between those two minutes; a
        // refused time leaves the shown 9:00 unchanged.
        setTime(defaults, R.id.rl_begintime, 16, 0);
        assertEquals("起始时间必须在截止时间在之前", ShadowToast.getTextOfLatestToast());
        assertEquals("9:00", ((TextView) defaults.findViewById(R.id.tv_begintime)).getText().toString());
        setTime(defaults, R.id.rl_begintime, 15, 59);
        assertEquals("15:59", ((TextView) defaults.findViewById(R.id.tv_begintime)).getText().toString());
    }

    /** 点列表或宫格里以 text 开头的一项，返回随后打开的页面。 */
    private static Activity tapItem(Activity activity, String text) throws Exception {
        // A list row that is off screen has no view for find to reach, so the list is scrolled
        // first.
        scrollTo(activity.getWindow().getDecorView(), text);
        View label = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, label);
        View item = label;
        // The walk climbs from the label to the AdapterView's direct child, because
        // performItemClick needs that row view.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        // The position comes from the row view, since after scrolling it differs from the child
        // index.
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        return follow(activity);
    }

    /** 列表里的一项不在屏上时先把列表滚到它。 */
    private static void scrollTo(View view, String text) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Items match only when their toString starts with the label; each match sets the
                // selection.
                if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
                    list.setSelection(i);
                    // Measuring and laying out at the current size applies setSelection at once,
                    // so the row's view exists before find runs.
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollTo(group.getChildAt(i), text);
            }
        }
    }

    private static void setTime(Activity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        // The row click opens the picker dialog; btn confirms it, which runs the screen's own time
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.tpTime);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btn).performClick();
    }
}
