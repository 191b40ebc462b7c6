/*
 * Starts screens directly with the intent extras each one reads, rather than navigating to them,
 * and checks what they show against local stub servers: HTTP data files and pictures, plus the
 * quote server for self-stock groups. setUp starts the stubs, points the network manager's market
 * server at the quote stub, and empties the self-stock groups and the local self-stock list, which
 * live in singletons that outlive a test; tearDown stops the servers, clears the session user and
 * empties them again. Helpers reduce list rows to their visible texts, press the latest dialog's
 * confirm button, and collect group names or news titles, while background loads are awaited with
 * TradeUi.waitFor.
 */
package com.android.dazhihui;

import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.dialog.SelfStockDialog;
import com.android.dazhihui.ui.screen.stock.AppRestoreAdvertScreen;
import com.android.dazhihui.ui.screen.stock.MinuteNewsFragment;
import com.android.dazhihui.ui.screen.stock.MorningPostDetailScreen;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.NewsSpecialReportScreen;
import com.android.dazhihui.ui.screen.stock.NewsXgfxDetailScreen;
import com.android.dazhihui.ui.screen.stock.StockNotandumActivity;
import com.android.dazhihui.ui.screen.stock.SystemProtosScreen;
import com.android.dazhihui.ui.screen.stock.ZoomImageScreen;
import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.GroupOperationDialog;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupDialog;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupManage;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.quote.StubServers;

/**
 * The entry screens nothing in the build opens, started with the Intent each
 * reads, against the stand-ins (HttpStub's data files, the quote stand-in's 3003 groups).
 */
