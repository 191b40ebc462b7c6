/*
 * Holds a stock code and name for Parcel transfer, and the protected Parcel constructor reached
 * through CREATOR reads both strings back in the order they were written.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class StockInfoItemHKI implements Parcelable {
    public String stockCode;

    public String stockName;

    public StockInfoItemHKI() {

    }

    /**
     * Reads stockCode and then stockName to match writeToParcel, and a null that was written is
     * read back as null.
     */
    protected StockInfoItemHKI(Parcel in) {

        stockCode = in.readString();
        stockName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(stockCode);
        dest.writeString(stockName);
    }

    public static final Creator<StockInfoItemHKI> CREATOR = new Creator<StockInfoItemHKI>() {
        @Override
        public StockInfoItemHKI createFromParcel(Parcel in) {
            return new StockInfoItemHKI(in);
        }

        @Override
        public StockInfoItemHKI[] newArray(int size) {
            return new StockInfoItemHKI[size];
        }
    };
}
