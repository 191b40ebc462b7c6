/*
 * Carries the signing fields of one 12376 reply between screens as a Parcelable, so it can travel
 * in Intent extras. All fields are final and are set once, through the public constructor or from
 * a Parcel. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The electronic signing a 12376 reply asks for: the fund (1090) and fund company (1115), the
 * signing account (1800), the agreement's product code (1864), the sign type (1819), the account
 * type (1021), the prompt (1865), the agreement text (1867) and the agreements it lists.
 */
public class ElecSignInfo implements Parcelable {
    public final String fundCode;
    public final String fundCompanyCode;
    public final String signAccount;
    public final String productCode;
    public final String signType;
    public final String accountType;
    public final String promptText;
    public final String document;
    /**
     * The agreements to sign, written and read as a typed list of SignDomin through
     * SignDomin.CREATOR.
     */
    public final ArrayList<SignDomin> signDomins;

    public ElecSignInfo(String fundCode, String fundCompanyCode, String signAccount, String productCode,
            String signType, String accountType, String promptText, String document, ArrayList<SignDomin> signDomins) {
        this.fundCode = fundCode;
        this.fundCompanyCode = fundCompanyCode;
        this.signAccount = signAccount;
        this.productCode = productCode;
        this.signType = signType;
        this.accountType = accountType;
        this.promptText = promptText;
        this.document = document;
        this.signDomins = signDomins;
    }

    protected ElecSignInfo(Parcel in) {
        // Reads eight strings and then the list, in exactly the order writeToParcel writes them.
        // Adding, removing or reordering a field in only one of the two methods shifts every later
        // value into the wrong field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.createTypedArrayList(SignDomin.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is fundCode … document and then signDomins, and it must match the
        // reads in the Parcel constructor.
        dest.writeString(fundCode);
        dest.writeString(fundCompanyCode);
        dest.writeString(signAccount);
        dest.writeString(productCode);
        dest.writeString(signType);
        dest.writeString(accountType);
        dest.writeString(promptText);
        dest.writeString(document);
        dest.writeTypedList(signDomins);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable lookup point: createFromParcel goes through the Parcel constructor, and newArray
     * returns an empty array of the requested size.
     */
    public static final Creator<ElecSignInfo> CREATOR = new Creator<ElecSignInfo>() {
        @Override
        public ElecSignInfo createFromParcel(Parcel in) {
            return new ElecSignInfo(in);
        }

        @Override
        public ElecSignInfo[] newArray(int size) {
            return new ElecSignInfo[size];
        }
    };
}
