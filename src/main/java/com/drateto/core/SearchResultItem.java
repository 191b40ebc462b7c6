/*
 * Describes one search hit as eight strings and carries it through a Parcel. writeToParcel and the
 * protected Parcel constructor handle the fields in the same fixed order, stockId first and st
 * last. CREATOR builds instances from a Parcel, while getName, getStockId and toString give read
 * access.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultItem implements Parcelable {
    public String stockId;

    public String name;

    public String subtype;

    public String pinyin;

    public String market;

    /**
     * stockType, hkType and st start as empty strings when the no-argument constructor is used,
     * while the other five fields start as null. After unparcelling, these three hold whatever was
     * written, which can be null.
     */
    public String stockType = "";

    public String hkType = "";

    public String st = "";

    public SearchResultItem() {
    }

    /**
     * Assigns every field, so the empty-string defaults are replaced by the values from the
     * parcel.
     */
    protected SearchResultItem(Parcel in) {
        stockId = in.readString();
        name = in.readString();
        subtype = in.readString();
        pinyin = in.readString();
        market = in.readString();
        stockType = in.readString();
        this.hkType = in.readString();
        this.st = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getStockId() {
        return stockId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SearchResultItem{" +
                "stockID='" + stockId + '\'' +
                ", name='" + name + '\'' +
                ", subtype='" + subtype + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", market='" + market + '\'' +
                ", stockType=" + stockType +
                ", hkType=" + hkType + '\'' +
                ", st='" + st +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockId);
        dest.writeString(name);
        dest.writeString(subtype);
        dest.writeString(pinyin);
        dest.writeString(market);
        dest.writeString(stockType);
        dest.writeString(hkType);
        dest.writeString(st);
    }

    public static final Creator<SearchResultItem> CREATOR = new Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel in) {
            return new SearchResultItem(in);
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };
}
