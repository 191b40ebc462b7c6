/*
 * Builds its layout in code: a title and a vertical row container for each half, created once in
 * the constructor. setMaxContrs and setMinContrs each rebuild only their own container from a
 * list, and reset empties both. Each row is a horizontal bar of four equal-width cells.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.ContributeItem;

import java.util.List;

/**
 * 指数贡献榜：上半为拉动指数最多的股票（setMaxContrs），下半为拖累最多的（setMinContrs），每行
 * 名称、代码、贡献点数、涨跌幅。
 */
public class ContributeView extends LinearLayout {
    /**
     * Holds only the rows of the top board; its title sits outside this container, so clearing it
     * keeps the title.
     */
    private final LinearLayout maxRows;
    private final LinearLayout minRows;

    public ContributeView(Context context) {
        this(context, null);
    }

    public ContributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(title("贡献最大"));
        maxRows = new LinearLayout(context);
        maxRows.setOrientation(VERTICAL);
        addView(maxRows);
        addView(title("贡献最小"));
        minRows = new LinearLayout(context);
        minRows.setOrientation(VERTICAL);
        addView(minRows);
    }

    private TextView title(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextColor(0xff3f7fe8);
        // Converts 8dp to pixels; at density 2 the padding is 16px, with 8px at the bottom.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad / 2);
        return t;
    }

    public void setMaxContrs(List<ContributeItem> items) {
        fill(maxRows, items);
    }

    public void setMinContrs(List<ContributeItem> items) {
        fill(minRows, items);
    }

    /** 清空两张榜，等新的回包。 */
    public void reset() {
        maxRows.removeAllViews();
        minRows.removeAllViews();
    }

    private void fill(LinearLayout rows, List<ContributeItem> items) {
        // Old rows are removed first, so repeated calls replace rather than append; a null list
        // leaves the board empty.
        rows.removeAllViews();
        if (items == null) {
            return;
        }
        for (ContributeItem item : items) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The order of the cells sets the column order: name, code, points, percent.
            String[] cells = {item.name, item.code, item.points, item.percent};
            for (int i = 0; i < cells.length; i++) {
                TextView t = new TextView(getContext());
                t.setText(cells[i]);
                t.setGravity(Gravity.CENTER);
                // 点数与涨跌幅：涨红跌绿
                if (i >= 2 && cells[i] != null) {
                    t.setTextColor(cells[i].startsWith("-") ? 0xff00a000 : 0xffe0261e);
                }
                // Width 0 with weight 1 splits the row into four equal columns.
                row.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Each row is 32dp high, converted to pixels by the screen density.
            rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (32 * getResources().getDisplayMetrics().density)));
        }
    }
}
