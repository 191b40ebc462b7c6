/*
 * Turns a list of MarketVo items into popup rows that show each item's name. Each row is inflated
 * from ui_popup_list_item and reused through a ViewHolder kept as the view's tag.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;

public class MarketListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MarketVo> items;

    public MarketListAdapter(Context context, List<MarketVo> items) {
        this.inflater = LayoutInflater.from(context);
        // Keeps the given list itself: count and rows read it on each call, so changes show once
        // the adapter is told its data changed.
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public MarketVo getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; the holder saves
        // repeating the title lookup.
        if (view == null) {
            view = inflater.inflate(R.layout.ui_popup_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The color is set on every bind, not only on inflate, so a recycled row takes the current
        // theme's color: black on WHITE, white otherwise.
        if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
            holder.titleView.setTextColor(Color.BLACK);
        } else {
            holder.titleView.setTextColor(Color.WHITE);
        }
        MarketVo item = this.items.get(i);
        holder.titleView.setText(item.getName());
        return view;
    }

    static class ViewHolder {
        TextView titleView;
    }
}
