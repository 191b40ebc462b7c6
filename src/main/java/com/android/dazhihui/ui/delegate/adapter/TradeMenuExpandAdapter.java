/*
 * Feeds an ExpandableListView from a list of MenuGroup, each holding MenuChild entries, with plain
 * TextViews built in code: grey bars for groups and indented white rows for entries. An entry is
 * drawn blue when its id equals the static lastChildId or when the TradeMenuListener reports it
 * selected, and dark grey otherwise. Because lastChildId is static, every instance shares it:
 * setLastChildId highlights a matching id in any menu until reset clears it.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.MenuChild;
import com.android.dazhihui.ui.delegate.model.MenuGroup;

import java.util.List;

/**
 * The groups and entries of an expandable trade menu (the stock options menu); an entry the
 * listener calls selected is highlighted.
 */
public class TradeMenuExpandAdapter extends BaseExpandableListAdapter {
    /** The entry last tapped, over all menus; -1 for none. */
    private static int lastChildId = -1;
    private final Context context;
    private final TradeMenuListener listener;
    private final List<MenuGroup> groups;

    public TradeMenuExpandAdapter(Context context, TradeMenuListener listener, List<MenuGroup> groups) {
        this.context = context;
        this.listener = listener;
        this.groups = groups;
    }

    /** Forgets the entry last tapped. */
    public static void reset() {
        lastChildId = -1;
    }

    public static void setLastChildId(int id) {
        lastChildId = id;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come straight from the model's list, so a group with no entries expands to
        // nothing.
        return groups.get(groupPosition).children.size();
    }

    @Override
    public MenuGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public MenuChild getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and entry ids come from the model; with hasStableIds true, the list relies on them
        // to track items across data changes, so each id must be unique and fixed per item.
        return groups.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private TextView row(View convertView, int leftPadding) {
        // A recycled TextView is reused and any other view is replaced by a new one. Padding and
        // size are set on every call because group and entry rows share this path and may recycle
        // each other's views.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is given in dp and converted to pixels; e.g. at density 2, a group row (12) gets
        // 24px left, top and bottom, and an entry row (28) gets 56px left.
        view.setPadding((int) (leftPadding * density), (int) (12 * density), 0, (int) (12 * density));
        view.setTextSize(16);
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 12);
        view.setText(getGroup(groupPosition).name);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFE8E8E8);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MenuChild child = getChild(groupPosition, childPosition);
        TextView view = row(convertView, 28);
        view.setText(child.name);
        // Either source can mark an entry, so two entries can show selected at once: the one last
        // tapped and whichever the listener reports.
        boolean selected = child.id == lastChildId || listener.isSelected(child.id);
        view.setTextColor(selected ? 0xFF3B7BD5 : Color.DKGRAY);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every entry is clickable, which lets the list's child-click handling run for each one.
        return true;
    }
}
