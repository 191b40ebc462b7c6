/*
 * Grid adapter that shows one checkbox per AttrValue, labelled with its value and checked from its
 * selected flag. It keeps its own list, refilled by setValues, which then triggers a redraw. The
 * AttrValue objects themselves are shared with the caller, so flag changes made elsewhere appear
 * after the next setValues or notify.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fundnew.n.AttrValue;

import java.util.ArrayList;
import java.util.List;

public class AttrValueAdapter  extends BaseAdapter {

    private Context context;
    private List<AttrValue> values = new ArrayList<>();

    public AttrValueAdapter(Context context) {
        this.context = context;
    }

    public void setValues(List<AttrValue> values){
        // A null or empty list is ignored and the old options stay shown, so setValues cannot
        // clear the grid.
        if ((values == null)||(values.size() == 0)){
            return;
        }
        // Clearing before addAll replaces the options rather than appending, so repeated refreshes
        // do not duplicate them.
        this.values.clear();
        this.values.addAll(values);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  values == null ? 0 : values.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckHolder holder = null;
        if (convertView == null) {
            holder = new CheckHolder();
            convertView = View.inflate(context, R.layout.item_goods_attrs,null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.attr_name);
            convertView.setTag(holder);
        } else {
            holder = (CheckHolder) convertView.getTag();
        }
        holder.checkBox.setText(values.get(position).getValue());
        holder.checkBox.setChecked(values.get(position).isSelected());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class CheckHolder {
        public CheckBox checkBox;
    }
}
