/*
 * Holds three strings and one int for Parcel transfer. CREATOR rebuilds an instance through the
 * Parcel constructor, which reads brokerCode, brokerName, market and kind in the same order that
 * writeToParcel writes them.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class BrokerInfoItem implements Parcelable {
    public String brokerCode;

    public String brokerName;

    public String market;

    public int kind;

    public BrokerInfoItem() {

    }

    /**
     * The read order here mirrors writeToParcel. Swapping two string reads would put each value
     * into the other field, and moving the int read would misalign every read after it.
     */
    public BrokerInfoItem(Parcel in) {
        this.brokerCode = in.readString();
        this.brokerName = in.readString();
        this.market = in.readString();
        this.kind = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(brokerCode);
        dest.writeString(brokerName);
        dest.writeString(market);
        dest.writeInt(kind);
    }

    public static final Creator<BrokerInfoItem> CREATOR = new Creator<BrokerInfoItem>() {
        @Override
        public BrokerInfoItem createFromParcel(Parcel in) {
            return new BrokerInfoItem(in);
        }

        @Override
        public BrokerInfoItem[] newArray(int size) {
            return new BrokerInfoItem[size];
        }
    };
}
