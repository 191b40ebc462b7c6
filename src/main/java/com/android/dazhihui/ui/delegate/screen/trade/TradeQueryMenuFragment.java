/*
 * Shows a list of trade query entries and opens the matching query screen when a row is tapped.
 * readArguments sets menuType from the "type" argument, getMenuItems turns menuType into a string
 * array that onCreateView hands to a ChildTextAdapter, and MenuItemClickListener maps the tapped
 * row's text to a target screen. That screen gets a Bundle built from keys such as name_Mark,
 * id_Mark, mark_type, category and special_flag. The target also depends on AppConfig settings and
 * a boolean resource, so the same row can open different screens. menuType must hold its final
 * value before the list is first built, because the chosen array is cached.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.NewBondTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTabFragmentActivity;
import com.android.dazhihui.util.AppConfig;

public class TradeQueryMenuFragment extends DelegateFragment {
    public ChildTextAdapter menuAdapter;
    private View rootView;
    /**查询类型，0为普通交易查询，1为国债查询，2、3为科技查询，4为新债查询*/
    private int menuType;
    public ListView listView;
    /**
     * Cache for getMenuItems; stays null until a call finds a matching menuType.
     */
    private String[] menuItems;

    /**
     * Loads the array once and reuses it, so the first menuType seen decides the list from then
     * on. Types 2 and 3 share one array. Any other value leaves the cache null and returns null,
     * and the next call tries again.
     */
    private String[] getMenuItems() {
        if (menuItems == null) {
            if (menuType == 0) {
                menuItems = getResources().getStringArray(R.array.TradeQueryMenu);
            } else if (menuType == 1) {
                menuItems = getResources().getStringArray(R.array.TradeQueryMenu_NationalDebt);
            } else if (menuType == 2 || menuType == 3) {
                menuItems = getResources().getStringArray(R.array.tradeTechnology_queryMenu);
            } else if (menuType == 4) {
                menuItems = getResources().getStringArray(R.array.NewBondMatchQueryMenu);
            }
        }
        return menuItems;
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default of 0 applies when the key is absent. With no arguments at all, menuType
            // keeps its field default, also 0, so both cases give the ordinary trade menu.
            menuType = bundle.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv);
        // getMenuItems runs here, so this is where menuType is first read for the list.
        menuAdapter = new ChildTextAdapter(getActivity(), getMenuItems());
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
        return rootView;
    }

    /**
     * Rows are matched by their visible text against string resources, not by position. Each array
     * entry must equal one of the compared strings exactly for a tap to do anything; a row that
     * matches none is ignored.
     */
    class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the row view produced by ChildTextAdapter having a TextView with id
            // child_tv.
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            String name = tv.getText().toString();
            Bundle bundle = new Bundle();
            Resources reses = getResources();
            // For 当日查询 the screen depends on menuType: 0 opens trade tabs, 1 national debt tabs, 2
            // or 3 technology tabs, and 4 new bond. Type 2 also needs
            // AppConfig.isSupportTechnologyQuery(); when that is false no branch matches and the
            // tap opens nothing.
            if (name.equals(reses.getString(R.string.TradeQueryMenu_DRCX))) {// 当日查询
                bundle.putString("name_Mark", name);
                if (menuType == 0) {
                    startScreen(TradeTabFragmentActivity.class, bundle);
                } else if (menuType == 1) {
                    startScreen(NationalDebtTabFragmentActivity.class, bundle);
                } else if ((menuType == 2 && AppConfig.isSupportTechnologyQuery()) || menuType == 3) {
                    // special_flag passes 2 or 3 on, so the technology screen can tell the two
                    // types apart.
                    bundle.putInt("special_flag", menuType);
                    startScreen(TechnologyTabFragmentActivity.class, bundle);
                } else if (menuType == 4) {
                    NewBondTabFragmentActivity.startBondType1(getActivity(), bundle);
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_LSCX))) {// 历史查询
                bundle.putString("name_Mark", name);
                if (menuType == 0) {
                    startScreen(TradeTabFragmentActivity.class, bundle);
                } else if (menuType == 1) {
                    startScreen(NationalDebtTabFragmentActivity.class, bundle);
                } else if ((menuType == 2 && AppConfig.isSupportTechnologyQuery()) || menuType == 3) {
                    bundle.putInt("special_flag", menuType);
                    startScreen(TechnologyTabFragmentActivity.class, bundle);
                } else if (menuType == 4) {
                    NewBondTabFragmentActivity.startBondType1(getActivity(), bundle);
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_DRCJ))) {// 当日成交
                // List show mode 0 opens TradeQueryActivity with id_Mark, mark_type 1 and the row
                // text as name_Mark; any other mode opens TradeQuery with only a category.
                // Example: menuType 3 in mode 0 gives id_Mark 22066 and special_flag 3, while
                // menuType 0 gives id_Mark 11140.
                if (AppConfig.getListShowMode() == 0) {
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery()) || menuType == 3) {
                        bundle.putInt("id_Mark", 22066);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11140);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    // The category is 11140 for every menuType, and no special_flag is sent in
                    // this mode.
                    bundle.putInt("category", 11140);
                    startScreen(TradeQuery.class, bundle);
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_DRWT))) { // 当日委托
                // Same pattern as 当日成交, with 22064 for the technology case and 11134 otherwise.
                if (AppConfig.getListShowMode() == 0) {
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery()) || menuType == 3) {
                        bundle.putInt("id_Mark", 22064);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11134);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11134);
                    startScreen(TradeQuery.class, bundle);
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_LSCJ))) {// 历史成交
                // Same pattern; the technology case uses 4 and the ordinary case 11142.
                if (AppConfig.getListShowMode() == 0) {
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery()) || menuType == 3) {
                        bundle.putInt("id_Mark", 4);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11142);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11142);
                    startScreen(TradeQuery.class, bundle);
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_LSWT))) {// 历史委托
                // Same pattern; the technology case uses 3 and the ordinary case 11136.
                if (AppConfig.getListShowMode() == 0) {
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery()) || menuType == 3) {
                        bundle.putInt("id_Mark", 3);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11136);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11136);
                    startScreen(TradeQuery.class, bundle);
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_PH))
                    || name.equals(reses.getString(R.string.TradeQueryMenu_QUERY_PH))) {// 配号
                // When the SUPPORT_NEW_NEWSTOCK resource is true, both 配号 labels open
                // NewStockFragmentActivity2 with filter set and mark_type 4353. The title is
                // TradeQueryMenu_PH whichever label was tapped. Otherwise the branch falls back to
                // the list show mode routing with 11148.
                if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {// 支持新页面新股
                    bundle.putString("name_Mark", getString(R.string.TradeQueryMenu_PH));
                    bundle.putBoolean("filter", true);
                    bundle.putInt("mark_type", 4353);
                    startScreen(NewStockFragmentActivity2.class, bundle);
                } else {
                    if (AppConfig.getListShowMode() == 0) {
                        bundle.putInt("id_Mark", 11148);
                        bundle.putInt("mark_type", 1);
                        bundle.putString("name_Mark", name);
                        startScreen(TradeQueryActivity.class, bundle);
                    } else {
                        bundle.putInt("category", 11148);
                        startScreen(TradeQuery.class, bundle);
                    }
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_ZQ)) || name.equals(reses.getString(R.string.TradeQueryMenu_QUERY_ZQ))) {// 中签查询
                // Mirrors the 配号 branch, with mark_type 4354 in the new-stock screen and 12024 in
                // the fallback.
                if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {// 支持新页面新股
                    bundle.putString("name_Mark", getString(R.string.TradeQueryMenu_ZQ));
                    bundle.putBoolean("filter", true);
                    bundle.putInt("mark_type", 4354);
                    startScreen(NewStockFragmentActivity2.class, bundle);
                } else {
                    if (AppConfig.getListShowMode() == 0) {
                        bundle.putInt("id_Mark", 12024);
                        bundle.putInt("mark_type", 1);
                        // When AppConfig.getFlag() returns 8661, the title comes from
                        // NewStockMenu_ZQCX instead of the tapped row's text.
                        if (AppConfig.getFlag() == 8661) {
                            bundle.putString("name_Mark", reses.getString(R.string.NewStockMenu_ZQCX));
                        } else {
                            bundle.putString("name_Mark", name);
                        }
                        startScreen(TradeQueryActivity.class, bundle);
                    } else {
                        bundle.putInt("category", 12024);
                        startScreen(TradeQuery.class, bundle);
                    }
                }
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_ZJLS))) {// 资金流水
                // This entry and the three after it ignore list show mode and menuType. They
                // always open TradeQueryActivity with mark_type 1 and differ only in id_Mark.
                bundle.putInt("id_Mark", 11150);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", name);
                startScreen(TradeQueryActivity.class, bundle);
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_JGD))) {// 交割单
                bundle.putInt("id_Mark", 11152);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", name);
                startScreen(TradeQueryActivity.class, bundle);
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_WDQHGCX))) {// 未到期回购查询
                bundle.putInt("id_Mark", 12410);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", name);
                startScreen(TradeQueryActivity.class, bundle);
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_DZD))) {// 11164
                bundle.putInt("id_Mark", 11164);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", name);
                startScreen(TradeQueryActivity.class, bundle);
            } else if (name.equals(reses.getString(R.string.TradeQueryMenu_GDZL))) {// 股东资料

                // Opens ShareholderInfo without passing the bundle.
                startScreen(ShareholderInfo.class);
            }

        }
    }
}
