/*
 * Holds a title and a content string for Parcel transfer, laid out like BigEventNotificationItem:
 * two strings, title first, read back through CREATOR.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Importantnotice implements Parcelable {

    public String title;

    public String content;

    public Importantnotice() {

    }

    /**
     * The read order must match writeToParcel, and null strings survive the round trip as null.
     */
    public Importantnotice(Parcel in) {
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

    public static final Creator<Importantnotice> CREATOR = new Creator<Importantnotice>() {
        @Override
        public Importantnotice createFromParcel(Parcel in) {
            return new Importantnotice(in);
        }

        @Override
        public Importantnotice[] newArray(int size) {
            return new Importantnotice[size];
        }
    };
}
