/*
 * Supplies rows for a list of menu entries, with the count taken from names and each row built in
 * code as a horizontal LinearLayout holding an icon and then a text label. Rows are recycled
 * through convertView. Later binds rely on the child order set when a row is first built: the
 * image at index 0 and the text at index 1.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分时页标题弹出菜单（买入、卖出等）：每项一个图标和一行文字。itemIds 为各项的 id，null 时以位置为 id。
 */
public class MinuteTitleGridAdpter extends BaseAdapter {
    private final Context context;
    private final int[] itemIds;
    private final int[] icons;
    private final String[] names;

    public MinuteTitleGridAdpter(Context context, int[] itemIds, int[] icons, String[] names) {
        this.context = context;
        this.itemIds = itemIds;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // When itemIds is null or shorter than names, the position itself is the id: with itemIds
        // {7, 9} and three names, the third row's id is 2.
        return itemIds != null && position < itemIds.length ? itemIds[position] : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            // Ten density-independent pixels in pixels; on a screen density of 3.0 this gives 30.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            item.addView(new ImageView(context));
            TextView text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            item.addView(text);
        }
        ImageView icon = (ImageView) item.getChildAt(0);
        // When icons has no entry for this position, the icon is hidden rather than keeping the
        // image a recycled row showed before.
        if (icons != null && position < icons.length) {
            icon.setImageResource(icons[position]);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) item.getChildAt(1)).setText(names[position]);
        return item;
    }
}
