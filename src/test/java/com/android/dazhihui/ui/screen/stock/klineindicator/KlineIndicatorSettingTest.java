package com.android.dazhihui.ui.screen.stock.klineindicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** K-line indicator parameters changed on their setting screen are saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class KlineIndicatorSettingTest {

    @After
    public void restoreDefaults() {
        AppConfig.getInstance().resetMacdParams();
    }

    /**
     * Opened from the parameter list (the chart's 更多 → 参数设置), a MACD period typed on its screen
     * is what the chart reads, and still so after a restart's reload.
     */
    @Test
    public void macdParameterSavedAndReadBack() {
        SettingKlineIndicator list = Robolectric.buildActivity(SettingKlineIndicator.class).setup().get();
        ListView indicators = list.findViewById(R.id.indicator_list);
        int macd = Arrays.asList(AppConfig.getInstance().getIndicatorNames()).indexOf("MACD");
        indicators.performItemClick(null, macd, macd);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingMacd.class.getName(), opened.getComponent().getClassName());

        SettingMacd screen = Robolectric.buildActivity(SettingMacd.class, opened).setup().get();
        // the page's title and the names of its three periods
        for (String text : new String[]{"MACD参数设置", "短周期", "长周期", "平滑周期"}) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(text, 1, found.size());
        }
        ((EditText) screen.findViewById(R.id.value1)).setText("30");

        assertEquals(30, AppConfig.getInstance().getMacdParams()[0]);
        assertEquals(25, ((SeekBar) screen.findViewById(R.id.seekBar1)).getProgress());

        // the in-memory value lost (as on a restart): the saved one comes back
        AppConfig.getInstance().getMacdParams()[0] = 12;
        AppConfig.getInstance().loadConfig();
        assertArrayEquals(new int[]{30, 26, 9}, AppConfig.getInstance().getMacdParams());
        SettingMacd again = Robolectric.buildActivity(SettingMacd.class).setup().get();
        assertEquals("30", ((EditText) again.findViewById(R.id.value1)).getText().toString());

        // 恢复默认 puts back the defaults, saved as well
        again.findViewById(R.id.reset).performClick();
        assertEquals("12", ((EditText) again.findViewById(R.id.value1)).getText().toString());
        AppConfig.getInstance().getMacdParams()[0] = 40;
        AppConfig.getInstance().loadConfig();
        assertEquals(12, AppConfig.getInstance().getMacdParams()[0]);
    }

    /** A drag of an indicator by its handle that the system cancels puts the indicator back in its row. */
    @Test
    public void aCancelledDragKeepsTheIndicator() {
        SettingKlineIndicator screen = Robolectric.buildActivity(SettingKlineIndicator.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.indicator_list);
        shadowOf(Looper.getMainLooper()).idle();
        int count = list.getAdapter().getCount();
        String second = ((SettingKlineIndicator.IndicatorItem) list.getAdapter().getItem(1)).name;
        View row = list.getChildAt(1);
        View handle = row.findViewById(R.id.drag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(second, ((SettingKlineIndicator.IndicatorItem) list.getAdapter().getItem(1)).name);
    }

    /** A value over a row's maximum is cut to it on the screen; one under its minimum is saved as the minimum. */
    @Test
    public void valuesOutsideTheRangeAreClamped() {
        ActivityController<SettingMacd> controller = Robolectric.buildActivity(SettingMacd.class).setup();
        SettingMacd screen = controller.get();
        EditText second = screen.findViewById(R.id.value2);
        second.setText("150");
        assertEquals("100", second.getText().toString());
        assertEquals(100, AppConfig.getInstance().getMacdParams()[1]);

        ((EditText) screen.findViewById(R.id.value3)).setText("1");
        assertEquals(2, AppConfig.getInstance().getMacdParams()[2]);
        // typing goes on from the digit as typed: 1 then 5 is 15, not the minimum's 2 then 25
        ((EditText) screen.findViewById(R.id.value3)).append("5");
        assertEquals("15", ((EditText) screen.findViewById(R.id.value3)).getText().toString());
        assertEquals(15, AppConfig.getInstance().getMacdParams()[2]);
    }
}
