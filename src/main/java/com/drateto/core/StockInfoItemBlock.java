/*
 * Holds a block code and name for Parcel transfer. The protected Parcel constructor, reached
 * through CREATOR, reads the two strings in the order writeToParcel writes them.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class StockInfoItemBlock implements Parcelable {
    public String blockCode;
    public String blockName;

    public StockInfoItemBlock() {

    }

    /**
     * blockCode must be read before blockName. Reading the two strings in the wrong order would
     * swap the values without any error.
     */
    protected StockInfoItemBlock(Parcel in) {

        blockCode = in.readString();
        blockName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(blockCode);
        dest.writeString(blockName);
    }

    public static final Creator<StockInfoItemBlock> CREATOR = new Creator<StockInfoItemBlock>() {
        @Override
        public StockInfoItemBlock createFromParcel(Parcel in) {
            return new StockInfoItemBlock(in);
        }

        @Override
        public StockInfoItemBlock[] newArray(int size) {
            return new StockInfoItemBlock[size];
        }
    };
}
