/*
 * Checks selection in DropDownEditTextView: setDataList shows the item at the given index, and
 * setSelection with true reports position and item to the change listener. An index outside the
 * list clears the selection without a report, and replaceItem renames the selected item and
 * refreshes the shown text.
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

@RunWith(RobolectricTestRunner.class)
public class DropDownEditTextViewTest {
    @Test
    public void selectingShowsTheItemAndNotifiesOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownEditTextView view = new DropDownEditTextView(activity);
        final List<String> changes = new ArrayList<>();
        view.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                changes.add(position + " " + item);
            }
        });
        view.setDataList(Arrays.asList("A123456789", "0987654321"), 1, false);
        assertEquals("0987654321", view.getEditText().getText().toString());
        assertEquals(1, view.getSelectedItemPosition());
        // With false as the last argument, setDataList selects index 1 without calling the change
        // listener.
        assertEquals(0, changes.size());

        view.setSelection(0, true);
        assertEquals("0 A123456789", changes.get(0));

        // an index outside the list leaves nothing selected
        view.setDataList(view.getDataList(), 5, true);
        assertEquals(-1, view.getSelectedItemPosition());
        assertEquals(1, changes.size());

        view.setDataList(view.getDataList(), 1, true);
        // Replacing the selected item's text updates both the current item and the field showing
        // it.
        view.replaceItem("0987654321", "股转A");
        assertEquals("股转A", view.getCurrentItem());
        assertEquals("股转A", view.getEditText().getText().toString());
    }
}
