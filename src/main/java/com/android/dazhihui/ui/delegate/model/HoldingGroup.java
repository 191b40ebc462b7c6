/*
 * Holds one currency's fund figures as strings without parsing; each getter returns exactly what
 * its setter stored, or null before that. Three fields are named after their reply field numbers
 * and the other two after their meaning.
 */
package com.android.dazhihui.ui.delegate.model;

/**
 * 一种币种的资金（11104 一行）：总资产 1087、市值 1065、盈亏 1064、可用 1078、可取 1079。
 */
public class HoldingGroup {
    /**
     * Total assets are kept as text; no number format is checked.
     */
    private String value1087;
    private String marketValue;
    private String profit;
    private String value1078;
    private String value1079;

    public String getValue1087() {
        return value1087;
    }

    public void setValue1087(String value1087) {
        this.value1087 = value1087;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getValue1078() {
        return value1078;
    }

    public void setValue1078(String value1078) {
        this.value1078 = value1078;
    }

    public String getValue1079() {
        return value1079;
    }

    public void setValue1079(String value1079) {
        this.value1079 = value1079;
    }
}
