/*
 * Shows a fixed array of menu names, one per row, reusing recycled rows and setting only the text
 * on each bind.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 菜单列表：每行一个菜单名，右边带箭头。
 */
public class ChildItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] items;

    public ChildItemAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        // A null array becomes an empty one, so getCount returns 0 and the list shows no rows
        // instead of failing.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is given. The text is still set on every bind,
        // so a reused row never shows an old name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.child_tv)).setText(items[position]);
        return convertView;
    }
}
