/*
 * Holds a date string and a value string and lets Android carry them between components as a
 * Parcel; writeToParcel and the Parcel constructor must keep the same field order or the values
 * swap.
 */
package com.drateto.core.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class GBItem implements Parcelable {

    public String date;
    public String value;

    public GBItem(){

    }

    public GBItem(String date,String value){
        this.date = date;
        this.value = value;
    }

    /**
     * Reads fields in the order writeToParcel writes them, date first and then value.
     */
    protected GBItem(Parcel in) {
        date = in.readString();
        value = in.readString();
    }

    public static final Creator<GBItem> CREATOR = new Creator<GBItem>() {
        @Override
        public GBItem createFromParcel(Parcel in) {
            return new GBItem(in);
        }

        @Override
        public GBItem[] newArray(int size) {
            return new GBItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("GBItem{").append("date=\'").append(date);
        sb.append(value).append("\'}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(value);
    }
}
