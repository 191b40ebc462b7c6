/*
 * Supplies a list of MenuItem entries to a list widget, drawing each as a black text row from the
 * menu_item layout with the item's label. A click on the row's text goes to the item's
 * MenuItemClickListener when it has one.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.m;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MenuItem> items;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 yield null rather than an exception.
        if ((position < items.size()) && (position >= 0)) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing view is inflated; a recycled one is reused and refilled below.
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        MenuItem item = items.get(position);
        TextView tv = (TextView) convertView.findViewById(R.id.menu_item);
        tv.setText(item.getLabel());
        tv.setTextColor(Color.BLACK);

        MenuItemClickListener listener = item.getListener();
        if (listener != null) {
            tv.setOnClickListener(listener);
        }

        return convertView;
    }
}
