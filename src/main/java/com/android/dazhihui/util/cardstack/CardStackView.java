/*
 * Shows the adapter's items as a vertical stack inside a scroll view, with all cards held in one
 * vertical LinearLayout child. Setting an adapter registers an observer, so every updateData call
 * rebuilds the stack through refresh. refresh removes all cards and creates a fresh view for each
 * position, and no view is reused between refreshes. Each card after position 0 gets a negative
 * top margin, so it overlaps the one above it.
 */
package com.android.dazhihui.util.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 叠放的卡片列表：卡片自上而下排列，后一张压住前一张的下半部分，可上下滚动。
 */
public class CardStackView extends ScrollView {
    private final LinearLayout container;
    private CardStackAdapter<?> adapter;
    private final int overlap;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Converts 60 dp to pixels; at density 2.0 this gives 120, so each later card starts 120
        // px higher.
        overlap = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(CardStackAdapter<?> adapter) {
        // Detaching from the old adapter stops its later data changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }
        // Rebuilds at once; with a null adapter this only empties the container.
        refresh();
    }

    private void refresh() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.createAndBind(container, i);
            if (holder == null || holder.itemView == null) {
                continue;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // LinearLayout draws children in order, so this card is drawn over the lower part
                // of the previous one.
                lp.topMargin = -overlap;
            }
            container.addView(holder.itemView, lp);
        }
    }

    /** 一张卡片的视图 */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** 卡片展开或收起时的钩子。 */
        public void onItemExpand(boolean isSelected) {
        }
    }
}
