/*
 * Holds the parsed index configuration: a header with the fetch time and a data block whose
 * indexdb list maps numeric ids to string lists, plus a same-day check on that time.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GlobalMenuVo implements Serializable {

    private static final long serialVersionUID = 8584392639069175039L;

    public Header header;

    public Data data;

    public class Header {
        public String vs;
        public long time = System.currentTimeMillis();
        public String error;
    }

    public class Data {
        public List<MenuItem> indexdb;
    }

    /**
     * Compares yyyy-MM-dd strings of the stored time and now; 08:00 and 22:00 on one date give
     * equal strings, so it returns true. header must not be null.
     */
    public boolean isSameDay(){
        long time = System.currentTimeMillis();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String sTime = format.format(header.time);
        String sNewTime = format.format(time);

        return sNewTime.equals(sTime);
    }

    public static class MenuItem {
        public int id;
        public List<String> codes;
    }

}
