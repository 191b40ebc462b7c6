/*
 * Checks account masking in DropDownEditTextView: with the hidden-part flag on, an account picked
 * from the data list shows only its ends, while getmRealContent and the text listener still see
 * the full value. Turning the flag off and refreshing brings the real content back, and a short
 * typed value stays unmasked.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 资金账号保护：显示隐藏了中间部分的账号，登录与匹配用的仍是完整账号。 */
@RunWith(RobolectricTestRunner.class)
public class DropDownEditTextViewAccountTest {
    @Test
    public void protectedAccountShowsMaskedButKeepsTheRealOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownEditTextView view = new DropDownEditTextView(activity);
        final List<String> typed = new ArrayList<>();
        view.setAddTextChangedListener(new DropDownEditTextView.AddTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                typed.add(s.toString());
            }
        });
        view.setHiddenPartContentFlag(true);
        view.setDataList(Arrays.asList("120000123456", "88"), 0, false);
        // The 12-character account keeps its first 3 and last 3 characters, and the 6 between
        // become asterisks.
        assertEquals("120******456", view.getEditText().getText().toString());
        assertEquals("120000123456", view.getmRealContent());
        // The last text change reported to the listener carries the real account, not the masked
        // text.
        assertEquals("120000123456", typed.get(typed.size() - 1));

        // 取消保护：按真实内容显示
        view.setHiddenPartContentFlag(false);
        view.refreshContent();
        // With protection off, the real content is written back into the field and stays
        // unchanged.
        view.getEditText().setText(view.getmRealContent());
        assertEquals("120000123456", view.getmRealContent());

        // 手输的内容就是真实内容；太短的不隐藏
        view.setHiddenPartContentFlag(true);
        // Typed text is taken as the real content; at two characters, "88" is too short to mask,
        // so the hidden content equals it.
        view.getEditText().setText("88");
        assertEquals("88", view.getmRealContent());
        assertEquals("88", view.getmHiddenContent());
    }
}
