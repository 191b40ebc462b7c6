/*
 * Inflates the quantity keyboard layout, binds it to an EditText, and presses quick keys with an
 * available count of 1250 in each mode, checking the number written into the field. Normal buying
 * rounds down to whole lots, and selling's full key uses the exact count. Special mode divides
 * without lot rounding, and the hide key closes a keyboard shown by show().
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 委托页的数量键盘：按委托页调用的模式与可用数量，快捷键填入数量；隐藏键收起键盘。 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHelperKeysTest {

    @Test
    public void quickKeysFillTheQuantityByModeAndTheHideKeyClosesTheKeyboard() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.keyboard_quantity_layout, null);
        EditText quantity = new EditText(context);
        KeyboardHelper keyboard = new KeyboardHelper(root, context, quantity, null);

        keyboard.setNormalMode();
        // 1250 is not a multiple of 100, so it shows the difference between rounded and exact
        // results.
        keyboard.setMaxCount(1250);
        keyboard.setSellMode(false);
        root.findViewById(R.id.keyboard_left_button_1).performClick();
        // Buying in normal mode rounds 1250 down to whole lots of 100, giving 1200.
        assertEquals("1200", quantity.getText().toString());

        // 卖出时“全部”填入全部可卖数量（含零股）
        keyboard.setSellMode(true);
        root.findViewById(R.id.keyboard_left_button_1).performClick();
        // Selling passes the full 1250 through, odd lot included.
        assertEquals("1250", quantity.getText().toString());

        keyboard.setSpecialMode();
        root.findViewById(R.id.keyboard_left_button_4).performClick();
        // In special mode the quarter key gives 1250 / 4 = 312.5, truncated to 312 with no lot
        // rounding.
        assertEquals("312", quantity.getText().toString());

        keyboard.show();
        assertTrue(keyboard.isShowing());
        root.findViewById(R.id.keyboard_quantity_hide).performClick();
        assertFalse(keyboard.isShowing());
    }
}
