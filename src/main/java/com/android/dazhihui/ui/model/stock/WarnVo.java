/*
 * Alert message holder with public fields used directly; ParamData groups the strings, the float
 * price and the long time that go with one message.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 预警信息
 */
public class WarnVo {

    public int MsgType;
    public String msg;
    public int MsgSubType;
    public ParamData Param;
    public int md;

    public static class ParamData {

        public String URL;
        public String Home;
        public String Center;
        public String Cloud;
        public String Msg;
        public String Strategy;
        public String Name;
        public String Code;
        public float Price;
        public long Time;
    }
}
