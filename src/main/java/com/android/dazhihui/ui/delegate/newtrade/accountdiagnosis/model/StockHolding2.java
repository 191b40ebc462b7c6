/*
 * Holds one holding row for display: name, code, market value, position, profit or loss, current
 * price and cost price, kept as unparsed strings and exposed only through getters.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

/**
 * 持仓信息
 */

public class StockHolding2 {

    private String name;
    private String code;
    private String position;
    private String profitLoss;
    private String costPrice;
    private String price;
    private String marketValue;

    /**
     * Parameter order differs from field order: market value comes third and price comes before
     * cost price. DiagnosisFragment builds each holding in exactly this sequence from a response
     * row.
     */
    public StockHolding2(String name, String code, String marketValue,String position, String profitLoss,String price,String costPrice) {
        this.name = name;
        this.code = code;
        this.marketValue = marketValue;
        this.position = position;
        this.profitLoss = profitLoss;
        this.price = price;
        this.costPrice = costPrice;
    }


    /**
     * DiagnosisFragment passes this value, together with the code, to Functions.getMarketStockCode
     * when building the diagnosis link.
     */
    public String getMarketValue() {
        return marketValue;
    }

    public String getCode() {
        return code;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getPosition() {
        return position;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getProfitLoss() {
        return profitLoss;
    }
}
