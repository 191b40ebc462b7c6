/*
 * Builds the sort tabs, a container for ranked rows and a link to stock analysis. selectTab
 * records the chosen tab as sortType. A tap on a different tab tells the ranking listener, which
 * is expected to send a new ranking to setStockRank. setStockRank rebuilds the rows, scaling each
 * against the largest absolute change among the shown stocks. Row taps and the link go to the item
 * listener, and row taps pass the current sortType.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialStockItem;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * The stock ranking of the capital analysis: its two sort tabs (type 0 and 1, sent with the
 * ranking request), the first three stocks as CapitalStockItemView rows (the view has icons for
 * three ranks), and a link to the stock analysis page.
 */
public class CaptialAnalPeriodStock extends LinearLayout implements View.OnClickListener {
    private static final String[] LABELS = {"盈利排行", "亏损排行"};
    /**
     * At most this many rows are drawn; further items are ignored.
     */
    private static final int SHOWN = 3;

    public interface StockRankingTypeListener {
        void onSortChanged(int type);
    }

    public interface StockItemListener {
        void onStockItemClicked(CaptialStockItem item, int type);

        void onGotoStockAnalysis();
    }

    private final TextView[] tabs;
    private final LinearLayout rows;
    private StockRankingTypeListener rankingListener;
    private StockItemListener itemListener;
    /**
     * The selected tab; row taps pass it, and onClick compares against it.
     */
    private int sortType;
    private int dataType;

    public CaptialAnalPeriodStock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        tabs = CaptialPeriodSelector.addTabs(bar, LABELS, this, getResources().getDimensionPixelOffset(R.dimen.dip40));
        addView(bar);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
        TextView more = new TextView(context);
        more.setText("个股分析");
        more.setGravity(Gravity.CENTER);
        more.setTextColor(getResources().getColor(R.color.captial_stock_blue));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onGotoStockAnalysis();
                }
            }
        });
        addView(more, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dip40)));
        // Starts on tab 0 without telling the listener.
        selectTab(0);
    }

    private void selectTab(int index) {
        sortType = index;
        CaptialPeriodSelector.highlight(tabs, index);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // A repeat tap on the selected tab sends nothing, so no duplicate ranking is requested.
        if (index == sortType) {
            return;
        }
        selectTab(index);
        if (rankingListener != null) {
            rankingListener.onSortChanged(index);
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** The ranked stocks; null or empty clears the rows. */
    public void setStockRank(List<CaptialStockItem> items) {
        rows.removeAllViews();
        if (items == null || items.isEmpty()) {
            return;
        }
        // The largest absolute change among the shown stocks; for example, changes "2.5", "-4" and
        // "1" give 4, which each row receives along with its own change.
        int count = Math.min(SHOWN, items.size());
        float max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, Math.abs(Functions.parseFloat(items.get(i).changeRate)));
        }
        // Before layout, getWidth is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDimensionPixelOffset(R.dimen.dip60);
        for (int i = 0; i < count; i++) {
            final CaptialStockItem item = items.get(i);
            // Ranks are 1 to 3, matching the rank icons the row view draws.
            CapitalStockItemView row = new CapitalStockItemView(getContext(), width, height, max,
                    Functions.parseFloat(item.changeRate), i + 1, item.name, item.code);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // sortType is read at tap time, so a row tapped after a tab switch, but
                        // before the new ranking arrives, reports the new tab.
                        itemListener.onStockItemClicked(item, sortType);
                    }
                }
            });
            rows.addView(row, new LayoutParams(width, height));
        }
    }

    public void setStockRankingTypeListener(StockRankingTypeListener listener) {
        this.rankingListener = listener;
    }

    public void setGotoStockAnalysisFragmentListenr(StockItemListener listener) {
        this.itemListener = listener;
    }
}
