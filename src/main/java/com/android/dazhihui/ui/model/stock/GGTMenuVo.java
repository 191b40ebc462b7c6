/*
 * Holds the parsed hgtIndex menu reply: a header carrying the fetch time and a data block with the
 * menu items, and it can tell whether that time falls on today.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GGTMenuVo implements Serializable {

    private static final long serialVersionUID = 8584392639069175039L;

    public Header header;

    public Data data;

    public class Header {
        public String vs;
        public long time = System.currentTimeMillis();
        public String error;
    }

    public class Data {
        public List<MenuItem> hgtIndex;
    }

    /**
     * Formats both times as yyyy-MM-dd in the default time zone and compares the strings; a fetch
     * at 23:50 and a check at 00:10 the next day give different dates, so it returns false. header
     * must be non-null.
     */
    public boolean isSameDay(){
        long time = System.currentTimeMillis();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String sTime = format.format(header.time);
        String sNewTime = format.format(time);

        return sNewTime.equals(sTime);
    }

    public static class MenuItem {
        public String fname;
        public int id;
        public int countid = 0;
        public String urlPath;
        public int type;
    }

}
