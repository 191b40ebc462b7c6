/*
 * Holds one position as five string fields. There is only a no-argument constructor and setters,
 * so the values can be read out only by reflection, as field-name serialization does.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

/**
 * 诊股提交里的一只持仓（Gson 按字段名写成 positionJson）：代码、名称、市场、价格、盈亏。
 */
public class HoldingOrder {
    private String code;
    private String name;
    private String market;
    private String price;
    private String profit;

    public HoldingOrder() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
