package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One agreement to sign (e-signature agreement, contract): its name, agreement number, how it
 * opens (0 signed here, 1 the trade browser, 5 an outside link) and its address; the sign
 * information field 1867 holds four fields per agreement.
 */
public class SignDomin implements Parcelable {
    public final String name;
    public final String contractId;
    public final String type;
    public final String url;

    public SignDomin(String name, String contractId, String type, String url) {
        this.name = name;
        this.contractId = contractId;
        this.type = type;
        this.url = url;
    }

    protected SignDomin(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(contractId);
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignDomin> CREATOR = new Creator<SignDomin>() {
        @Override
        public SignDomin createFromParcel(Parcel in) {
            return new SignDomin(in);
        }

        @Override
        public SignDomin[] newArray(int size) {
            return new SignDomin[size];
        }
    };
}