@RunWith(RobolectricTestRunner.class)
public class StartNewsScreensTest {
    /**
     * A new set is started in each setUp; http() and the market server address read its ports.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets each server bind any free port; the bound ports are read back through
        // getPort, so these tests do not depend on the fixed ports StartApp uses.
        servers = StubServers.start(0, 0, 0);
        // The network manager is a singleton; it gets the application context and the quote stub's
        // address before any screen is built, so quote requests from the screens reach the local
        // stub.
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        // the self-stock singletons outlive a test: start with no groups and no self stocks
        SelfStockDb.getInstance().clearGroups();
        // reloadGroups comes after clearGroups so the manager is refreshed only once the store has
        // been emptied; reversing the order would reload the old groups.
        SelfGroupManager.getInstance().reloadGroups();
        SelfSelectedStockManager.getInstance().setLocalSelfStockVector(null);
    }

    @After
    public void tearDown() {
        servers.stop();
        // userInfo is a static field that the group and sync tests set so their requests run as a
        // session user; resetting it keeps later tests without one.
        UserSession.userInfo = null;
        // nor leave any to the next test
        SelfStockDb.getInstance().clearGroups();
        SelfGroupManager.getInstance().reloadGroups();
        SelfSelectedStockManager.getInstance().setLocalSelfStockVector(null);
    }

    private String http(String path) {
        // Paths such as /xgfx/732001.json name data files the HTTP stub serves on its bound port.
        return "http://127.0.0.1:" + servers.http.getPort() + path;
    }

    /**
     * Each row is built through the adapter's getView with no recycled view, so rows are read
     * whether or not the list has laid them out; each row becomes the string form of its text
     * list, for example "[用户协议]".
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(StartApp.texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).toString());
        }
        return texts;
    }

    /** The confirm button of the ConfirmDialog on top. */
    private static void confirmDialog() {
        // Idling first lets a dialog that a click posts be created before getLatestDialog is
        // asked; the assertion fails with a message when none appeared.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** The protocol list kept at consent; consent is withdrawn and given again from it. */
    @Test
    public void protocolListWithdrawsAndGivesConsent() throws Exception {
        // A plain Activity serves only as the context for the preferences and the assets.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The protocol data is seeded from the bundled TIP_JSON.txt asset before the screen is
        // built, since the list is read from this preference.
        AppPreferences.getInstance(app).putString("TIP_JSON", Functions.readString(app.getAssets().open("TIP_JSON.txt")));
        // Consent starts as given, so the action row offers to withdraw it.
        DzhDatabase.getInstance().setAgreementAccepted(true);
        Intent intent = new Intent(app, SystemProtosScreen.class).putExtra("title", "系统协议");
        SystemProtosScreen screen = Robolectric.buildActivity(SystemProtosScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // kjxy of the asset: the agreements, the statement (tysm) left out, then the action row
        assertEquals("[[用户协议], [隐私政策], [撤回同意隐私政策]]", rows(list).toString());

        // Row 2 is the action row; each tap plus confirm flips consent, and the row is rebuilt
        // from the adapter to check that its label followed.
        list.getAdapter().getView(2, null, list).performClick();
        confirmDialog();
        assertFalse(DzhDatabase.getInstance().isAgreementAccepted());
        assertEquals("[同意大智慧隐私政策]", rows(list).get(2));

        list.getAdapter().getView(2, null, list).performClick();
        confirmDialog();
        assertTrue(DzhDatabase.getInstance().isAgreementAccepted());
        // the statement's config is the version consented to
        assertEquals("0.00", DzhDatabase.getInstance().getStringValue("YSXY_VERSION"));
        assertEquals("[撤回同意隐私政策]", rows(list).get(2));
    }

    /** A note on a stock is saved with the quote shown, and opens read-only next time. */
    @Test
    public void stockNoteIsSavedAndReadBack() throws Exception {
        StockVo stock = new StockVo("浦发银行", "SH600000", 1, false);
        // Prices are integers scaled by the decimal length: 1045 with 2 decimals shows as 10.45,
        // and the change is (1045 - 1032) / 1032 = 1.26%, shown as +1.26%.
        stock.setmDecimalLen(2);
        stock.setCp(1032);
        stock.setZxj(1045);
        Bundle extras = new Bundle();
        extras.putParcelable("stockVo", stock);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockNotandumActivity.class).putExtras(extras);
        StockNotandumActivity screen = Robolectric.buildActivity(StockNotandumActivity.class, intent).setup().get();
        assertEquals("10.45", ((TextView) screen.findViewById(R.id.pice_value)).getText().toString());
        assertEquals("+1.26%", ((TextView) screen.findViewById(R.id.zdf_value)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_value)).setText("  年报前关注  ");
        TextView save = screen.findViewById(R.id.save_or_edit);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        // a note keeps its stock among the self stocks
        assertTrue(SelfSelectedStockManager.getInstance().isSelfStock("SH600000"));

        // A second screen built from the same intent finds the saved note, so it opens read-only
        // with the edit button label and the saved text.
        StockNotandumActivity again = Robolectric.buildActivity(StockNotandumActivity.class, intent).setup().get();
        assertEquals("编辑", ((TextView) again.findViewById(R.id.save_or_edit)).getText().toString());
        assertEquals("年报前关注", ((EditText) again.findViewById(R.id.et_value)).getText().toString());
        assertEquals("10.45", ((TextView) again.findViewById(R.id.pice_value)).getText().toString());
    }

    /** A new share's issue detail lists the served fields under their labels. */
    @Test
    public void newShareDetailListsServedFields() throws Exception {
        // DETAIL_JSON carries the full address of the data file on the HTTP stub, not the JSON
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsXgfxDetailScreen.class)
                .putExtra("DETAIL_JSON", http("/xgfx/732001.json"));
        NewsXgfxDetailScreen screen = Robolectric.buildActivity(NewsXgfxDetailScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.mList);
        // The detail loads in the background, so the check waits until the adapter has rows.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        List<String> rows = rows(list);
        // contains keeps the checks independent of row order, and the full row list is the failure
        // message.
        assertTrue(rows.toString(), rows.contains("[股票名称, 沪新股一]"));
        assertTrue(rows.toString(), rows.contains("[发行价, 15.20]"));
        assertTrue(rows.toString(), rows.contains("[申购代码, 732001]"));
    }

