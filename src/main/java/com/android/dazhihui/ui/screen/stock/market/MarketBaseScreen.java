/*
 * Base fragment for market pages. When tabStr is set, it builds an ExpandableListView with a menu
 * header, a count footer and one group per name. GroupAdapter maps display positions to data keys
 * with dataKey, then gets a cached MarketListAdapter for each key and binds it to that key's rows
 * in stockListMap. groupOfKey maps a key back to a position when itemClickListener reports a
 * click. Subclasses fill stockListMap by posting to uiHandler or by writing it directly, and
 * override the empty hooks they need.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketAdapterItmeOnClickListener;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情列表页的基类：fragmentType 标明是哪一类行情页；嵌在另一个行情页里时 embedded 为 true，
 * 并共用外层页给的 sharedData。
 * <p>
 * 分组排行页（如沪深综合）用 tabStr 给出各组（涨幅榜、跌幅榜……），hasIndexTab 时最前面另有一组指数
 * （tab_key_strings 为显示的组名）。每组的行由子类的 createListAdapter 画出，数据按组号放在 stockListMap
 * （指数组的组号为 tabStr.length），子类收到应答后经 uiHandler 以组号为 what、行表为 obj 交来。
 */
public class MarketBaseScreen extends ScreenFragment {
    protected int fragmentType;
    protected boolean embedded;
    protected Bundle sharedData;

    protected boolean hasIndexTab;
    protected boolean[] fristData;
    protected String[] title;
    protected byte tabNumber;
    protected String[] tabStr;
    protected String[] tab_key_strings;
    protected String[] index_key_strings;
    protected Object headerData;
    /** 各组（tabStr 的序号）标题上有没有“更多”；为 null 时都有。 */
    protected boolean[] groupHasMore;
    /** 每组的行数。 */
    protected int pageSize = 10;
    protected final Map<Integer, ArrayList<MarketStockVo>> stockListMap = new HashMap<>();
    protected BaseExpandableListAdapter listAdapter;
    protected ExpandableListView listView;
    protected View countLayout;
    protected View menuLayout;
    protected View menuDividerOne;
    protected View menuDividerTwo;
    protected View partOneView;
    protected View partTwoView;
    protected View partThreeView;
    protected View partOnlyOneView;
    protected TextView partOneText;
    protected TextView partTwoText;
    protected TextView partThreeText;
    protected TextView partOnlyOneText;
    protected ImageView partOneImage;
    protected ImageView partTwoImage;
    protected ImageView partThreeImage;
    protected ImageView partOnlyOneImage;
    protected NetworkManager.ConnectionListener connectionListener;
    protected boolean visibleToUser = true;
    /**
     * Adapters are created once per data key and then reused, and later calls only swap in new row
     * lists.
     */
    private final Map<Integer, MarketListAdapter> groupAdapters = new HashMap<>();

    /** 点了某组的第 index 行（tabPosition 为该组的数据组号）。 */
    protected final MarketAdapterItmeOnClickListener itemClickListener = new MarketAdapterItmeOnClickListener() {
        @Override
        public void gotoMinute(int tabPosition, int index) {
            // The listener reports a data key, so it is converted back to a display position
            // before onChildItemClick.
            onChildItemClick(groupOfKey(tabPosition), tabPosition, index);
        }
    };

    /** 行的点击：打开这组的分时图，可在组里的各股间翻看。 */
    public void onChildItemClick(int groupPos, int marketTabIndex, int childPos) {
        List<MarketStockVo> rows = stockListMap.get(marketTabIndex);
        // An unknown key, an out-of-range row or a detached fragment ends the click without
        // navigating.
        if (rows == null || childPos < 0 || childPos >= rows.size() || getActivity() == null) {
            return;
        }
        List<StockVo> stocks = new ArrayList<>();
        // The whole group is converted, not only the clicked row, so the chart opens at childPos
        // and can page through the rest of the group.
        for (MarketStockVo row : rows) {
            stocks.add(new StockVo(row.getStockName(), row.getStockCode(), row.getType(), row.isLoanable()));
        }
        StockNavigator.openStockChart(getActivity(), stocks, childPos, null);
    }

