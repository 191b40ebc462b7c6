/*
 * Holds two optional lists of quantity strings, one for buying and one for selling, and copies
 * them through a Parcel or through clone. Each list is written as a marker int followed by the
 * list, so a null list stays null instead of becoming empty.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.core.log.NetLog;

import java.util.ArrayList;

public class OrderQuantityItem implements Parcelable,Cloneable {

    public ArrayList<String> buyQuantities;

    public ArrayList<String> sellQuantities;

    public OrderQuantityItem() {

    }

    public OrderQuantityItem(Parcel in) {

        // The marker is only compared with -1. For a present list the marker is the size, which is
        // discarded because readStringList reads its own length. For example, ["100","200"] is
        // written as 2 followed by the list.
        if (in.readInt() == -1) {
            buyQuantities = null;
        } else {
            buyQuantities = new ArrayList<>();
            in.readStringList(buyQuantities);
        }
        if (in.readInt() == -1) {
            sellQuantities = null;
        } else {
            sellQuantities = new ArrayList<>();
            in.readStringList(sellQuantities);
        }
    }

    @Override
    public Object clone() {
        OrderQuantityItem obj = null;
        try {
            obj = (OrderQuantityItem) super.clone();
        } catch (CloneNotSupportedException e) {
            NetLog.logException(e);
        }

        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        if (buyQuantities == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(buyQuantities.size());
            dest.writeStringList(buyQuantities);
        }
        if (sellQuantities == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(sellQuantities.size());
            dest.writeStringList(sellQuantities);
        }
    }

    public static final Creator<OrderQuantityItem> CREATOR = new Creator<OrderQuantityItem>() {
        @Override
        public OrderQuantityItem createFromParcel(Parcel in) {
            return new OrderQuantityItem(in);
        }

        @Override
        public OrderQuantityItem[] newArray(int size) {
            return new OrderQuantityItem[size];
        }
    };
}
