package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * 离线持仓（表 offline_capital 的一行）：券商、股票、成本价、数量、可用数量、类型、盈亏与盈亏偏差。
 */
public class OfflineCapital {

    private String quanshangName;
    private String name;
    private String code;
    private String cost;
    private int amount;
    private int availableAmount;
    private int type;
    private String profitOrLoss;
    private String profitOrLossDeviation;

    public OfflineCapital() {
    }

    public OfflineCapital(String quanshangName, String name, String code, String cost, int amount,
                          int availableAmount, int type, String profitOrLoss, String profitOrLossDeviation) {
        this.quanshangName = quanshangName;
        this.name = name;
        this.code = code;
        this.cost = cost;
        this.amount = amount;
        this.availableAmount = availableAmount;
        this.type = type;
        this.profitOrLoss = profitOrLoss;
        this.profitOrLossDeviation = profitOrLossDeviation;
    }

    public String getQuanshangName() {
        return quanshangName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCost() {
        return cost;
    }

    public int getAmount() {
        return amount;
    }

    public int getAvailableAmount() {
        return availableAmount;
    }

    public int getType() {
        return type;
    }

    public String getProfitOrLoss() {
        return profitOrLoss;
    }

    public String getProfitOrLossDeviation() {
        return profitOrLossDeviation;
    }
}
