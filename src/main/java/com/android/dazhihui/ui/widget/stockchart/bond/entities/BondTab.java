/*
 * Holds the bond screens' tab setup as a Serializable tree. BondTab groups five sections, and each
 * section is a holder of BondItem lists for one area: cash bonds, convertible bonds, buy-back, the
 * bottom bar and the main titles. BondItem implements both TabInfo and IndicatorItem, so one
 * object can feed either kind of tab view. Every section and list stays null until its setter is
 * called, so readers must check for null.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.entities;

import com.android.dazhihui.common.indicator.IndicatorItem;
import com.android.dazhihui.ui.widget.TabInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the whole tree. Every list set here must be a serializable List
 * implementation, or writing fails with NotSerializableException.
 */
public class BondTab implements Serializable {
    /**
     * All five section fields have plain getters and setters with no defaults or checks.
     */
    private BondCash bondCash;
    private ConvertibleBond convertibleBond;
    private BuyBack buyBack;
    private BondListBottom bondListBottom;
    private BondMainTitles bondMainTitles;

    public BondCash getBondCash() {
        return bondCash;
    }

    public ConvertibleBond getConvertibleBond() {
        return convertibleBond;
    }

    public BuyBack getBuyBack() {
        return buyBack;
    }

    public BondListBottom getBondListBottom() {
        return bondListBottom;
    }

    public BondMainTitles getBondMainTitles() {
        return bondMainTitles;
    }

    public void setBondCash(BondCash bondCash) {
        this.bondCash = bondCash;
    }


    public void setConvertibleBond(ConvertibleBond convertibleBond) {
        this.convertibleBond = convertibleBond;
    }

    public void setBuyBack(BuyBack buyBack) {
        this.buyBack = buyBack;
    }

    public void setBondListBottom(BondListBottom bondListBottom) {
        this.bondListBottom = bondListBottom;
    }

    public void setBondMainTitles(BondMainTitles bondMainTitles) {
        this.bondMainTitles = bondMainTitles;
    }

    /**
     * One tab entry with an id, title, sort key and selected flag. sort and selected can be set
     * but have no getters in this class.
     */
    public static class BondItem implements TabInfo, IndicatorItem, Serializable {

        private int id;
        private String title;
        private int sort;
        private boolean selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * getTitle and getTabTitle both return the same title field, so setTitle changes what both
         * interfaces show.
         */
        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Both icon getters return 0, so no icon resource is given for either tab state.
         */
        @Override
        public int getTabSelectedIcon() {
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }


        @Override
        public String getTabTitle() {
            return title;
        }


        /**
         * Like BondSubTab, the count and extend getters return a fixed 0 or null.
         */
        public int getCountid() {
            return 0;
        }

        public String getExtendExplain() {
            return null;
        }

        public int getExtendMarketType() {
            return 0;
        }

        public String getExtendStockCode() {
            return null;
        }

        public String getExtendStockName() {
            return null;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * All inner classes are Serializable, so a BondTab with any of these sections set can be
     * serialized.
     */
    public static class ConvertibleBond implements Serializable {
        /**
         * Keeps the top-level convertible tabs and a separate list of lists of sub-items. The two
         * lists are set independently, so any pairing between an outer index and a title tab is
         * left to callers.
         */
        private List<BondItem> convertibleTitleTabs;
        private List<List<BondItem>> convertibleSubTitle;

        public List<BondItem> getConvertibleTitleTabs() {
            return convertibleTitleTabs;
        }

        public List<List<BondItem>> getConvertibleSubTitle() {
            return convertibleSubTitle;
        }

        public void setConvertibleTitleTabs(List<BondItem> convertibleTitleTabs) {
            this.convertibleTitleTabs = convertibleTitleTabs;
        }

        public void setConvertibleSubTitle(List<List<BondItem>> convertibleSubTitle) {
            this.convertibleSubTitle = convertibleSubTitle;
        }

    }

    /**
     * Two flat lists for buy-back tabs and sub-tabs, each set on its own.
     */
    public static class BuyBack implements Serializable {
        private List<BondItem> buyBackSubTabs;
        private List<BondItem> buyBackTabs;

        public List<BondItem> getBuyBackSubTabs() {
            return buyBackSubTabs;
        }

        public List<BondItem> getBuyBackTabs() {
            return buyBackTabs;
        }

        public void setBuyBackSubTabs(List<BondItem> buyBackSubTabs) {
            this.buyBackSubTabs = buyBackSubTabs;
        }

        public void setBuyBackTabs(List<BondItem> buyBackTabs) {
            this.buyBackTabs = buyBackTabs;
        }

    }

    /**
     * A single list of tabs for the bond list's bottom bar.
     */
    public static class BondListBottom implements Serializable {
        private List<BondItem> bondListBottomTabs;

        public List<BondItem> getBondListBottomTabs() {
            return bondListBottomTabs;
        }

        public void setBondListBottomTabs(List<BondItem> bondListBottomTabs) {
            this.bondListBottomTabs = bondListBottomTabs;
        }
    }

    /**
     * A single list of main bond list tabs.
     */
    public static class BondMainTitles implements Serializable {
        private List<BondItem> bondListTabs;

        public List<BondItem> getBondListTabs() {
            return bondListTabs;
        }

        public void setBondListTabs(List<BondItem> bondListTabs) {
            this.bondListTabs = bondListTabs;
        }

    }

    /**
     * Cash bond titles and sub-title tabs, held as two independent lists.
     */
    public static class BondCash implements Serializable {
        private List<BondItem> bondCashTitles;
        private List<BondItem> bondCashSubTitleTabs;

        public List<BondItem> getBondCashTitles() {
            return bondCashTitles;
        }

        public List<BondItem> getBondCashSubTitleTabs() {
            return bondCashSubTitleTabs;
        }

        public void setBondCashSubTitleTabs(List<BondItem> bondCashSubTitleTabs) {
            this.bondCashSubTitleTabs = bondCashSubTitleTabs;
        }

        public void setBondCashTitles(List<BondItem> bondCashTitles) {
            this.bondCashTitles = bondCashTitles;
        }

    }
}
