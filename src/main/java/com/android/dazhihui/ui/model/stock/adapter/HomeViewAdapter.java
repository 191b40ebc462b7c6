/*
 * setRows copies the caller's rows, sorts them by a SortMode and records which column the second
 * value cell shows; getView then formats each row through Row.text. Column codes are plain strings
 * shared by the SortMode name, the switch in Row.value and the switch in Row.text, so a new
 * sortable column must match in all three.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自选股页的行：名称、代码、最新价和所选排序列（未排序时为涨幅）的值。SortMode 为排序列与方向：
 * 最新、涨幅、涨跌、成交量、成交额、最高、最低、振幅、昨收、换手、量比、委比、市盈、市净、总市值、
 * 流通市值。行情里没有的列（成交量及换手以后各列）显示 "--"，按它排序时保持自选股的顺序。
 */
public class HomeViewAdapter extends BaseAdapter {
    public enum SortMode {
        SORT_MODE_NONE,
        SORT_MODE_ZX_DESC, SORT_MODE_ZX_ASC,
        SORT_MODE_ZF_DESC, SORT_MODE_ZF_ASC,
        SORT_MODE_ZDE_DESC, SORT_MODE_ZDE_ASC,
        SORT_MODE_CJL_DESC, SORT_MODE_CJL_ASC,
        SORT_MODE_CJE_DESC, SORT_MODE_CJE_ASC,
        SORT_MODE_ZG_DESC, SORT_MODE_ZG_ASC,
        SORT_MODE_ZD_DESC, SORT_MODE_ZD_ASC,
        SORT_MODE_ZHENFU_DESC, SORT_MODE_ZHENFU_ASC,
        SORT_MODE_ZS_DESC, SORT_MODE_ZS_ASC,
        SORT_MODE_HS_DESC, SORT_MODE_HS_ASC,
        SORT_MODE_LB_DESC, SORT_MODE_LB_ASC,
        SORT_MODE_WB_DESC, SORT_MODE_WB_ASC,
        SORT_MODE_SY_DESC, SORT_MODE_SY_ASC,
        SORT_MODE_SJ_DESC, SORT_MODE_SJ_ASC,
        SORT_MODE_ZSZ_DESC, SORT_MODE_ZSZ_ASC,
        SORT_MODE_LTSZ_DESC, SORT_MODE_LTSZ_ASC;

        /** 列名（与排序条的列同序），NONE 为空串。 */
        String column() {
            // The code sits between the 10-character "SORT_MODE_" prefix and the last underscore:
            // SORT_MODE_ZHENFU_DESC gives "ZHENFU" and SORT_MODE_CJL_ASC gives "CJL".
            return this == SORT_MODE_NONE ? "" : name().substring(10, name().lastIndexOf('_'));
        }

        boolean ascending() {
            return name().endsWith("_ASC");
        }
    }

    /** 一只自选股的行情（2955 的基本字段）。 */
    public static class Row {
        public String code;
        public String name;
        public int decl;
        public int type;
        public int prevClose;
        public int open;
        public int price;
        public int high;
        public int low;
        public int amount;

        /** 按列取可比较的值；没有的列为 null。 */
        Double value(String column) {
            // Change-based values need both a price and a previous close, so a stock with either
            // at 0 yields null here and sorts last.
            boolean traded = price != 0 && prevClose != 0;
            switch (column) {
                case "ZX":
                    return (double) price;
                case "ZF":
                    // A ratio, not a percent: price 1050 against prevClose 1000 gives 0.05.
                    return traded ? (price - prevClose) / (double) prevClose : null;
                case "ZDE":
                    return traded ? (double) (price - prevClose) : null;
                case "CJE":
                    // amount goes through QuoteFormatter.decodeShiftedLong before comparing, and
                    // text formats the same decoded value.
                    return (double) QuoteFormatter.decodeShiftedLong(amount);
                case "ZG":
                    return (double) high;
                case "ZD":
                    return (double) low;
                case "ZHENFU":
                    // high 1100, low 1000, prevClose 1000 gives 0.1; only prevClose has to be
                    // nonzero.
                    return prevClose != 0 ? (high - low) / (double) prevClose : null;
                case "ZS":
                    return (double) prevClose;
                default:
                    return null;
            }
        }

        String text(String column) {
            // The same null test that orders the sort decides the placeholder, so a column without
            // a case in value, such as CJL or HS, both shows "--" and sorts after every row that
            // has a value.
            if (value(column) == null) {
                return "--";
            }
            switch (column) {
                case "ZF":
                    return QuoteFormatter.formatPercentChange(price, prevClose);
                case "ZDE":
                    return QuoteFormatter.formatDiff(price, prevClose, decl);
                case "CJE":
                    return QuoteFormatter.formatLargeAmount(QuoteFormatter.decodeShiftedLong(amount));
                case "ZG":
                    return QuoteFormatter.formatPlainNumber(high, decl);
                case "ZD":
                    return QuoteFormatter.formatPlainNumber(low, decl);
                case "ZHENFU":
                    // Passing prevClose + high - low as the price makes the formatted change equal
                    // (high - low) / prevClose, and the leading plus sign is then removed.
                    return QuoteFormatter.formatPercentChange(prevClose + high - low, prevClose).replace("+", "");
                case "ZS":
                    return QuoteFormatter.formatPlainNumber(prevClose, decl);
                default:
                    // Only ZX reaches here, because every other column without a case has already
                    // returned "--" above.
                    return QuoteFormatter.formatPlainNumber(price, decl);
            }
        }
    }

    private final Context context;
    private final List<Row> rows = new ArrayList<Row>();
    /** 第二个值列显示的列。 */
    private String column = "ZF";

    public HomeViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * 换上自选股的行（自选股的顺序）并按 mode 排序；值相同或缺值的行保持原来的先后，缺值的排在后面。
     */
    public void setRows(List<Row> data, SortMode mode) {
        rows.clear();
        // The rows are copied into the adapter's own list, so sorting never reorders the caller's
        // list.
        rows.addAll(data);
        final String column = mode.column();
        final boolean ascending = mode.ascending();
        if (!column.isEmpty()) {
            Collections.sort(rows, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    Double x = a.value(column);
                    Double y = b.value(column);
                    if (x == null || y == null) {
                        // Nulls go last in either direction: a null a gives 1, a null b gives -1,
                        // and two nulls tie.
                        return x == null ? (y == null ? 0 : 1) : -1;
                    }
                    return ascending ? Double.compare(x, y) : Double.compare(y, x);
                }
            });
        }
        // With SORT_MODE_NONE the rows stay unsorted, but the value cell falls back to the change
        // percentage.
        this.column = column.isEmpty() ? "ZF" : column;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is refilled in full, so every field below must be set on each call, or a
        // previous row's text would show.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.selfstock_home_item, parent, false);
        }
        Row row = rows.get(position);
        // One colour, from price against prevClose, is used for both the price and the value cell,
        // whichever column is shown.
        int color = QuoteFormatter.diffColor(row.price, row.prevClose);
        ((TextView) view.findViewById(R.id.self_stock_name)).setText(row.name);
        ((TextView) view.findViewById(R.id.self_stock_code)).setText(row.code);
        TextView price = (TextView) view.findViewById(R.id.self_stock_price);
        price.setText(row.text("ZX"));
        price.setTextColor(color);
        TextView value = (TextView) view.findViewById(R.id.self_stock_value);
        value.setText(row.text(column));
        value.setTextColor(color);
        return view;
    }
}
