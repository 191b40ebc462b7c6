/*
 * Holds a participant id and name for Parcel transfer. CREATOR delegates to the Parcel
 * constructor, which reads the two strings in the order writeToParcel writes them.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class HKParticipantItem implements Parcelable {

    public String participantId;

    public String participantName;

    public HKParticipantItem() {

    }

    /**
     * Reads participantId and then participantName. Both are strings, so reading them in the other
     * order would swap the values silently rather than throw.
     */
    public HKParticipantItem(Parcel in) {

         this.participantId = in.readString();
         this.participantName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(participantId);
        dest.writeString(participantName);
    }

    public static final Creator<HKParticipantItem> CREATOR = new Creator<HKParticipantItem>() {
        @Override
        public HKParticipantItem createFromParcel(Parcel in) {
            return new HKParticipantItem(in);
        }

        @Override
        public HKParticipantItem[] newArray(int size) {
            return new HKParticipantItem[size];
        }
    };
}
