package com.drateto.core.bean.hours;

import android.text.TextUtils;

/**
 * Open and close boundaries of a trading session.
 * <p>
 * Each boundary is a date string followed by a HHMM time string. The date part defaults to
 * 1970-01-01.
 * </p>
 */
public class TradingHours {
    /** Opening boundary: date string + HHMM (date defaults to 1970-01-01). */
    public String openTime = "19700101";

    /** Closing boundary: date string + HHMM (date defaults to 1970-01-01). */
    public String closeTime = "19700101";

    /** Set via {@link #setOpenHhMm(String)}; appended by {@link #setOpenTime(String)}. */
    private String openHhMm = "0000";

    /** Set via {@link #setCloseHhMm(String)}; appended by {@link #setCloseTime(String)}. */
    private String closeHhMm = "0000";

    /**
     * Left-pads {@code padded} with one zero for each character that {@code value} is shorter
     * than 4. Null or empty {@code value} yields "0000".
     *
     * @param value   The raw time fragment, used for the empty check and the length.
     * @param padded  The string that gets padded.
     */
    private String padTime(String value, String padded) {
        if (TextUtils.isEmpty(value)) {
            return "0000";
        }
        int c = 4 - value.length();
        String bu = padded;
        for (int i = 0; i < c; i++) {
            bu = "0" + bu;
        }
        return bu;
    }

    public String getCloseTime() {
        return closeTime;
    }

    /**
     * Normalizes a HHMM segment to 4 characters for use in subsequent
     * {@link #setCloseTime(String)} calls. Short values are left-padded with zeros.
     */
    public void setCloseHhMm(String hhmm) {
        this.closeHhMm = padTime(hhmm, hhmm);
    }

    public String getOpenTime() {
        return openTime;
    }

    /** Combines a date with the stored HHMM to form the full close boundary. */
    public void setCloseTime(String time) {
        this.closeTime = time + closeHhMm;
    }

    /**
     * Normalizes a HHMM segment to 4 characters for use in subsequent
     * {@link #setOpenTime(String)} calls.
     */
    public void setOpenHhMm(String hhmm) {
        this.openHhMm = padTime(hhmm, hhmm);
    }

    /** Combines a date with the stored HHMM to form the full open boundary. */
    public void setOpenTime(String time) {
        this.openTime = time + openHhMm;
    }

    @Override
    public String toString() {
        return "TimeZone{" + "openTime='" + openTime + '\'' + ", closeTime='" + closeTime + '\'' + ", openHhMm='" + openHhMm + '\'' + ", closeHhMm='"
                + closeHhMm + '\'' + '}';
    }
}
