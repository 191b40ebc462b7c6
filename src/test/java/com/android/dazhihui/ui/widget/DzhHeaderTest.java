/*
 * Checks DzhHeader's setup flow and buttons with a ChildClickListener that records every call in
 * order in events. creator fills the TitleConfig with the given style bits, a title, a right image
 * and, optionally, a TitleListener that records each clicked view's tag. The tests cover hiding
 * the back button by style, finishing on back when there is no listener, swapping the right button
 * for a progress view while refreshing, and refusing a tab change.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;

import com.android.dazhihui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DzhHeaderTest {
    private Activity activity;
    private DzhHeader header;
    /**
     * Shared by the callbacks and the assertions so call order can be checked by index; each test
     * runs on a new instance and so starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        header = new DzhHeader(activity);
    }

    /**
     * style is a bitmask of DzhHeader.STYLE_* flags that decides which header parts are shown.
     */
    private DzhHeader.ChildClickListener creator(final int style, final boolean withListener) {
        return new DzhHeader.ChildClickListener() {
            @Override
            public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
                events.add("create");
                config.style = style;
                config.title = "撤单";
                config.rightImage = new ColorDrawable(0xFF00FF00);
                if (withListener) {
                    config.listener = new DzhHeader.TitleListener() {
                        @Override
                        public boolean OnChildClick(View v) {
                            // The tag identifies which header button was clicked.
                            events.add("click " + v.getTag());
                            return true;
                        }
                    };
                }
            }

            @Override
            public void getTitle(DzhHeader h) {
                // Records true only when the header passed back is the one under test.
                events.add("title " + (h == header));
            }
        };
    }

    @Test
    public void setupFillsTheConfigThenHandsOverTheHeaderAndButtonsReportTheirTags() {
        header.setup(activity, creator(DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE | DzhHeader.STYLE_RIGHT_IMAGE, true));
        // setup asks for the config first and only then hands over the header.
        assertEquals(Arrays.asList("create", "title true"), events);
        View back = header.findViewById(R.id.head_left);
        View right = header.findViewById(R.id.head_right);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        back.performClick();
        right.performClick();
        // After the two setup entries, the back click is at index 2 with tag 0 and the right click
        // at index 3 with tag 3.
        assertEquals("click 0", events.get(2));
        assertEquals("click 3", events.get(3));
    }

    @Test
    public void withoutABackBitTheBackButtonIsHiddenAndWithoutAListenerBackFinishes() {
        header.setup(activity, creator(DzhHeader.STYLE_TITLE, false));
        assertEquals(View.GONE, header.findViewById(R.id.head_left).getVisibility());
        // A second setup on the same header applies the new style with the back bit set.
        header.setup(activity, creator(DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE, false));
        // With no TitleListener configured, the back click finishes the activity.
        header.findViewById(R.id.head_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshingHidesTheButtonItReplaces() {
        header.setup(activity, creator(DzhHeader.STYLE_BACK | DzhHeader.STYLE_RIGHT_IMAGE, true));
        // While refreshing, the progress view takes the right button's place.
        header.startRefresh();
        assertEquals(View.GONE, header.findViewById(R.id.head_right).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.head_progress).getVisibility());
        // Stopping the refresh brings the right button back.
        header.stopRefresh();
        assertEquals(View.VISIBLE, header.findViewById(R.id.head_right).getVisibility());
    }

    @Test
    public void aTabChangeCanBeRefusedAndOtherwiseIsReported() {
        header.createWithTabs(activity, creator(DzhHeader.STYLE_BACK, true), Arrays.asList("普通", "信用"));
        header.setOnCheckedChangeListener(new DzhHeader.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, int index, boolean checked) {
                events.add("tab " + index);
            }
        });
        // Array so the anonymous listener reads the current value when allow[0] changes later.
        final boolean[] allow = {true};
        header.setBeforeCheckedChangeListener(new DzhHeader.BeforeCheckedChangeListener() {
            @Override
            public boolean canChange(MyRadioButton button) {
                return allow[0];
            }
        });
        header.checkTab(0, -1);
        allow[0] = false;
        // The before-change listener now refuses, so the position stays 0 and no "tab 1" event is
        // recorded.
        header.checkTab(1, -1);
        assertEquals(0, header.getCurrentPostion());
        assertFalse(events.contains("tab 1"));
        assertTrue(events.contains("tab 0"));
    }
}
