/*
 * Carries one fund's text values, an array of child strings and an expanded flag, and can be
 * flattened into an Android Parcel and rebuilt from one. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, and the platform calls CREATOR to rebuild instances.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基金信息
 */
public class FundModel implements Parcelable {

    String fundName; // 基金名称
    String fundCode; // 基金代码
    String fundCompanyCode; // 基金公司代码
    String tradeDate; // 业务日期
    String tradeCode; // 基金账号
    String[] child; // 基金持仓数据

    /**
     * This is display state rather than data, but it still travels through the Parcel, so a
     * rebuilt copy keeps its expanded or collapsed state.
     */
    boolean isExpand;// 是否是展开状态

    public String[] getChild() {
        return child;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getFundCompanyCode() {
        return fundCompanyCode;
    }

    public String getFundName() {
        return fundName;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setChild(String[] child) {
        this.child = child;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundCompanyCode(String fundCompanyCode) {
        this.fundCompanyCode = fundCompanyCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them: name, code, company
        // code, date, trade code, child array, then the flag. Reordering only one side would shift
        // every later value.
        dest.writeString(this.fundName);
        dest.writeString(this.fundCode);
        dest.writeString(this.fundCompanyCode);
        dest.writeString(this.tradeDate);
        dest.writeString(this.tradeCode);
        dest.writeStringArray(this.child);
        // The flag is written as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isExpand ? (byte) 1 : (byte) 0);
    }

    /**
     * The no-argument constructor leaves every field null and the flag false.
     */
    public FundModel() {
    }

    protected FundModel(Parcel in) {
        this.fundName = in.readString();
        this.fundCode = in.readString();
        this.fundCompanyCode = in.readString();
        this.tradeDate = in.readString();
        this.tradeCode = in.readString();
        this.child = in.createStringArray();
        this.isExpand = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FundModel> CREATOR = new Parcelable.Creator<FundModel>() {
        @Override
        public FundModel createFromParcel(Parcel source) {
            return new FundModel(source);
        }

        @Override
        public FundModel[] newArray(int size) {
            return new FundModel[size];
        }
    };
}
