/*
 * Inflates the bar layout and picks up five TextView buttons by id, so array index i corresponds
 * to BUTTON_IDS[i]. init must run before taps are forwarded: it wires each button to the shared
 * listener and applies the highlight. setCurrentIndex marks exactly one index as selected and
 * colored. changeTheme swaps the background and the unselected text color, then reapplies the
 * highlight.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.PageTheme;

/**
 * The bottom bar of MainContainer: five tab buttons (home, market, news, trade, mine). A tap is
 * handed to the listener set with setOnBottomClickListener; the selected tab is highlighted.
 */
public class DzhBottomLayout extends LinearLayout {
    /**
     * The order here fixes each tab's index used by setCurrentIndex and getCurrentIndex.
     */
    private static final int[] BUTTON_IDS = {R.id.bottom_menu_button1, R.id.bottom_menu_button2,
            R.id.bottom_menu_button3, R.id.bottom_menu_button4, R.id.bottom_menu_button5};
    private final TextView[] buttons = new TextView[BUTTON_IDS.length];
    private View.OnClickListener listener;
    /**
     * Starts at 0, so the first button is highlighted when init runs.
     */
    private int currentIndex;
    /**
     * Not final because changeTheme switches it between the light and dark values.
     */
    private int normalColor = 0xFF666666;
    private final int selectedColor = 0xFFF16623;

    public DzhBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dzh_bottom_layout, this);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            buttons[i] = findViewById(BUTTON_IDS[i]);
        }
    }

    public void init() {
        for (TextView button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after init;
                    // after release, taps do nothing.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        setCurrentIndex(currentIndex);
    }

    public void setOnBottomClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < buttons.length; i++) {
            // An index outside 0 to 4 leaves every button unselected and in the normal color.
            buttons[i].setSelected(i == index);
            buttons[i].setTextColor(i == index ? selectedColor : normalColor);
        }
    }

    public void changeTheme(PageTheme theme) {
        if (theme == PageTheme.BLACK) {
            setBackgroundColor(0xFF1F2228);
            normalColor = 0xFFAAAAAA;
        } else {
            setBackgroundColor(0xFFFFFFFF);
            normalColor = 0xFF666666;
        }
        // Reapplies the highlight so unselected buttons take the new normal color.
        setCurrentIndex(currentIndex);
    }

    public void release() {
        listener = null;
    }
}
