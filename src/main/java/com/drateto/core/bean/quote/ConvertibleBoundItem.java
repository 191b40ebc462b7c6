/*
 * Holds one convertible bond quote as string fields and lets it travel through an Android Parcel:
 * writeToParcel writes five fields, the Parcel constructor reads them back in the same order, and
 * CREATOR calls that constructor to rebuild items.
 */
package com.drateto.core.bean.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Convertible bond bound item data structure.
 * Market and subtype are not written to the parcel.
 */
public class ConvertibleBoundItem implements Parcelable {

    /** Convertible bond code. */
    public String code;

    /** Convertible bond name. */
    public String name;

    /** Market identifier. */
    public String market;

    /** Sub-type. */
    public String subtype;

    /** Latest traded price. */
    public String lastPrice;

    /** Previous close price. */
    public String preClosePrice;

    /** Premium rate. */
    public String premium;

    public ConvertibleBoundItem() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (code, name, lastPrice, preClosePrice,
     * premium); swapping either side shifts values into the wrong fields, and market and subtype
     * stay null here.
     */
    protected ConvertibleBoundItem(Parcel in) {
        code = in.readString();
        name = in.readString();
        lastPrice = in.readString();
        preClosePrice = in.readString();
        premium = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(lastPrice);
        dest.writeString(preClosePrice);
        dest.writeString(premium);
    }

    /**
     * The Parcelable contract requires this static CREATOR field; newArray returns an array of the
     * given size filled with nulls.
     */
    public static final Creator<ConvertibleBoundItem> CREATOR = new Creator<ConvertibleBoundItem>() {
        @Override
        public ConvertibleBoundItem createFromParcel(Parcel in) {
            return new ConvertibleBoundItem(in);
        }

        @Override
        public ConvertibleBoundItem[] newArray(int size) {
            return new ConvertibleBoundItem[size];
        }
    };

    @Override
    public String toString() {
        // For an item rebuilt from a parcel, market and subtype print as "null".
        return "ConvertibleBoundItem{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", market='" + market + '\'' +
                ", subtype='" + subtype + '\'' +
                ", lastPrice='" + lastPrice + '\'' +
                ", preClosePrice='" + preClosePrice + '\'' +
                ", premium='" + premium + '\'' +
                '}';
    }
}
