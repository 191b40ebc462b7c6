/*
 * Process-wide singleton with a fixed market table built once in the constructor: two menu
 * markets, each with an ordered list of child markets, plus standalone entries, all looked up by
 * name. The lookup methods hand out copies, so page code can change a market's current child
 * without altering the table. The two factory methods turn a menu item or a market into a page.
 * The two statistics methods record user actions.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Bundle;
import android.os.Parcel;

import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.SelfStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.market.ChuangYeFragment;
import com.android.dazhihui.ui.screen.stock.market.HkStockFragment;
import com.android.dazhihui.ui.screen.stock.market.HsMarketFragment;
import com.android.dazhihui.ui.screen.stock.market.IndexMarketScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketHsFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.screen.stock.market.PlateMarketFragment;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.BondMainFragment;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RangeLabel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情市场表：按名称查市场（MarketVo，编号即 2955 列表包的市场类别），查一个菜单市场的子市场；
 * 为行情菜单项建页面（由菜单项的名称 name 定页面类：推断，见 createFragmentByMarketType）；记行情页的用户行为。
 */
public class MarketManager {
    private static MarketManager instance;
    /**
     * Insertion order is kept. Each child is also registered here under its own name, so names
     * must be unique across menus; a later put with the same name replaces the earlier entry.
     */
    private final Map<String, MarketVo> markets = new LinkedHashMap<>();
    /**
     * Maps a menu name to its children in the order passed to menu(). The stored lists themselves
     * are never handed out.
     */
    private final Map<String, ArrayList<MarketVo>> children = new LinkedHashMap<>();

    public static synchronized MarketManager get() {
        if (instance == null) {
            instance = new MarketManager();
        }
        return instance;
    }

    private MarketManager() {
        // The menu gets id 1, and its children get ids 1, 2, 3 and 14, so the menu and its first
        // child share id 1 and differ only in the menu flag.
        menu("沪深市场", 1,
                new MarketVo("沪深A股", false, true, 1),
                new MarketVo("上证A股", false, true, 2),
                new MarketVo("深证A股", false, true, 3),
                new MarketVo("创业板", false, true, 14));
        menu("决策", 20,
                new MarketVo("涨跌幅", false, true, 21),
                new MarketVo("资金流", false, true, 22),
                new MarketVo("换手率", false, true, 23),
                new MarketVo("5分钟涨跌幅", false, true, 24));
        markets.put("触及涨停", new MarketVo("触及涨停", false, false, 57));
        markets.put("股指", new MarketVo("股指", false, false, -100));
        // 板块页（PlateScreen）的三类板块，编号即它的 2990 列表类别
        markets.put("板块综合", new MarketVo("板块综合", false, false, 105));
        markets.put("行业板块", new MarketVo("行业板块", false, false, 113));
        markets.put("概念板块", new MarketVo("概念板块", false, false, 114));
    }

    private void menu(String name, int id, MarketVo... items) {
        // The menu entry is flagged as a menu and not as a child; its items keep the flags they
        // were built with.
        markets.put(name, new MarketVo(name, true, false, id));
        ArrayList<MarketVo> list = new ArrayList<>();
        for (MarketVo vo : items) {
            list.add(vo);
            markets.put(vo.getName(), vo);
        }
        children.put(name, list);
    }

    /** 按名称查市场；给出的是新的一份，调用方可改它的当前子项。未知名称为 null。 */
    public MarketVo getMarketVo(String name) {
        MarketVo vo = markets.get(name);
        if (vo == null) {
            return null;
        }
        // Writing to a Parcel and reading it back gives a separate MarketVo with the same five
        // fields, so setCurrentChild on the result leaves the table untouched.
        Parcel parcel = Parcel.obtain();
        try {
            vo.writeToParcel(parcel, 0);
            // Rewinding is required, because after writing the position sits at the end and
            // reading from there would give default values.
            parcel.setDataPosition(0);
            return MarketVo.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so the pooled Parcel goes back even if reading throws.
            parcel.recycle();
        }
    }