    /** A morning-post theme shows its served summary and its stocks. */
    @Test
    public void morningPostThemeShowsSummaryAndStocks() throws Exception {
        // starnum is passed as a string extra, the form the screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorningPostDetailScreen.class)
                .putExtra("url", http("/morningpost/theme-1.json")).putExtra("title", "相关个股").putExtra("starnum", "4");
        MorningPostDetailScreen screen = Robolectric.buildActivity(MorningPostDetailScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.theme_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        assertEquals("银行股集体走强", ((TextView) screen.findViewById(R.id.morningpostdetail_title)).getText().toString().trim());
        assertEquals("[工商银行 SH601398, 大型银行，股息率居前]", rows(list).get(0));
        assertEquals(3, list.getAdapter().getCount());
    }

    /** A special report (a news item of type 2) keeps its one page when the screen is rotated. */
    @Test
    public void specialReportKeepsItsPageOnRotation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsSpecialReportScreen.class)
                .putExtra("url", http("/home/icon.png"));
        ActivityController<NewsSpecialReportScreen> controller = Robolectric.buildActivity(NewsSpecialReportScreen.class, intent).setup();
        // recreate destroys and rebuilds the activity as a rotation does; finding exactly one
        // fragment afterwards shows the restored page was not joined by a second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertNotNull(controller.get().getSupportFragmentManager().getFragments().get(0).getView());
    }

    /** A picture opens full screen from its address; a tap closes it. */
    @Test
    public void zoomImageShowsTheServedPictureAndClosesOnTap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomImageScreen.class)
                .putExtra("url", http("/home/icon.png"));
        ZoomImageScreen screen = Robolectric.buildActivity(ZoomImageScreen.class, intent).setup().get();
        // The picture view is the first child of the content frame, as the screen adds it there.
        ImageView image = (ImageView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitFor(() -> image.getDrawable() != null));
        // a long press offers to save it and leaves it open
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The save dialog is dismissed before the plain tap, which then finishes the screen.
        ShadowDialog.getLatestDialog().dismiss();
        image.performClick();
        assertTrue(screen.isFinishing());
    }

    /** Groups made from the group screen reach the cloud; the manage screen deletes one. */
    @Test
    public void groupsAreMadeListedAndDeletedOnTheCloud() throws Exception {
        // The group and sync requests run as this session user; tearDown clears it again.
        UserSession.userInfo = new String[]{"13800138000", "x"};
        for (String name : new String[]{"银行", "券商"}) {
            // Type 0 is the extra this test starts the group screen with to add a group; each
            // confirm sends one new name.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupOperationDialog.class).putExtra("type", 0);
            GroupOperationDialog add = Robolectric.buildActivity(GroupOperationDialog.class, intent).setup().get();
            ((EditText) add.findViewById(R.id.et)).setText(name);
            add.findViewById(R.id.btnConfirm).performClick();
            // The manager's group list is polled until the new name arrives from the quote stub's
            // reply.
            assertTrue(name, waitFor(() -> names().contains(name)));
        }

        // the group list's 管理分组 opens the manage screen
        Activity host = Robolectric.buildActivity(SelfGroupManage.class).setup().get();
        // The dialog is shown over a SelfGroupManage host, so activities it starts are queued on
        // the host, where the test reads them.
        SelfGroupDialog dialog = new SelfGroupDialog(host);
        dialog.show();
        assertEquals("[[银行], [券商]]", rows(dialog.findViewById(R.id.lvGroup)).toString());
        // 添加分组 first: once the dialog is closed, a group change no longer reaches it
        dialog.findViewById(R.id.llAddGroup).performClick();
        // Takes the add screen's intent off the queue so the next intent read is the one from the
        // manage link.
        shadowOf(host).getNextStartedActivity();
        dialog.findViewById(R.id.llGroupManage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object shown = ((ListView) dialog.findViewById(R.id.lvGroup)).getAdapter();
        // sendBroadcastSync delivers the change at once; the same adapter instance afterwards
        // shows the closed dialog did not rebuild its list.
        LocalBroadcastManager.getInstance(host).sendBroadcastSync(new Intent("com.android.dazhihui.action.SELF_GROUP_CHANGED"));
        assertSame(shown, ((ListView) dialog.findViewById(R.id.lvGroup)).getAdapter());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SelfGroupManage.class.getName(), next.getComponent().getClassName());
        SelfGroupManage manage = Robolectric.buildActivity(SelfGroupManage.class, next).setup().get();
        LinearLayout rows = manage.findViewById(R.id.ll);
        // the first group stays; the others can be deleted
        assertEquals(1, rows.getChildCount());
        assertEquals("券商", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        confirmDialog();
        // The delete is sent to the cloud and the row is removed only after the reply, so the test
        // waits for the count to reach zero.
        assertTrue(waitFor(() -> rows.getChildCount() == 0));
        assertFalse(names().contains("券商"));
    }

    /** The screen shown on a restore has no advert for slot 109 here and closes after 3 s. */
    @Test
    public void restoreScreenClosesItselfWithoutAnAdvert() throws Exception {
        // Built with no intent; the screen finds no advert for its slot and shows its first
        // flipper child.
        AppRestoreAdvertScreen screen = Robolectric.buildActivity(AppRestoreAdvertScreen.class).setup().get();
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild());
        // 2.9 s of looper time leaves the screen open, and 200 ms more (3.1 s in all) finishes it,
        // which places the close between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
    }

    /** The sync dialog puts the local list on the cloud, then takes the cloud's back. */
    @Test
    public void syncDialogUploadsThenDownloadsTheSelfStocks() throws Exception {
        UserSession.userInfo = new String[]{"13900139000", "x"};
        // The callback is empty; the new group is detected through names() instead.
        SelfGroupManager.getInstance().addGroup(new RequestCallback<String, String>(), "自选股");
        assertTrue(waitFor(() -> names().contains("自选股")));
        SelfSelectedStockManager stocks = SelfSelectedStockManager.getInstance();
        stocks.setLocalSelfStockVector(null);
        stocks.addSelfStock("SZ000001", "平安银行");
        stocks.addSelfStock("SH600000", "浦发银行");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfStockDialog.class)
                .putExtra("cloud_num", 0).putExtra("local_num", 2);
        SelfStockDialog upload = Robolectric.buildActivity(SelfStockDialog.class, intent).setup().get();
        assertEquals("2", ((TextView) upload.findViewById(R.id.dialog_local_str)).getText().toString());
        // Selects the local list and confirms, which uploads it and closes the dialog.
        upload.findViewById(R.id.auto_select_btn).performClick();
        upload.findViewById(R.id.dialog_sync_stock_local_layout).performClick();
        upload.findViewById(R.id.sync_self_confirm).performClick();
        assertTrue(upload.isFinishing());
        // The upload is done once the first group has an update time and both codes.
        assertTrue(waitFor(() -> SelfGroupManager.getInstance().getGroups().get(0).getUpdateTime() > 0
                && SelfGroupManager.getInstance().getGroups().get(0).getStockCodes() != null
                && SelfGroupManager.getInstance().getGroups().get(0).getStockCodes().size() == 2));

        // The local list is emptied and the same intent reopens the dialog, so whatever lands
        // locally can only come from the cloud.
        stocks.setLocalSelfStockVector(null);
        SelfStockDialog download = Robolectric.buildActivity(SelfStockDialog.class, intent).setup().get();
        // the cloud's list is the one chosen first
        download.findViewById(R.id.sync_self_confirm).performClick();
        assertTrue(waitFor(() -> stocks.getSelfStockCodeVector().size() == 2));
        // The codes come back as SH600000 then SZ000001, the reverse of the order they were added.
        assertEquals("[SH600000, SZ000001]", stocks.getSelfStockCodeVector().toString());
    }

    /** A stock's news page lists the served articles naming it; a tap opens the article. */
    @Test
    public void minuteNewsListsTheStocksArticles() throws Exception {
        // the page asks the news host by name: the JVM's proxy setting points it at the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The JVM's standard http.proxyHost and http.proxyPort send plain HTTP requests through
        // the HTTP stub; the finally block clears them so later tests connect directly.
        System.setProperty("http.proxyPort", String.valueOf(servers.http.getPort()));
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MinuteNewsFragment news = new MinuteNewsFragment();
            Bundle args = new Bundle();
            args.putString("code", "SH600000");
            news.setArgs(args);
            // commitNow attaches the fragment synchronously, so its view exists on the next line.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
            ListView list = news.getView().findViewById(R.id.minutelist);
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
            // newest first: the announcement, then the report naming both banks
            assertEquals("[浦发银行：董事会决议公告, 银行业月报：息差企稳]", titles(list).toString());
            // Position 1 is the second article; with a null view, only the position decides which
            // article's address goes into the intent.
            list.performItemClick(null, 1, 1);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(NewsDetailInfo.class.getName(), next.getComponent().getClassName());
            assertEquals(http("/news/detail/3001.html"), next.getStringExtra("url"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read from the adapter rather than from rendered rows, so only the titles
            // are compared.
            titles.add(((StockNewItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Before any group has loaded the list can be null; the empty result then just makes
        // waitFor keep polling.
        List<SelfGroupData.SelfGroup> groups = SelfGroupManager.getInstance().getGroups();
        if (groups != null) {
            for (SelfGroupData.SelfGroup g : groups) {
                names.add(g.getGroupName());
            }
        }
        return names;
    }
}
