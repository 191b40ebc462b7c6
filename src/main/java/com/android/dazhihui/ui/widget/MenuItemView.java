/*
 * Builds a row of tab TextViews from one of two fixed title/tag tables and tracks which tag is
 * selected. setType rebuilds the tabs and resets the selection to the first tag. A click on a
 * different tab updates currentTag, recolours through refreshTheme and then passes the old and new
 * tags to MenuChangeListener. Tags are Integers stored with setTag and read back in both onClick
 * and refreshTheme.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 基金页的页签行。每个页签带一个 tag（0 走势、1 持股、2 份额、3 结构、4 概况），点中另一页签时
 * 回调 MenuChangeListener。
 */
public class MenuItemView extends LinearLayout implements View.OnClickListener {

    /** 场内基金的页签。 */
    public static final int TYPE_FUND = 8;
    /** 货币基金的页签。 */
    public static final int TYPE_CURRENCY = 14;

    private static final String[] FUND_TITLES = {"走势", "持股", "份额", "结构", "概况"};
    /**
     * Titles and tags pair by index. The currency table keeps tags 0 and 4, so a tag names the
     * same page in either type.
     */
    private static final int[] FUND_TAGS = {0, 1, 2, 3, 4};
    private static final String[] CURRENCY_TITLES = {"走势", "概况"};
    private static final int[] CURRENCY_TAGS = {0, 4};

    public interface MenuChangeListener {
        void onMenuChanged(int oldTag, int newTag);
    }

    private MenuChangeListener listener;
    private int currentTag;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setType(TYPE_FUND);
    }

    public void setType(int type) {
        // Every type other than TYPE_CURRENCY, TYPE_FUND included, gets the five-tab table.
        String[] titles = type == TYPE_CURRENCY ? CURRENCY_TITLES : FUND_TITLES;
        int[] tags = type == TYPE_CURRENCY ? CURRENCY_TAGS : FUND_TAGS;
        // The old tabs are removed so that repeated calls do not stack extra tabs.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTag(tags[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, (int) (40 * density), 1));
        }
        // The selection goes back to the first tab, which is tag 0 in both tables, and the
        // listener is not called.
        currentTag = tags[0];
        refreshTheme();
    }

    public void setOnChangeListener(MenuChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // A click on the tab already selected is ignored, so the listener hears only real changes.
        if (tag == currentTag) {
            return;
        }
        int oldTag = currentTag;
        currentTag = tag;
        // The row is recoloured before the listener runs, so the new tab already shows as selected
        // when it is told.
        refreshTheme();
        if (listener != null) {
            listener.onMenuChanged(oldTag, tag);
        }
    }

    /** 按当前风格给页签着色，选中的页签用强调色。 */
    public void refreshTheme() {
        boolean white = AppConfig.getInstance().getLookFace() == LookFace.WHITE;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Every child added by setType carries an Integer tag, so this unboxing holds for
            // them.
            boolean selected = (Integer) tab.getTag() == currentTag;
            if (selected) {
                tab.setTextColor(0xff3f7fe8);
            } else {
                tab.setTextColor(white ? 0xff333333 : 0xffcccccc);
            }
        }
    }
}
