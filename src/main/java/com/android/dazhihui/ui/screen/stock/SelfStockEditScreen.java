/*
 * Lists the user's self-selected stocks, one row each, and each row has a delete control. A delete
 * removes the stock's code through SelfSelectedStockManager and then rebuilds the local list from
 * the manager. init inflates the layout, sets up the header and creates the adapter before it
 * calls reload, because reload notifies that adapter. The adapter reads only the stocks field, and
 * reload is the only code that changes that field.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑自选股（自选股页排序条的“编辑”）：列出自选股，每行可删除；删除即存库并发出自选股变化的广播。
 */
public class SelfStockEditScreen extends BaseActivity implements DzhHeader.ChildClickListener {
    /**
     * Local snapshot of the manager's list. The adapter never reads the manager directly, so the
     * rows change only when reload runs.
     */
    private final List<SelfStock> stocks = new ArrayList<SelfStock>();
    private StockAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.selfstock_edit_layout);
        ((DzhHeader) findViewById(R.id.selfstock_edit_header)).setup(this, this);
        adapter = new StockAdapter();
        ((ListView) findViewById(R.id.selfstock_edit_list)).setAdapter(adapter);
        reload();
    }

    /**
     * Clears and refills the snapshot, then notifies the adapter. It runs after every delete so
     * that row positions follow the manager's current order again.
     */
    private void reload() {
        stocks.clear();
        stocks.addAll(SelfSelectedStockManager.getInstance().getSelfStockVec());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "编辑自选";
        // A header click tagged 0 closes the screen. The listener returns true for any tag, so
        // every header click counts as handled.
        config.listener = view -> {
            if (((Integer) view.getTag()).intValue() == 0) {
                finish();
            }
            return true;
        };
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    private class StockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(SelfStockEditScreen.this).inflate(R.layout.selfstock_edit_item, parent, false);
            }
            // The stock is captured per bind, so the delete acts on this row's code and not on a
            // position that may have shifted since.
            final SelfStock stock = stocks.get(position);
            ((TextView) view.findViewById(R.id.self_stock_name)).setText(stock.getName());
            ((TextView) view.findViewById(R.id.self_stock_code)).setText(stock.getCode());
            // A new listener is set on every bind. It replaces the one left by the row this
            // recycled view showed before.
            view.findViewById(R.id.self_stock_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelfSelectedStockManager.getInstance().removeSelfStock(stock.getCode());
                    reload();
                }
            });
            return view;
        }
    }
}
