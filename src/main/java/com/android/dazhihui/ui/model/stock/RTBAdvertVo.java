/*
 * Data holder with public fields and no behavior: an id, a test flag, an ad unit of height, id and
 * width strings, a device record and a geo record holding an IP string.
 */
package com.android.dazhihui.ui.model.stock;

public class RTBAdvertVo {
    public Adunit adunit;
    public Device device;
    public Geo geo;
    public String id;
    public boolean istest;

    public static class Adunit {
        public String height;
        public String id;
        public String width;
    }

    public static class Device {
        public int carrier;
        public int connectiontype;
        public String deviceid;
        public String os;
        public String osv;
        public int type;
        public String ua;
    }

    public static class Geo {
        public String ip;
    }
}
