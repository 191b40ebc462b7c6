/*
 * Describes one bond list sub-tab as an IndicatorItem. It keeps a title, list type, market, sort
 * key and selected flag, all changed only through the setters.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.entities;

import com.android.dazhihui.common.indicator.IndicatorItem;

public class BondSubTab implements IndicatorItem {
    private int listType;
    private int market;
    private String title;
    private boolean selected;
    private int sort;
    /**
     * Only the title is set here. listType, market and sort start at 0 and selected starts false
     * until the setters are called.
     */
    public BondSubTab(String title) {
        super();
        this.title = title;
    }

    public int getListType() {
        return listType;
    }

    public int getMarket() {
        return market;
    }

    /**
     * getCountid and the getExtend methods return a fixed 0 or null. No field backs them.
     */
    public int getCountid() {
        return 0;
    }

    public int getSort() {
        return sort;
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

    @Override
    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
