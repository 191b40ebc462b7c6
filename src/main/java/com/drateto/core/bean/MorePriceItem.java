/*
 * Parcelable price level that pairs a price with its resting order volume, both strings, so lists
 * of levels can be passed between Android components.
 */
package com.drateto.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MorePriceItem implements Parcelable {

    private String price; //价格
    private String volume; //挂单量

    /**
     * Android looks up this static field to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<MorePriceItem> CREATOR = new Parcelable.Creator<MorePriceItem>() {
        @Override
        public MorePriceItem createFromParcel(Parcel source) {
            return new MorePriceItem(source);
        }

        @Override
        public MorePriceItem[] newArray(int size) {
            return new MorePriceItem[size];
        }
    };
    /**
     * Reads price first and volume second, the same order writeToParcel writes them. Changing one
     * order without the other swaps the two values.
     */
    protected MorePriceItem(Parcel in) {
        price = in.readString();
        volume = in.readString();
    }

    public MorePriceItem() {

    }

    @Override
    public String toString() {
        return "MorePriceItem{" +
                "price='" + price + '\'' +
                ", volume='" + volume + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(volume);
    }
}
