package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

public class PositionDetail {
    private String market;
    private String code;
    private String name;

    private String volume;
    private String price;
    private String profit;
    private String ratio;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolume() {
        return volume;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getPrice() {
        return price;
    }

    public String getMarket() {
        return market;
    }

    public PositionDetail() {

    }
    public PositionDetail(String market, String code, String name, String price, String volume, String profit) {
        this.market = market;
        this.code = code;
        this.name = name;

        this.price = price;
        this.volume = volume;
        this.profit = profit;
    }

    public PositionDetail(String code, String name, String market, String volume, String price, String profit, String ratio) {
        this.code = code;
        this.name = name;
        this.market = market;

        this.volume = volume;
        this.price = price;
        this.profit = profit;
        this.ratio = ratio;
    }
}
