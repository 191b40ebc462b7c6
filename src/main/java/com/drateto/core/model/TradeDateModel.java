/*
 * Carries a date and three string date lists across Android Parcel boundaries. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field needs the same change on both sides.
 */
package com.drateto.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TradeDateModel implements Parcelable {
    public TradeDateModel() {}
    public String date;
    public ArrayList<String> dateList;
    public ArrayList<String> secondDateList;
    public ArrayList<String> thirdDateList;
    /**
     * Android uses this to rebuild single instances, through the Parcel constructor, and arrays of
     * them from a Parcel.
     */
    public static final Creator<TradeDateModel> CREATOR = new Creator<TradeDateModel>() {
        @Override
        public TradeDateModel createFromParcel(Parcel initParcel) {
            return new TradeDateModel(initParcel);
        }

        @Override
        public TradeDateModel[] newArray(int size) {
            return new TradeDateModel[size];
        }
    };

    public TradeDateModel(Parcel initParcel) {
        date = initParcel.readString();
        dateList = initParcel.createStringArrayList();
        secondDateList = initParcel.createStringArrayList();
        thirdDateList = initParcel.createStringArrayList();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel destinationParcel, int flags) {
        destinationParcel.writeString(date);
        destinationParcel.writeStringList(dateList);
        destinationParcel.writeStringList(secondDateList);
        destinationParcel.writeStringList(thirdDateList);
    }
}
