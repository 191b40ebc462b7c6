/*
 * Holds a date and a value, both as strings, and moves them through a Parcel. FundValueInfo
 * resolves the elements of its list with this class's loader.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class FundValueInfoItem implements Parcelable {
    public String date;

    public String value;

    public FundValueInfoItem() {

    }

    /**
     * Reads date and then value, matching writeToParcel. No parsing happens, so the strings come
     * back exactly as they were written.
     */
    public FundValueInfoItem(Parcel in) {
        this.date = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(date);
        dest.writeString(value);
    }

    public static final Creator<FundValueInfoItem> CREATOR = new Creator<FundValueInfoItem>() {
        @Override
        public FundValueInfoItem createFromParcel(Parcel in) {
            return new FundValueInfoItem(in);
        }

        @Override
        public FundValueInfoItem[] newArray(int size) {
            return new FundValueInfoItem[size];
        }
    };
}
