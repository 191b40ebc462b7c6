/*
 * Pairs a fund code and name with a list of FundValueInfoItem entries for Parcel transfer.
 * writeToParcel and the protected Parcel constructor that CREATOR calls agree on the order: code,
 * then name, then values.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FundValueInfo implements Parcelable {

    public String fundCode;

    public String fundName;

    public ArrayList<FundValueInfoItem> values;

    public FundValueInfo() {
    }

    /**
     * This constructor is protected, so code outside the package and its subclasses gets instances
     * from CREATOR. values is allocated before readList because readList appends into it.
     */
    protected FundValueInfo(Parcel in) {
        this.fundCode = in.readString();
        this.fundName = in.readString();
        this.values = new ArrayList<>();
        in.readList(values, FundValueInfoItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(fundCode);
        dest.writeString(fundName);
        dest.writeList(values);
    }

    public static final Creator<FundValueInfo> CREATOR = new Creator<FundValueInfo>() {
        @Override
        public FundValueInfo createFromParcel(Parcel in) {
            return new FundValueInfo(in);
        }

        @Override
        public FundValueInfo[] newArray(int size) {
            return new FundValueInfo[size];
        }
    };
}
