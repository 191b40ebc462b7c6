/*
 * Renders each AttrGroup as a row with its name and a grid of checkbox options, and keeps the
 * options' selected flags consistent when one is tapped. Each getView builds a new
 * AttrValueAdapter for the row's grid and a click listener bound to that row's group, so selection
 * state lives in the shared AttrValue objects, not in the views. After a tap the listener applies
 * the '不限' exclusivity rule and refreshes the grid by handing the list back to its adapter.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fundnew.n.AttrGroup;
import com.android.dazhihui.ui.delegate.screen.fundnew.n.AttrValue;

import java.util.Iterator;
import java.util.List;

public class AttrGroupAdapter  extends BaseAdapter {

    private Context context;
    private List<AttrGroup> groups;

    public AttrGroupAdapter(Context context, List<AttrGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // When groups is null the list is simply empty.
        return  groups == null ? 0 : groups.size();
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
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_goods_attr_list,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.attr_list_name);
            holder.gridView = (GridView) convertView.findViewById(R.id.attr_list_grid);
            // A transparent selector (color 0) hides the grid's default pressed highlight.
            ColorDrawable cd = new ColorDrawable(0x0000000);
            holder.gridView.setSelector(cd);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.nameView.setText(groups.get(position).getName());
        // A fresh adapter on each bind keeps a recycled row from showing the previous group's
        // options.
        AttrValueAdapter valueAdapter = new AttrValueAdapter(context);
        holder.gridView.setAdapter(valueAdapter);
        valueAdapter.setValues(groups.get(position).getValues());
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                AttrValue v = groups.get(position).getValues().get(position1);
                boolean isSelected = !groups.get(position).getValues().get(position1).isSelected();
                v.setSelected(isSelected);
                // Tapping any ordinary option clears the first '不限' option in the group, e.g. [不限
                // on, A off] followed by a tap on A gives [不限 off, A on].
                if (!v.getValue().equals("不限")) {
                    Iterator<AttrValue> iterator1 =  groups.get(position).getValues().iterator();
                    while (iterator1.hasNext()) {
                        AttrValue v1 = iterator1.next();
                        if (v1.getValue().equals("不限")) {
                            v1.setSelected(false);
                            break;
                        }
                    }
                }else{
                    // Turning '不限' on clears every other option; turning it off leaves the rest as
                    // they are.
                    if (isSelected){
                        for (int i = 0; i < groups.get(position).getValues().size(); i++) {
                            if (i!=position1){
                                groups.get(position).getValues().get(i).setSelected(false);
                            }
                        }
                    }
                }
                // The grid adapter copies references to the same AttrValue objects, so passing the
                // list again just redraws the checkboxes from the updated flags.
                valueAdapter.setValues(groups.get(position).getValues());
            }
        });
        return convertView;
    }

    static class GroupViewHolder {
        public TextView nameView;
        public GridView gridView;
    }
}
