/*
 * Builds the rows of one menu group in code rather than from a layout: a name that takes the free
 * width, followed by a red "新" label. Callers set the names and a parallel array of View
 * visibility values; each row's label takes the value at its index, and a row past the end of the
 * states array gets INVISIBLE. Both arrays start empty, so the list stays empty until setItems is
 * called. The setters do not notify the list themselves.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;

/**
 * One group of a trade menu page: each item's name, and a "新" mark shown where the item's state
 * (a View visibility) says.
 */
public class MenuItemAdapter extends BaseAdapter {
    private final Fragment fragment;
    private String[] items = new String[0];
    private int[] states = new int[0];

    public MenuItemAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(String[] items) {
        // The array is kept as given; getCount reads its length, so it must not be null.
        this.items = items;
    }

    public void setStates(int[] states) {
        // States match items by index; a shorter array is allowed, and getView covers the rows it
        // misses.
        this.states = states;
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
        // Recycled rows are the LinearLayouts built below, so the cast holds for views this
        // adapter made.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) fragment.getResources().getDimension(R.dimen.dip10);
            row.setPadding(0, pad, pad, pad);
            TextView name = new TextView(parent.getContext());
            name.setTextColor(fragment.getResources().getColor(R.color.black));
            name.setTextSize(16);
            // Width 0 with weight 1 lets the name fill whatever the mark leaves, which pushes the
            // mark to the row's right end.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView mark = new TextView(parent.getContext());
            mark.setText("新");
            mark.setTextColor(0xFFFFFFFF);
            mark.setBackgroundColor(0xFFFF0000);
            // The mark's side padding is half the row padding; e.g. if dip10 resolves to 30px, the
            // row gets 30px top, right and bottom and the mark 15px on each side.
            mark.setPadding(pad / 2, 0, pad / 2, 0);
            row.addView(mark);
        }
        ((TextView) row.getChildAt(0)).setText(items[position]);
        // Example: with states {VISIBLE, GONE}, row 0 shows the mark, row 1 drops it and its
        // space, and row 2 keeps the space but shows nothing.
        row.getChildAt(1).setVisibility(position < states.length ? states[position] : View.INVISIBLE);
        return row;
    }
}
