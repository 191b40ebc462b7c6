/*
 * Wraps a single string, source, so it can be passed in a Parcel. The Parcel constructor that
 * CREATOR calls reads back the one string that writeToParcel writes.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class GetAppSource implements Parcelable {

    public String source;

    public GetAppSource() {

    }

    /**
     * A null source that was written out is read back as null.
     */
    public GetAppSource(Parcel in) {
        this.source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(source);
    }

    public static final Creator<GetAppSource> CREATOR = new Creator<GetAppSource>() {
        @Override
        public GetAppSource createFromParcel(Parcel in) {
            return new GetAppSource(in);
        }

        @Override
        public GetAppSource[] newArray(int size) {
            return new GetAppSource[size];
        }
    };
}
