/*
 * Holds one stock line of a portfolio with code, name, volume, cost price, position ratio, latest
 * price and profit rate. Every value is kept as a String, with no parsing or checks.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

/**
 * One stock of a portfolio configuration, as PortfolioDb's table_setting keeps it: code, name,
 * count, cost price (cbj), position ratio (cw) and latest price (zxj); the profit rate is worked
 * out on screen from the latest price.
 */
public class PositionDetail {
    private String code;
    private String name;

    private String volume;
    private String costPrice;
    private String positionRatio;
    private String nowPrice;
    /**
     * Set only by the seven-argument constructor or setProfitRate; the six-argument constructor
     * leaves it null.
     */
    private String profitRate;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolume() {
        return volume;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setPositionRatio(String positionRatio) {
        this.positionRatio = positionRatio;
    }

    public String getPositionRatio() {
        return positionRatio;
    }

    public String getProfitRate() {
        return profitRate;
    }

    public void setProfitRate(String profitRate) {
        this.profitRate = profitRate;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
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

    /**
     * Leaves every field null until the setters fill them.
     */
    public PositionDetail() {

    }

    /**
     * Name comes before code here; since every parameter is a String, the compiler cannot catch
     * values passed in another constructor's order.
     */
    public PositionDetail(String name, String code, String costPrice, String positionRatio, String volume, String nowPrice) {
        this.name = name;
        this.code = code;

        this.costPrice = costPrice;
        this.positionRatio = positionRatio;
        this.volume = volume;
        this.nowPrice = nowPrice;
    }

    /**
     * Starts with code, then costPrice and name, then volume and positionRatio, so the argument
     * order differs from the six-argument form.
     */
    public PositionDetail(String code, String costPrice, String name, String volume, String positionRatio, String nowPrice, String profitRate) {
        this.code = code;
        this.costPrice = costPrice;
        this.name = name;

        this.volume = volume;
        this.positionRatio = positionRatio;
        this.nowPrice = nowPrice;
        this.profitRate = profitRate;
    }
}
