/*
 * Shows capital fields as label and value rows in a table, with a transfer image beside it whose
 * clicks report its id to an optional listener. setMode must come first: it looks up the label and
 * field lists for the chosen link, builds one row per field and resets every value to "--".
 * setData then fills each value from one row of a reply packet. Before any setMode the lists are
 * empty, so setData and reset change nothing.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;

/**
 * 港股通资金：按通道（0 沪港通 12666，1 深港通 12994）的资金栏目显示一行资金，旁边是银证转账按钮。
 */
public class GgtCapitalView extends LinearLayout implements View.OnClickListener {

    public interface CapitalViewClickListener {
        void onCapitalViewClick(int id);
    }

    private final TableLayout table;
    private String[] labels = new String[0];
    private String[] fields = new String[0];
    private TextView[] valueViews = new TextView[0];
    private CapitalViewClickListener listener;

    public GgtCapitalView(Context context) {
        this(context, null);
    }

    public GgtCapitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        table = new TableLayout(context);
        addView(table, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView transfer = new ImageView(context);
        // The image carries R.id.imgYzzz so the listener can recognize it by the id passed to
        // onCapitalViewClick.
        transfer.setId(R.id.imgYzzz);
        transfer.setImageResource(R.drawable.yzzz_bg);
        transfer.setOnClickListener(this);
        addView(transfer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCapitalViewClickListener(CapitalViewClickListener listener) {
        this.listener = listener;
    }

    /** 1 深港通, other values 沪港通: picks the capital columns of that link's reply. */
    public void setMode(int mode) {
        // Entry 0 of the looked-up lists holds the labels and entry 1 the field codes, read in
        // step, so labels must be at least as long as fields.
        String[][] columns = StockRequestFields.lookupCodeLists(mode == 1 ? "12995" : "12667");
        labels = columns[0];
        fields = columns[1];
        table.removeAllViews();
        valueViews = new TextView[fields.length];
        for (int i = 0; i < fields.length; i++) {
            TableRow row = new TableRow(getContext());
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setPadding(10, 5, 10, 5);
            valueViews[i] = new TextView(getContext());
            valueViews[i].setPadding(10, 5, 10, 5);
            row.addView(label);
            row.addView(valueViews[i]);
            table.addView(row);
        }
        reset();
    }

    /** Shows row {@code index} of the capital reply. */
    public void setData(TradePacket data, int index) {
        for (int i = 0; i < fields.length; i++) {
            // Each field code is both the key into the packet row and the format selector; a null
            // or blank formatted value shows as "--".
            String value = TradeUtils.formatValue(fields[i], data.getString(index, fields[i]));
            valueViews[i].setText(value == null || value.trim().length() == 0 ? "--" : value);
        }
    }

    public void reset() {
        for (TextView view : valueViews) {
            view.setText("--");
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCapitalViewClick(v.getId());
        }
    }
}
