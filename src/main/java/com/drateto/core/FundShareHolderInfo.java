/*
 * Pairs a fund code and name with a list of FundShareHolderInfoItem entries and moves them through
 * a Parcel. The code, then the name, then the holders list are written and read in that fixed
 * order, and CREATOR delegates to the Parcel constructor.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FundShareHolderInfo implements Parcelable {
    public String fundCode;
    public String fundName;
    public ArrayList<FundShareHolderInfoItem> holders;

    public FundShareHolderInfo() {

    }

    public FundShareHolderInfo(Parcel in) {
        this.fundCode = in.readString();
        this.fundName = in.readString();
        // readList adds elements to the list it is given rather than returning one, so holders is
        // allocated first and is non-null after unparcelling.
        this.holders = new ArrayList<>();
        in.readList(holders, FundShareHolderInfoItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fundCode);
        dest.writeString(fundName);
        dest.writeList(holders);
    }

    public static final Creator<FundShareHolderInfo> CREATOR = new Creator<FundShareHolderInfo>() {
        @Override
        public FundShareHolderInfo createFromParcel(Parcel in) {
            return new FundShareHolderInfo(in);
        }

        @Override
        public FundShareHolderInfo[] newArray(int size) {
            return new FundShareHolderInfo[size];
        }
    };
}
