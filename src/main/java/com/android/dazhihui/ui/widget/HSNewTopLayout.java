/*
 * Builds the top menu block of a market screen: a grid of at most five shortcut cells built from
 * menu config items, above a background layout and a divider. setMenuData fills a list that the
 * inner adapter shares. When more than five items arrive, the fifth cell becomes an
 * expand/collapse toggle; clicking it flips expandState and reports the new state through
 * OnClickMoreListener. Clicking any other cell opens that item's URL. setType and setTheme adjust
 * the toggle label, the divider and the colors, and callers can reach the grid and the background
 * directly.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo.LeftMenuItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.avatar.AvatarLoader;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

public class HSNewTopLayout extends LinearLayout {
    private Context context;
    private LinearLayout menuContainer;
    private GridView menuGrid;
    private MenuAdapter adapter;
    /**
     * initViews hands this same list instance to MenuAdapter, so after clearing and refilling it
     * here, notifyDataSetChanged makes the grid show the new items.
     */
    private List<LeftMenuItem> menuItems = new ArrayList<LeftMenuItem>();
    private boolean hasMoreButton = false;//是否有更多按钮（如果是，则只取出前5个，第5个为“更多”按钮）

    private OnClickMoreListener clickMoreListener;//点击“更多”的回调
    /**
     * The adapter reads this flag to choose the toggle's icon and label. Grid clicks and
     * setExpandState flip it.
     */
    private boolean expandState = false;//“更多”展开状态

    private LookFace theme = AppConfig.getInstance().getLookFace();

    private View divideLine;
    private LinearLayout rlBg;

    private int type;//栏目类型：1、5时“更多”按钮显示为“决策”，5时隐藏分隔线
    public HSNewTopLayout(Context context) {
        this(context, null);
    }

    public LinearLayout getRlBg() {return rlBg;}

    public GridView getTopMenuLayout(){
        return menuGrid;
    }

    public void setClickMoreInter(OnClickMoreListener clickMoreInter)
    {
        this.clickMoreListener = clickMoreInter;
    }

    /**
     * Use this to sync the toggle when the host expands or collapses from somewhere else. The
     * notify call redraws the cell with the matching icon and label.
     */
    public void setExpandState(boolean expandState)
    {
        this.expandState = expandState;
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: with 8 items, only the first 5 are kept, and the fifth (position 4) is drawn as the
     * toggle instead of its own icon and name. With 3 items, all are shown as they are. A null or
     * empty list hides the whole menu container.
     */
    public void setMenuData(List<LeftMenuItem> menus)
    {
        if (menus!=null&&menus.size()>0)
        {
            menuContainer.setVisibility(View.VISIBLE);
            if (menus.size()>5)
            {
                hasMoreButton = true;
                menus = menus.subList(0,5);
            }
            menuItems.clear();
            menuItems.addAll(menus);
            adapter.notifyDataSetChanged();
        }
        else
        {
            menuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the type that the adapter and the click handler read. No redraw happens here, so a
     * new type shows in the toggle label at the next adapter refresh.
     */
    public void setType(int type)
    {
        this.type = type;
        if (type==5)//隐藏分隔线
        {
            divideLine.setVisibility(View.GONE);
        }
    }

    public HSNewTopLayout(Context context,AttributeSet attrsSet){
        this(context,attrsSet,0);
    }

    public HSNewTopLayout(Context context,AttributeSet attrsSet,int defStyleAttr){
        super(context,attrsSet,defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_hs_new_top,this);
        menuContainer = (LinearLayout)v.findViewById(R.id.layout_top_menu);
        rlBg = (LinearLayout)v.findViewById(R.id.ll_bg);
        divideLine = (View)v.findViewById(R.id.divide_line);
        menuGrid = (GridView)v.findViewById(R.id.menu_gridview);
        adapter = new MenuAdapter(menuItems);
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 4 is the toggle only when more than five items were supplied; otherwise
                // it is an ordinary menu item.
                if (hasMoreButton && position==4)//展开点击
                {
                    int funcId = type;
                    // Only the flag and the listener change here. The cell's icon and label update
                    // later, when something notifies the adapter, such as setExpandState.
                    if (expandState)//已展开，点击后收起
                    {
                        expandState = false;
                        if (clickMoreListener!=null)
                            clickMoreListener.onExpandStateChanged(false);
                    }
                    else//未展开，点击后展开
                    {
                        expandState = true;
                        if (clickMoreListener!=null)
                            clickMoreListener.onExpandStateChanged(true);
                    }
                }
                else//点击正常菜单
                {
                    if (menuItems!=null&&menuItems.size()>position)
                    {
                        LeftMenuItem item = menuItems.get(position);
                        StockNavigator.openUrl(item.callurl,context,String.valueOf(item.countid),null);
                    }
                }

            }
        });

    }

    /**
     * The white theme gets a white background and its own divider color; every other theme uses
     * the black header colors. The adapter also receives the theme and redraws its cells.
     */
    public void setTheme(LookFace theme){
        this.theme = theme;
        adapter.setTheme(theme);
        if (this.theme==LookFace.WHITE)
        {
            divideLine.setBackgroundColor(context.getResources().getColor(R.color.theme_white_hs_top_divider));
            rlBg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            divideLine.setBackgroundColor(context.getResources().getColor(R.color.theme_black_selfstock_divider));
            rlBg.setBackgroundColor(context.getResources().getColor(R.color.theme_black_header_bg));
        }
    }

    /**
     * Binds menuItems to grid cells and reuses inflated cells through a tagged holder. It reads
     * the outer hasMoreButton, expandState and type to render the toggle cell. Its own theme
     * starts as BLACK until setTheme passes one down.
     */
    class MenuAdapter extends BaseAdapter
    {
        private LookFace theme = LookFace.BLACK;
        private List<LeftMenuItem> menuItems;
        public MenuAdapter(List<LeftMenuConfigVo.LeftMenuItem> menuItems)
        {
            this.menuItems = menuItems;
        }

        public void setTheme(LookFace theme)
        {
            this.theme = theme;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menuItems==null?0:menuItems.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated without being attached and gets its holder as a tag. A
            // recycled cell reuses the stored holder, so view lookups run once per cell.
            if (convertView==null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_new_maket_grid_item,parent,false);
                holder = new ViewHolder();
                RelativeLayout rootView = (RelativeLayout)convertView.findViewById(R.id.rootView);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv);
                holder.title = (TextView)convertView.findViewById(R.id.tv);
                holder.redPoint = (View)convertView.findViewById(R.id.message_red);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            LeftMenuItem item = menuItems.get(position);

            // Toggle cell: when collapsed, it shows the expand icon, labeled 决策 for type 1 or 5
            // and 更多 otherwise. When expanded, it shows the collapse icon labeled 收起. Each icon
            // has a white and a black variant.
            if (hasMoreButton&&position==4)//最后一个特殊处理（“展开”或“收起”）
            {
                if (!expandState)//展开
                {
                    if (theme==LookFace.WHITE)
                        holder.icon.setImageResource(R.drawable.icon_hs_new_expand);
                    else
                        holder.icon.setImageResource(R.drawable.icon_hs_new_expand_black);

                    if (type==1||type==5)
                        holder.title.setText("决策");
                    else
                        holder.title.setText("更多");
                }
                else//收起
                {
                    if (theme==LookFace.WHITE)
                        holder.icon.setImageResource(R.drawable.icon_hs_new_collapse);
                    else
                        holder.icon.setImageResource(R.drawable.icon_hs_new_collapse_black);
                    holder.title.setText("收起");
                }
                if (shouldShowRedPoint(type))//红点
                {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.redPoint.setVisibility(View.GONE);
                }

            }
            else
            {
                // An ordinary cell loads the item's image path into its icon, passing
                // R.drawable.icon as the default image.
                AvatarLoader.getInstance().displayAvatar(item.imagepath, holder.icon, R.drawable.icon);
                holder.title.setText(item.menuname);
            }

            // The text color and the red-dot drawable are reapplied on every bind, so recycled
            // cells follow the current theme.
            if (theme== LookFace.WHITE)
            {
                holder.title.setTextColor(context.getResources().getColor(R.color.gray55));
                holder.redPoint.setBackground(getResources().getDrawable(R.drawable.top_menu_red_point));
            }
            else
            {
                holder.title.setTextColor(context.getResources().getColor(R.color.theme_black_index_right_text));
                holder.redPoint.setBackground(getResources().getDrawable(R.drawable.top_menu_red_point_black));
            }

            return convertView;
        }

        /**
         * Returns the local flag, which stays false, so the toggle's red dot is set to GONE for
         * every type.
         */
        private boolean shouldShowRedPoint(int type)
        {
            boolean isUpdated = false;

            return isUpdated;
        }

        class ViewHolder
        {
            ImageView icon;
            TextView title;
            View redPoint;
        }
    }

    /**
     * Called right after a toggle click with the new state: true when expanding, false when
     * collapsing.
     */
    public interface OnClickMoreListener
    {
        void onExpandStateChanged(boolean showHide);
    }
}
