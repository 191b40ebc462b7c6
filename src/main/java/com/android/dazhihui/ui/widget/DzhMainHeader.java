/*
 * Wraps DzhHeader so a caller can build a header with segmented tabs and be told of tab changes
 * through TabCheckListener. setOnCheckedChangeListener adapts that listener to the parent's
 * CheckedChangeListener, and setTabs passes createWithTabs a callback that sets the style.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import java.util.List;

/**
 * 带分段标签的标题栏：按给定的样式与标签建好，切换标签时通知 {@link TabCheckListener}。
 */
public class DzhMainHeader extends DzhHeader {

    public interface TabCheckListener {
        void onTabCheckedChanged(CompoundButton button, int index, boolean checked);
    }

    public DzhMainHeader(Context context) {
        super(context);
    }

    public DzhMainHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final TabCheckListener listener) {
        // A null listener is passed on as null instead of being wrapped, because a wrapper around
        // null would throw on the first tab change.
        setOnCheckedChangeListener(listener == null ? null : new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, int index, boolean checked) {
                listener.onTabCheckedChanged(button, index, checked);
            }
        });
    }

    /** style 为标题栏的样式位，labels 为各标签的文字。 */
    public void setTabs(Context context, final int style, List<String> labels) {
        createWithTabs(context, new ChildClickListener() {
            @Override
            public void createTitleObj(Context context, TitleConfig config) {
                // STYLE_TABS is OR-ed into the caller's bits, so the tabbed style is set whatever
                // style is passed; for example, style 0 becomes STYLE_TABS alone.
                config.style = style | STYLE_TABS;
            }

            @Override
            public void getTitle(DzhHeader header) {
            }
        }, labels);
    }
}
