/*
 * Base adapter for one group of market rows. It holds the row list, the context, the click
 * listener and the group's index, and subclasses draw each row. data is never null: a null list
 * passed to the constructor or to setData becomes an empty list, so getCount returns 0 rather than
 * failing.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表一组（如涨幅榜）的行适配器：持有本组的行与点击回调，子类画每一行。
 */
public abstract class MarketListAdapter extends BaseAdapter {
    protected Context context;
    protected List<MarketStockVo> data;
    protected MarketAdapterItmeOnClickListener listener;
    /** 本组在列表页里的序号，点击时回传。 */
    protected int tabPosition;

    public MarketListAdapter(List<MarketStockVo> data, int tabPosition, Context context,
            MarketAdapterItmeOnClickListener listener) {
        this.data = data == null ? new ArrayList<MarketStockVo>() : data;
        this.tabPosition = tabPosition;
        this.context = context;
        this.listener = listener;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    /**
     * Keeps the given list reference itself, then tells the attached view to redraw.
     */
    public void setData(List<MarketStockVo> data) {
        this.data = data == null ? new ArrayList<MarketStockVo>() : data;
        notifyDataSetChanged();
    }

    public List<MarketStockVo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MarketStockVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't follow an item when the list is replaced.
        return position;
    }
}
