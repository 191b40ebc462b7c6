/*
 * Holds a market menu configuration tree and the time it was obtained, which isWithinSixHours
 * compares with the current clock to judge freshness. The nested classes follow the nesting of the
 * configuration: Header carries error and version strings, and Data holds the lists of markets,
 * tabs and top menus. Each market carries kind menus, menu items with hq request parameters and
 * extend stock details, and index groups. KindMenuItem reads its extend values from the first
 * entry of its own market list and gives its name as the indicator title. All fields are public,
 * so other code fills and reads them directly.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.common.indicator.IndicatorItem;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单配置数据
 * 
 */
public class MarketSubMenuConfigVo implements Serializable {
    public MarketSubMenuConfigVo.Header header;
    public MarketSubMenuConfigVo.Data data;
    /**
     * Compared directly with System.currentTimeMillis(), so it must hold epoch milliseconds for
     * the freshness check to give sensible results.
     */
    public long time;

    /**
     * Checks only that the cached time is within six hours of now in either direction, not that
     * both fall on the same calendar date.
     */
    public boolean isWithinSixHours() {
        long currentTime = System.currentTimeMillis();
        // Taking the absolute difference means a stamp in the future counts like one in the past:
        // a time two hours ahead gives a margin of 7,200,000 ms and still passes.
        long margin = Math.abs(this.time - currentTime);
        // 1000 * 60 * 60 * 6 = 21,600,000 ms, well inside int range, so the product does not
        // overflow before the cast.
        long intoleranceMargin = (long) (1000 * 60 * 60 * 6);
        // The bound is inclusive, so a stamp exactly six hours old still counts as within the
        // window.
        return margin <= intoleranceMargin;
    }

    public static class IndexItem {
        public List<MarketSubMenuConfigVo.IndexMarketMenuItem> market;
        public MarketSubMenuConfigVo.IndexMenuItem indexMenu;
    }

    public static class IndexMarketMenuItem {
        public List<String> codes;
        public String callurl;
    }

    public static class IndexMenuItem {
        public String redkey;
        public String menuname;
        public int countid;
        public String callurl;
    }

    public static class HqMenuItem {
        public int req;
        public int market;
        public int sortType;
        public int sortField;
        public int listType;
        public int count;
        public long fieldType;
        public HqMenuItem() {
        }
    }

    public static class ExtendItem {
        public String stockName;
        public String stockCode;
        public String marketType;
        public String explain;
    }

    public static class MarketMenuItem {
        public List<MarketSubMenuConfigVo.KindMenuItem> kinds;
        public String name;
        /**
         * The default of -1 marks no index target; isJump treats any value of 0 or more as a jump.
         */
        public int callIndex = -1;
        public String callurl;
        public int countid;
        public int foldCountid;
        public MarketSubMenuConfigVo.ExtendItem extend;
        public MarketSubMenuConfigVo.HqMenuItem hq;
        public List<String> codes;
        public int sectionHeaderType;

        public boolean isJump() {
            // Either condition alone is enough: an empty callurl with callIndex 0 still counts as
            // a jump, while a null callurl with callIndex -1 does not.
            return !TextUtils.isEmpty(callurl) || callIndex >= 0;
        }
    }

    public static class KindMenuItem implements IndicatorItem {
        public List<MarketSubMenuConfigVo.MarketMenuItem> market;
        public String name;
        public int countid;
        public String vs;
        public boolean isHide = false;
        public int fieldShow;
        public int marketType;

        public KindMenuItem() {
        }

        /**
         * Only the first market entry's extend is consulted; the result is null when the list is
         * null or empty or that entry has no extend.
         */
        public String getExtendStockName() {
            if (this.market != null
                    && this.market.size() > 0
                    && this.market.get(0).extend != null) {
                return this.market.get(0).extend.stockName;
            } else {
                return null;
            }
        }

        public String getExtendStockCode() {
            if (this.market != null
                    && this.market.size() > 0
                    && this.market.get(0).extend != null) {
                return this.market.get(0).extend.stockCode;
            } else {
                return null;
            }
        }

        /**
         * Parses the first entry's extend marketType string and falls back to 1 when there is no
         * extend or parsing throws, for example on a null or non-numeric value such as "abc".
         */
        public int getExtendMarketType() {
            if (this.market != null
                    && this.market.size() > 0
                    && this.market.get(0).extend != null) {
                try {
                    return Integer.valueOf(this.market.get(0).extend.marketType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        public String getExtendExplain() {
            if (this.market != null
                    && this.market.size() > 0
                    && this.market.get(0).extend != null) {
                return this.market.get(0).extend.explain;
            } else {
                return null;
            }
        }

        /**
         * Supplies the IndicatorItem title from the kind's name, which may be null when the
         * configuration omits it.
         */
        @Override
        public String getTitle() {
            return this.name;
        }

        public int getCountid() {
            return this.countid;
        }
    }

    public static class TopSubMenuItem {
        public int id;
        public String fname;
        public List<LeftMenuConfigVo.LeftMenuItem> subnames;
    }

    public static class TopMenuItem {
        public int id;
        public List<MarketSubMenuConfigVo.TopSubMenuItem> menu;
    }

    public static class SingleKind {
        public List<MarketSubMenuConfigVo.KindMenuItem> kinds;
        public int type;
        public String fname;
        public int id;
        public int countid;
        public SingleKind() {
        }
    }

    public static class MarketItem {
        public List<MarketSubMenuConfigVo.KindMenuItem> kinds;
        public int id;
        public int industryShow;
        public MarketSubMenuConfigVo.MarketMenuItem lhplates;
        public MarketSubMenuConfigVo.MarketMenuItem marketyd;
        public MarketSubMenuConfigVo.MarketMenuItem marketStyle;
        public MarketSubMenuConfigVo.MarketMenuItem marketValuation;
        public MarketSubMenuConfigVo.IndexItem index;
        public MarketSubMenuConfigVo.IndexItem indexextend;
        public MarketSubMenuConfigVo.MarketMenuItem marketLink;
        public MarketSubMenuConfigVo.MarketMenuItem capitalDirection;
        public List<LeftMenuConfigVo.LeftMenuItem> fuction;
        public List<LeftMenuConfigVo.LeftMenuItem> function;
        public MarketSubMenuConfigVo.MarketMenuItem plates;
        public List<MarketSubMenuConfigVo.SingleKind> singleKinds;
        public List<String> bottomSequence;
        public List<String> sectionSequence;
    }

    public static class MarketTabConfig {
        public ArrayList<MarketVo> tabList;
        public String title;
    }

    public static class Data {
        public int configOpen;
        public List<MarketSubMenuConfigVo.MarketItem> markets;
        public List<MarketSubMenuConfigVo.MarketTabConfig> marketTab;
        public List<MarketSubMenuConfigVo.TopMenuItem> topMenu;

        public Data() {
        }
    }

    public static class Header {
        public String error;
        public String vs;
    }

}
