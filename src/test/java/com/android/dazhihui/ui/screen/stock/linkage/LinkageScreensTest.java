/*
 * Checks the stock and convertible-bond linkage screens against StubServers' quote server. The
 * first test opens a bond's chart, waits for its linkage bar, and follows it to
 * StockBondLinkageScreen. It then checks the paired bond and stock, the analysis table row, and
 * the 更多 screen with its back key. Two tests that use native graphics start the linkage screen
 * directly, switch the paired stock's minute-chart panels and draw them to a bitmap. Private
 * containers and tables are reached through ReflectionHelpers, and waits run for up to 30 s,
 * pumping the main looper.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.linkage.StockBondContainer;
import com.android.dazhihui.ui.widget.linkage.StockBondContainerGroup;
import com.android.dazhihui.ui.widget.linkage.StockBondPager;
import com.android.dazhihui.ui.widget.stockchart.BondLinkageView;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The stock / convertible-bond linkage screen, opened from the linkage bar of a convertible
 * bond's chart, against the quote stand-in's data set; its 更多 opens the 股债联动 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageScreensTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline here is 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static String row(TableLayoutGroup.TableRow2 r) {
        // Data cells are joined with "|", then the first two extras follow after a space,
        // separated by a comma; row 0 ends "22.28% SH113050,SH601009".
        return String.join("|", r.data) + " " + r.extras[0] + "," + r.extras[1];
    }

    /**
     * A depth-first search that returns the first BondLinkageView under v, or null if there is
     * none.
     */
    private static BondLinkageView linkageBar(View v) {
        if (v instanceof BondLinkageView) {
            return (BondLinkageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BondLinkageView found = linkageBar(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void linkageScreenPairsTheBondWithItsStockAndListsTheBonds() throws Exception {
        // the bond's chart, opened as the list screens open it: its linkage bar shows once 3329 names the stock
        Application app = RuntimeEnvironment.getApplication();
        // openStock only starts an activity, so the chart screen is built below from the intent it
        // recorded.
        StockNavigator.openStock(app, new StockVo("", "SH113050", 13, false), null);
        StockChartScreen chart = Robolectric.buildActivity(StockChartScreen.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        StockChartContainer chartContainer = chart.getChartFragment().getChartContainer();
        BondLinkageView bar = linkageBar(chartContainer);
        // The bar stays hidden until the stock's data arrives, so the test waits for it to become
        // visible before clicking.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // Both extras are ArrayLists, so their toString gives the bracketed forms compared here.
        assertEquals("[SH113050] [SH601009]", intent.getStringArrayListExtra("bondCodeList") + " "
                + intent.getStringArrayListExtra("stockCodeList"));
        StockBondLinkageScreen screen = Robolectric.buildActivity(StockBondLinkageScreen.class, intent).setup().get();
        TextView title = screen.findViewById(R.id.title);
        StockBondPager<?> pager = screen.findViewById(R.id.stock_bond_view_pager);
        StockBondContainerGroup<?> group = pager.getCurrentContainer();
        // The bond sits in the group's private upper container and the stock in the lower one,
        // both read through reflection.
        StockBondContainer<?> bond = ReflectionHelpers.getField(group, "upperContainer");
        StockBondContainer<?> stock = ReflectionHelpers.getField(group, "lowerContainer");
        // The list is taken before any data arrives, so the wait below relies on getDataModel
        // returning the list the table fills.
        List<TableLayoutGroup.TableRow2> rows = ((TableLayoutGroup) ReflectionHelpers.getField(
                screen.findViewById(R.id.table_layout_group), "table")).getDataModel();
        // The title, the table row and both sides' paired quotes arrive separately, so the test
        // waits for all four.
        waitFor(() -> "南银股债联动".equals(title.getText().toString()) && !rows.isEmpty()
                && stock.getDataModel().getStock3329Vo().isValid() && bond.getDataModel().getStock3329Vo().isValid());

        // the bond above, its stock below, each with the other side of the pair (3329)
        StockVo b = bond.getDataModel();
        assertEquals("SH113050 南银转债 124.610 +0.94%", b.getCode() + " " + b.getName() + " " + b.getCurrentValue() + " " + b.getZf());
        assertEquals("南京银行 9.61 0.95%", b.getStock3329Vo().getName() + " " + b.getStock3329Vo().getPrice() + " " + b.getStock3329Vo().getZhangFuPercent());
        StockVo s = stock.getDataModel();
        assertEquals("SH601009 南京银行 9.61 +0.95%", s.getCode() + " " + s.getName() + " " + s.getCurrentValue() + " " + s.getZf());
        assertEquals("南银转债 124.610 0.94%", s.getStock3329Vo().getName() + " " + s.getStock3329Vo().getPrice() + " " + s.getStock3329Vo().getZhangFuPercent());
        assertEquals("南银股债联动", title.getText().toString());
        // 综合分析 (3328): the bond, its quote, its stock's quote and the conversion premium
        // (124.610 / (100 × 9.61 / 9.43) − 1)
        assertEquals(1, rows.size());
        // Premium check: 100 × 9.61 / 9.43 ≈ 101.909, and 124.610 / 101.909 − 1 ≈ 0.2228, shown as
        // 22.28%.
        assertEquals("南银转债|124.610#0.94%|9.61#0.95%|22.28% SH113050,SH601009", row(rows.get(0)));

        // 更多 opens the 股债联动 screen; its back key closes it
        screen.findViewById(R.id.more_layout).performClick();
        Intent more = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ZHFXScreen.class.getName(), more.getComponent().getClassName());
        ZHFXScreen zhfx = Robolectric.buildActivity(ZHFXScreen.class, more).setup().get();
        assertEquals("股债联动", ((TextView) zhfx.findViewById(R.id.head_title)).getText().toString());
        // The back key finishes only the 股债联动 screen; the linkage screen under it stays open.
        zhfx.findViewById(R.id.head_left).performClick();
        assertTrue(zhfx.isFinishing());
        assertFalse(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkedStockMinuteChartDrawsItsMacd() throws Exception {
        // the paired stock's minute chart, its index view tapped from 成交量 to MACD, draws the MACD
        Application app = RuntimeEnvironment.getApplication();
        // Started directly with the bond and stock codes, so this test skips the chart screen.
        StockBondLinkageScreen.start(app, "SH113050", "SH601009");
        StockBondLinkageScreen screen = Robolectric.buildActivity(StockBondLinkageScreen.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        StockBondPager<?> pager = screen.findViewById(R.id.stock_bond_view_pager);
        StockBondContainer<?> stock = ReflectionHelpers.getField(pager.getCurrentContainer(), "lowerContainer");
        // The panels are switched only after minute data has arrived, so there is something to
        // compute.
        waitFor(() -> stock.getDataModel() != null && stock.getDataModel().getMinLength() > 0);
        View index = stock.getMinChartContainer().getIndexSwitchView();
        // The click switches the index view to MACD. Drawing it afterwards, in native graphics
        // mode, is what exercises the MACD paint path.
        index.performClick();
        // The bitmap is sized to the view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(index.getWidth(), index.getHeight(), Bitmap.Config.ARGB_8888);
        index.draw(new Canvas(bitmap));
        assertTrue(stock.getDataModel().getLocalMinParam().getMacdData().getPaintData() != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkedStockDetailListDrawsItsNames() throws Exception {
        // the paired stock's right panel, tapped from the order book to the detail list, draws its names
        // also with the largest font, where its ten rows fill the panel
        RuntimeEnvironment.setFontScale(2f);
        Application app = RuntimeEnvironment.getApplication();
        StockBondLinkageScreen.start(app, "SH113050", "SH601009");
        StockBondLinkageScreen screen = Robolectric.buildActivity(StockBondLinkageScreen.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        StockBondPager<?> pager = screen.findViewById(R.id.stock_bond_view_pager);
        StockBondContainer<?> stock = ReflectionHelpers.getField(pager.getCurrentContainer(), "lowerContainer");
        waitFor(() -> stock.getDataModel() != null && stock.getDataModel().getMinLength() > 0);
        View detail = stock.getMinChartContainer().getDetailSwitchView();
        Bitmap bitmap = Bitmap.createBitmap(detail.getWidth(), detail.getHeight(), Bitmap.Config.ARGB_8888);
        // The panel is drawn once in its order-book mode before the click switches it to the
        // detail list.
        detail.draw(new Canvas(bitmap));
        detail.performClick();
        // the text size each name is drawn at
        Map<String, Float> sizes = new HashMap<>();
        // This Canvas subclass records the text size used for each drawn string, a later draw of
        // the same text replacing the earlier size, and then draws as usual.
        detail.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                sizes.put(text, paint.getTextSize());
                super.drawText(text, x, y, paint);
            }
        });
        // If 委比 was never drawn, get returns null and unboxing it throws, which also fails the
        // test.
        assertTrue(sizes.get("委比") > 0);
    }
}
