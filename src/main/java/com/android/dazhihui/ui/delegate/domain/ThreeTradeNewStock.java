/*
 * Holds one listed new stock offering row that Android components can pass to each other as a
 * Parcelable, plus three values the user enters or selects on screen. The Parcel constructor and
 * writeToParcel move thirteen of the string fields in one fixed order, and CREATOR calls that
 * constructor to rebuild an instance. The last three fields are set only through their setters and
 * never cross the parcel.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 三板可申购新股
 */
public class ThreeTradeNewStock implements Parcelable{

    private String stockCode = "";//股票代码
    private String stockName = "";//股票名称
    private String priceCap = "";//发行价格上限
    private String priceLimit = "";//价格限制
    private String purchaseCap = "";//申报数上限（股）
    private String purchaseLimit = "";//申购上限
    private String market = "";//市场代码
    private String issueDate = "";//发行日期
    private String unit = "";//申购单位（股）
    private String transferStatus = "";//转让状态
    private String transferType = "";//转让方式
    private String purchasePrice = "";//可购价格
    private String endDate = "";//终端日期
    /**
     * These two start null rather than empty, so a copy rebuilt from a parcel returns null here
     * until they are set again.
     */
    private String countInput;//录入股数
    private String priceInput;//录入价格
    /**
     * A copy made through CREATOR always starts false, whatever the sender's instance held.
     */
    private boolean isChecked = false;//是否选中（用于全选等操作）
    /**
     * Reads fields in exactly the order writeToParcel writes them; parcel strings carry no names,
     * so reordering or adding a field on only one side shifts every later value into the wrong
     * field. A null written by the sender comes back as null and replaces the empty default.
     */
    protected ThreeTradeNewStock(Parcel in) {
        stockCode = in.readString();
        stockName = in.readString();
        priceCap = in.readString();
        priceLimit = in.readString();
        purchaseCap = in.readString();
        purchaseLimit = in.readString();
        market = in.readString();
        issueDate = in.readString();
        unit = in.readString();
        transferStatus = in.readString();
        transferType = in.readString();
        purchasePrice = in.readString();
        endDate = in.readString();
    }

    /**
     * Leaves the thirteen string fields empty and the two input fields null, to be filled through
     * the setters.
     */
    public ThreeTradeNewStock(){

    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<ThreeTradeNewStock> CREATOR = new Creator<ThreeTradeNewStock>() {
        @Override
        public ThreeTradeNewStock createFromParcel(Parcel in) {
            return new ThreeTradeNewStock(in);
        }

        @Override
        public ThreeTradeNewStock[] newArray(int size) {
            return new ThreeTradeNewStock[size];
        }
    };

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getPriceCap() {
        return priceCap;
    }

    public void setPriceCap(String priceCap) {
        this.priceCap = priceCap;
    }

    public String getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(String priceLimit) {
        this.priceLimit = priceLimit;
    }

    public String getPurchaseCap() {
        return purchaseCap;
    }

    public void setPurchaseCap(String purchaseCap) {
        this.purchaseCap = purchaseCap;
    }

    public String getPurchaseLimit() {
        return purchaseLimit;
    }

    public void setPurchaseLimit(String purchaseLimit) {
        this.purchaseLimit = purchaseLimit;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(String transferStatus) {
        this.transferStatus = transferStatus;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCountInput() {
        return countInput;
    }

    public void setCountInput(String countInput) {
        this.countInput = countInput;
    }

    public String getPriceInput() {
        return priceInput;
    }

    public void setPriceInput(String priceInput) {
        this.priceInput = priceInput;
    }

    /**
     * Zero means the parcel holds no file descriptors, which matches a class that writes only
     * strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field; flags is ignored because
     * nothing written depends on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(priceCap);
        dest.writeString(priceLimit);
        dest.writeString(purchaseCap);
        dest.writeString(purchaseLimit);
        dest.writeString(market);
        dest.writeString(issueDate);
        dest.writeString(unit);
        dest.writeString(transferStatus);
        dest.writeString(transferType);
        dest.writeString(purchasePrice);
        dest.writeString(endDate);
    }

}
