/*
 * Carries a title and a content string through an Android Parcel. writeToParcel and the Parcel
 * constructor that CREATOR calls must handle the two strings in the same order, title first.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class BigEventNotificationItem implements Parcelable {
    public String title;

    public String content;

    public BigEventNotificationItem() {
    }

    /**
     * Reads the strings in the order writeToParcel wrote them, and a null string that was written
     * comes back as null.
     */
    public BigEventNotificationItem(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<BigEventNotificationItem> CREATOR = new Creator<BigEventNotificationItem>() {
        @Override
        public BigEventNotificationItem createFromParcel(Parcel in) {
            return new BigEventNotificationItem(in);
        }

        @Override
        public BigEventNotificationItem[] newArray(int size) {
            return new BigEventNotificationItem[size];
        }
    };
}
