/*
 * Plain mutable holder for one row of a batch subscription list; each setter stores its value as
 * given and the matching getter returns it unchanged, with no parsing or validation.
 */
package com.android.dazhihui.ui.model;

/**
 * 批量申购里的一行：证券、申购价格、可申购数量、本次申购数量与是否勾选。
 */
public class StockBatchEntrust {
    /**
     * Defaults to 0, and the class never assigns it on its own, so a row has no position until
     * setIndex is called.
     */
    private int index;
    private String name;
    private String code;
    private String price;
    private String accountType;
    /**
     * Kept as text like the price, the available amount and the limits, so nothing here checks it
     * against avanum or the lower and upper limits.
     */
    private String num;
    private String avanum;
    private String type;
    private String lowerLimit;
    private String upperLimit;
    /**
     * Defaults to false, so a new row starts unticked until setIschecked(true) is called.
     */
    private boolean ischecked;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAvanum() {
        return avanum;
    }

    public void setAvanum(String avanum) {
        this.avanum = avanum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public boolean ischecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