    /** 菜单市场的子市场；未知名称为空表。 */
    public ArrayList<MarketVo> getChildList(String name) {
        ArrayList<MarketVo> list = children.get(name);
        // Copies the list, so callers can add or remove entries freely. The MarketVo elements are
        // the table's own objects, though, so calling setCurrentChild on one of them changes the
        // table.
        return list == null ? new ArrayList<MarketVo>() : new ArrayList<>(list);
    }

    /**
     * 行情菜单项的页面，按菜单项的名称（name）选行情页（MarketStockFragment）的页签代码认得的页面：
     * 综合 MarketHsFragment、沪深 HsMarketFragment、板块 PlateMarketFragment、指数 IndexMarketScreen、
     * 自选 SelfStockHomeFragment、港股 HkStockFragment、科创板 MarketIndexFragment（它取的是科创板的榜单）、
     * 创业板 ChuangYeFragment、债券 BondMainFragment；其余按菜单项给出的市场建列表页。
     * 以名称定页面是推断：菜单项里没有页面的字段，“自选”原本就按名称认；countid 分不开综合与沪深
     * （切到页签时两者都记 1246），id 是列表页的市场号。
     */
    public ScreenFragment createFragmentByMarketType(MenuItem item) {
        // A null item or null name becomes an empty string so the switch cannot throw; that falls
        // to the default case, which still passes the original item, possibly null.
        String name = item == null || item.getName() == null ? "" : item.getName();
        switch (name) {
            case "自选":
                return new SelfStockHomeFragment();
            case "综合":
                return new MarketHsFragment();
            case "沪深":
                return new HsMarketFragment();
            case "板块":
                return new PlateMarketFragment();
            case "指数":
                return new IndexMarketScreen();
            case "港股":
                return new HkStockFragment();
            case "科创板":
                return new MarketIndexFragment();
            case "创业板":
                return new ChuangYeFragment();
            case "债券":
                return BondMainFragment.newInstance();
            default:
                return MarketListFragment.newInstance(item);
        }
    }

    /**
     * 一个市场的内容页（列表页）：菜单市场取 "child_index"（缺省为它记下的子项）那个子市场，参数里记下菜单名，
     * 供页签切换子市场。
     */
    public MarketBaseScreen createFragment(Bundle bundle, MarketVo vo) {
        // Copies the incoming bundle so the keys added below do not change the caller's bundle.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        MarketVo market = vo;
        if (vo != null && vo.isMenu()) {
            ArrayList<MarketVo> list = getChildList(vo.getName());
            // -1 means no index was given, so the menu's remembered child is used. Example: a menu
            // whose currentChild is 2, with no child_index, opens its third child.
            int index = args.getInt("child_index", -1);
            if (index < 0) {
                index = vo.getCurrentChild();
            }
            // An index outside the list leaves market as the menu itself. Example: 沪深市场 has four
            // children, so index 4 passes the menu entry on to the page.
            if (index >= 0 && index < list.size()) {
                market = list.get(index);
            }
            // Set only for menu markets; for any other market the key is absent.
            args.putString("menu_name", vo.getName());
        }
        // A null vo is stored as a null market_vo.
        args.putParcelable("market_vo", market);
        return MarketListFragment.newInstance(args);
    }

    /** 行情页的用户行为，按行为名累计，与 Functions.statisticsUserAction 记在同一张表。 */
    public void setStatisticsUserAction(String info, String name) {
        // The list is shared with other recorders, so it is locked for both the search and the
        // append, keeping one entry per name.
        List<RangeLabel> actions = ConfigManager.getInstance().getUserActions();
        synchronized (actions) {
            for (RangeLabel r : actions) {
                // A null name throws NullPointerException here. Example: the first call with a
                // given name adds a label with count 1, and a second call raises it to 2.
                if (name.equals(r.label)) {
                    r.count++;
                    return;
                }
            }
            RangeLabel r = new RangeLabel();
            r.label = name;
            r.count = 1;
            actions.add(r);
        }
    }

    /** 行情页已显示：记一次行情页签的访问（与底栏切到行情时同一编号）。 */
    public void sendMarketType() {
        Functions.statisticsUserAction("", 1182);
    }
}