    /** what 为组号，obj 为该组的行表。 */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.obj instanceof List) {
                // Messages whose obj is not a List are ignored. The list is copied, so later
                // changes the sender makes to its own list do not alter what is shown.
                stockListMap.put(msg.what, new ArrayList<>((List<MarketStockVo>) msg.obj));
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public int getFragmentType() {
        return fragmentType;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setSharedData(Bundle sharedData) {
        this.sharedData = sharedData;
    }

    public LookFace getLookFace() {
        return mLookFace;
    }

    /** 列表底色随风格（行的名称按风格取浅色或深色）。 */
    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        paintList();
    }

    private void paintList() {
        // Applies only when the list view, a look face and an attached activity all exist;
        // onCreateView calls this again once the list is built.
        if (listView != null && mLookFace != null && getActivity() != null) {
            listView.setBackgroundColor(getResources().getColor(mLookFace == LookFace.WHITE
                    ? R.color.theme_white_market_bg : R.color.theme_black_market_bg_color));
        }
    }

    /** 切换行情页的类别；子类按需重写。 */
    public void changeType(int type) {
    }

    /** 切换到所在菜单市场的第 index 个子市场；子类按需重写。 */
    public void switchChild(int index) {
    }

    /** 所在容器的标题栏建好之后交给本页；子类按需设置它。 */
    public void getTitle(DzhHeader header) {
    }

    /** 刷新本页；reqFocus 为 true 时先回到顶部。 */
    public void refreshScreen(boolean reqFocus) {
        if (reqFocus && listView != null) {
            listView.setSelection(0);
        }
        refresh();
    }

    /** 一次加载开始与结束时调用，子类在这里显示或收起刷新提示。 */
    public void onRefreshStarted() {
    }

    public void onRefreshFinished() {
    }

    /** 子类给出第 position 组（tabStr 的序号，指数组为 tabStr.length）的行适配器。 */
    protected MarketListAdapter createListAdapter(int position) {
        return null;
    }

    /** 展开、收起第 tabIndex 个显示组时的统计。 */
    public void onTabStatistics(int tabIndex) {
    }

    /** 某组标题上的“更多”：position 为 tabStr 的序号。 */
    public void onMoreClicked(int position) {
    }

    public void onBrowserClicked(int id) {
    }

    /** 有组的行更新之后：重画列表。 */
    protected void onStockListUpdated() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** refresh 发出请求之后。 */
    protected void afterRefresh() {
        onRefreshStarted();
    }

    /** 所在的主界面正显示行情页签（底栏 0x10000000）。 */
    protected boolean isMarketPageShown() {
        // Returns true when the activity is not a MainScreen, and false for a MainScreen that has
        // no main container.
        if (getActivity() instanceof MainScreen) {
            MainScreen main = (MainScreen) getActivity();
            return main.getMainContainer() != null && main.getMainContainer().getSelectedTab() == 0x10000000;
        }
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    /** 显示的组号换成数据组号：有指数组时第 0 组是指数（tabStr.length）。 */
    private int dataKey(int groupPosition) {
        if (!hasIndexTab) {
            return groupPosition;
        }
        // With hasIndexTab and a tabStr of length 3, display groups 0, 1, 2 and 3 map to data keys
        // 3, 0, 1 and 2.
        return groupPosition == 0 ? tabStr.length : groupPosition - 1;
    }

    /** 数据组号换成显示的组号。 */
    private int groupOfKey(int key) {
        if (!hasIndexTab || tabStr == null) {
            return key;
        }
        // This is the inverse of dataKey: key 3 maps to group 0 and key 1 to group 2 when tabStr
        // has length 3; with no tabStr, the key is returned unchanged.
        return key == tabStr.length ? 0 : key + 1;
    }

    private String[] groupNames() {
        // With an index group, the first entry of tab_key_strings labels it, because dataKey puts
        // the index at position 0. A null tabStr gives an empty array and therefore zero groups.
        if (hasIndexTab && tab_key_strings != null) {
            return tab_key_strings;
        }
        return tabStr == null ? new String[0] : tabStr;
    }

    /** 第 key 组的行适配器，行取自 stockListMap（子类可直接放入新的行表）。 */
    private MarketListAdapter groupAdapter(int key) {
        MarketListAdapter adapter = groupAdapters.get(key);
        if (adapter == null) {
            // 指数组的行与第一组一样列涨跌幅（它的键 tabStr.length 在子类里是别的列）
            adapter = createListAdapter(hasIndexTab && key == tabStr.length ? 0 : key);
            // A null adapter is not cached, so the subclass is asked again on the next call, and
            // meanwhile the group shows no children.
            if (adapter == null) {
                return null;
            }
            groupAdapters.put(key, adapter);
            // The adapter's tab position is the data key, which is the value itemClickListener
            // later receives and passes to groupOfKey.
            adapter.setTabPosition(key);
        }
        List<MarketStockVo> rows = stockListMap.get(key);
        // Rows are re-attached only when stockListMap holds a different list object, for example
        // after uiHandler stores a new copy.
        if (rows != null && adapter.getData() != rows) {
            adapter.setData(rows);
        }
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without tabStr no grouped list is built and listView stays null, which also keeps
        // onActivityCreated from refreshing.
        if (tabStr == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View root = inflater.inflate(R.layout.market_list_base_layout, container, false);
        listView = (ExpandableListView) root.findViewById(R.id.market_expand_list);
        menuLayout = inflater.inflate(R.layout.market_list_menu_layout, listView, false);
        menuDividerOne = menuLayout.findViewById(R.id.menu_divider_one);
        menuDividerTwo = menuLayout.findViewById(R.id.menu_divider_two);
        partOneView = menuLayout.findViewById(R.id.part_one);
        partTwoView = menuLayout.findViewById(R.id.part_two);
        partThreeView = menuLayout.findViewById(R.id.part_three);
        partOnlyOneView = menuLayout.findViewById(R.id.part_only_one);
        partOneText = (TextView) menuLayout.findViewById(R.id.part_one_text);
        partTwoText = (TextView) menuLayout.findViewById(R.id.part_two_text);
        partThreeText = (TextView) menuLayout.findViewById(R.id.part_three_text);
        partOnlyOneText = (TextView) menuLayout.findViewById(R.id.part_only_one_text);
        partOneImage = (ImageView) menuLayout.findViewById(R.id.part_one_image);
        partTwoImage = (ImageView) menuLayout.findViewById(R.id.part_two_image);
        partThreeImage = (ImageView) menuLayout.findViewById(R.id.part_three_image);
        partOnlyOneImage = (ImageView) menuLayout.findViewById(R.id.part_only_one_image);
        // The menu is a header view and the count layout a footer view, so both scroll with the
        // groups.
        listView.addHeaderView(menuLayout);
        countLayout = inflater.inflate(R.layout.market_list_count_layout, listView, false);
        listView.addFooterView(countLayout);
        listView.setGroupIndicator(null);
        paintList();
        listAdapter = new GroupAdapter(inflater);
        listView.setAdapter(listAdapter);
        // Every group starts expanded, and the group count comes from groupNames, so tabStr must
        // be set before this runs.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                onTabStatistics(groupPosition);
                // Returning false lets the list view perform its normal expand or collapse after
                // the statistics hook.
                return false;
            }
        });
        return root;
    }

    /** 分组排行页建好后即取一次数据，之后按刷新周期自动更新。 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listView != null) {
            refresh();
        }
    }

    /** 各组：组头是组名和“更多”，子行由该组的 MarketListAdapter 画。 */
    private class GroupAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater inflater;

        GroupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getGroupCount() {
            return groupNames().length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no adapter, or with an adapter holding no rows, reports zero children.
            MarketListAdapter adapter = groupAdapter(dataKey(groupPosition));
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames()[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupAdapter(dataKey(groupPosition)).getItem(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.market_list_group_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.group_name)).setText(groupNames()[groupPosition]);
            View more = convertView.findViewById(R.id.group_more);
            final int key = dataKey(groupPosition);
            // The more button shows when groupHasMore is null or too short for the key, as with
            // the index key tabStr.length against an array of tabStr.length entries. Otherwise it
            // follows that key's flag.
            more.setVisibility(groupHasMore == null || key >= groupHasMore.length || groupHasMore[key] ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index group reports -100, while other groups report their tabStr
                    // position.
                    onMoreClicked(hasIndexTab && key == tabStr.length ? -100 : key);
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return groupAdapter(dataKey(groupPosition)).getView(childPosition, convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
