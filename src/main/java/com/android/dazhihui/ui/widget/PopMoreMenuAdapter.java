/*
 * Feeds a list of menu groups, each shown as an optional title over a five-column grid of
 * sub-items, with a red dot on sub-items that have a pending red-point entry. setItems copies the
 * groups, cutting the first four sub-items from the first group while not expanded, then registers
 * with RedPointManager. Change id 10012 copies each sub-item's red-point style from
 * RedPointManager.redPointsMessage and redraws. Grid item views carry their group and sub-item
 * positions as tags, which the shared itemClickListener reads back to open the sub-item's URL. The
 * click also stores the clicked red point's value in shared preferences, removes it and calls
 * notifyChanged(10012), the id this adapter's listener reacts to.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.ui.model.stock.MarketSubMenuConfigVo;
import com.android.dazhihui.ui.model.stock.RedPointVo;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.adv.RedPointManager;
import com.android.dazhihui.ui.widget.adv.RedPointManager.RedPointChangeListener;
import com.android.dazhihui.ui.widget.avatar.AvatarLoader;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

public class PopMoreMenuAdapter extends BaseAdapter {

    private Context context;

    /**
     * Clearing and refilling this list in setItems keeps the same list object. Groups and sub-item
     * objects are shared with the caller's list, trimmed copies included, so refreshRedStyles
     * writes redStyle into those same objects.
     */
    private List<MarketSubMenuConfigVo.TopSubMenuItem> topMenuItems = new ArrayList<MarketSubMenuConfigVo.TopSubMenuItem>();


    /**
     * Holds only the grid adapter made for the most recently bound row; each getView replaces it.
     */
    private SubMenuGridAdapter subMenuAdapter;


    /**
     * Read only by setItems, so setExpanded must be called before setItems to change the trimming.
     */
    private boolean expanded = false;

    /**
     * Null until the first setItems; it also marks whether registration with RedPointManager has
     * happened.
     */
    private RedPointChangeListener redPointListener;

    public PopMoreMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return topMenuItems != null ? topMenuItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return topMenuItems != null ? topMenuItems.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;
        if (convertView == null) {
            holder = new RowHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_pop_more, null);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.rl_parent);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.dividerView = convertView.findViewById(R.id.bottom_divide);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        MarketSubMenuConfigVo.TopSubMenuItem item = topMenuItems.get(position);
        // An empty group name hides the whole title bar, so that group shows only its grid.
        if (TextUtils.isEmpty(item.fname)) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.fname);
        }

        // 日夜间主题适配
        if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
            holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray55));
        } else {
            holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.theme_black_header_bg));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_black_highlight_text));
        }

        // Only the last row shows the bottom divider; because rows are recycled, the else branch
        // must hide it again.
        if (position == topMenuItems.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // A new grid adapter is made on every bind. The row position stored on the grid under
        // tag_first is what SubMenuGridAdapter.getView reads back through its parent argument.
        subMenuAdapter = new SubMenuGridAdapter(item.subnames);
        holder.gridView.setAdapter(subMenuAdapter);
        holder.gridView.setNumColumns(5);
        holder.gridView.setTag(R.id.tag_first, position);

        subMenuAdapter.notifyDataSetChanged();
        return convertView;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // tag_first holds the group index and tag_second the sub-item index; for example, tags
            // 1 and 3 pick the fourth sub-item of the second group. The size checks keep a click
            // from indexing past lists that have shrunk since the view was bound.
            int repPosition = (int) v.getTag(R.id.tag_first);
            int eachPosition = (int) v.getTag(R.id.tag_second);
            if (null != topMenuItems && topMenuItems.size() > repPosition
                    && topMenuItems.get(repPosition).subnames.size() > eachPosition) {

                LeftMenuConfigVo.LeftMenuItem subItem = topMenuItems.get(repPosition).subnames.get(eachPosition);
                StockNavigator.openUrl(subItem.callurl, context, subItem.countid + "", null);

                // 处理小红点的点击
                String id = String.valueOf(subItem.countid);
                // Only sub-items with a map entry touch preferences or notify; a key mapped to
                // null is still removed and notified, but nothing is stored.
                if (RedPointManager.redPointsMessage.containsKey(id)) {
                    RedPointVo redPoint = RedPointManager.redPointsMessage.get(id);
                    if (redPoint != null) {
                        //缓存该条小红点信息的记录
                        SharedPrefsHelper.getInstance().putString2("DzhPublicRedPoint", id, redPoint.getVs());
                    }

                    // 把点击过的小红点删除
                    RedPointManager.redPointsMessage.remove(id);
                    // 点击过的通知修改
                    RedPointManager.getInstance().notifyChanged(10012);
                }

            }
        }
    };

    private void initRedPointListener() {
        redPointListener = new RedPointChangeListener() {
            @Override
            public void onChanged(int redId) {

                // Only change id 10012 triggers a refresh; every other id is ignored.
                switch (redId) {
                    case 10012:

                        refreshRedStyles();
                        break;
                }

            }
        };
    }

    /**
     * Every sub-item's redStyle is overwritten with the map's style when its countid key maps to a
     * non-null entry, and with null otherwise, so dots for removed entries vanish on the next
     * bind. An empty group list skips the redraw as well.
     */
    private void refreshRedStyles() {
        if (topMenuItems.size() > 0) {
            for (MarketSubMenuConfigVo.TopSubMenuItem topSubMenuItem : topMenuItems) {
                {

                    if (null == topSubMenuItem || topSubMenuItem.subnames == null || topSubMenuItem.subnames.size() <= 0) {
                        // 若为空
                        continue;
                    }

                    for (LeftMenuConfigVo.LeftMenuItem item : topSubMenuItem.subnames) {

                        if (RedPointManager.redPointsMessage.containsKey(item.countid + "")) {
                            // 包含
                            RedPointVo vo = RedPointManager.redPointsMessage.get(item.countid + "");
                            if (vo != null) {
                                // 不为空
                                item.redStyle = vo.getStyle();
                            } else {
                                // 为空
                                item.redStyle = null;
                            }
                        } else {
                            // 不包含
                            item.redStyle = null;
                        }
                    }
                }
            }

            // Redrawing rebinds each row, which builds new grid adapters that read the updated
            // redStyle values.
            notifyDataSetChanged();
        }
    }

    private class RowHolder {
        private LinearLayout parentLayout;
        private LinearLayout titleLayout;
        private TextView titleView;
        private NoScrollGridView gridView;
        private View dividerView;
    }

    public void setItems(List<MarketSubMenuConfigVo.TopSubMenuItem> items) {
        // A null list leaves the current groups unchanged, but the red-point registration below
        // still runs.
        if (items != null) {
            topMenuItems.clear();

            for (int i = 0; i < items.size(); i++) {
                MarketSubMenuConfigVo.TopSubMenuItem item = items.get(i);
                // Example: when not expanded and the first group has 7 sub-items, a new group with
                // the same id and fname holding sub-items 4 to 6 replaces it; with 4 or fewer, the
                // group is kept whole. The first group's subnames must be non-null whenever not
                // expanded, because its size is read; later groups are always added unchanged.
                if (!expanded && i == 0 && item.subnames.size() > 4) {
                    List<LeftMenuConfigVo.LeftMenuItem> menuItems = item.subnames;

                    MarketSubMenuConfigVo.TopSubMenuItem subItem = new MarketSubMenuConfigVo.TopSubMenuItem();
                    List<LeftMenuConfigVo.LeftMenuItem> subList = new ArrayList<>();
                    subList.addAll(menuItems.subList(4, menuItems.size()));
                    subItem.subnames = subList;
                    subItem.id = item.id;
                    subItem.fname = item.fname;
                    topMenuItems.add(subItem);
                } else {
                    topMenuItems.add(item);
                }
            }

            notifyDataSetChanged();
        }

        // The listener is built and added to RedPointManager on the first call only. The
        // immediate onChanged(10012) applies the current red
        // points without waiting for a change.
        registerRedPointCallback();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    private class SubMenuGridAdapter extends BaseAdapter {

        private List<LeftMenuConfigVo.LeftMenuItem> menuItems;

        public SubMenuGridAdapter(List<LeftMenuConfigVo.LeftMenuItem> menuItems) {
            this.menuItems = menuItems;
        }

        @Override
        public int getCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through GridItemHolder in the usual way; the holder field is only
         * meaningful within a single call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_pop_item_grid_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.itemLayout = (View) convertView.findViewById(R.id.item_ll);
                holder.redDot = convertView.findViewById(R.id.message_red);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // A null sub-item is returned without binding, tags or a click handler being set for
            // it.
            if (menuItems.get(position) == null) {
                return convertView;
            }

            if (!TextUtils.isEmpty(menuItems.get(position).menuname)) {
                holder.nameView.setText(menuItems.get(position).menuname);
            }

            // 显示图标
            AvatarLoader.getInstance().displayAvatar(menuItems.get(position).imagepath, holder.iconView, R.drawable.icon);

            // 日夜间主题适配
            if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.gray55));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_black_index_right_text));
            }

            // The parent grid carries the row position set by the outer getView. It is copied onto
            // each item view together with the item's own position, so the one shared click
            // listener can locate the sub-item.
            int repPosition = (int) parent.getTag(R.id.tag_first);
            holder.itemLayout.setTag(R.id.tag_first, repPosition);
            holder.itemLayout.setTag(R.id.tag_second, position);
            holder.itemLayout.setOnClickListener(itemClickListener);

            // A red dot shows for any non-empty redStyle other than "0"; null, empty and "0" all
            // hide it.
            if (TextUtils.isEmpty(menuItems.get(position).redStyle)
                    || menuItems.get(position).redStyle.equals("0")) {
                holder.redDot.setVisibility(View.GONE);
            } else {
                holder.redDot.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        GridItemHolder holder = null;
    }

    class GridItemHolder {
        public TextView nameView;
        public ImageView iconView;
        public View itemLayout;
        public View redDot;
    }

    private void registerRedPointCallback() {
        if (redPointListener == null) {
            initRedPointListener();
            RedPointManager.getInstance().addChangeListener(redPointListener);
        }
        redPointListener.onChanged(10012);
    }
}
