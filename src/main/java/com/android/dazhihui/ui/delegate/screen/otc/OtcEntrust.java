package com.android.dazhihui.ui.delegate.screen.otc;

/**
 * 场外产品认购的共用数据：accountOpened 为刚开过户（开户页置位）；OtcEntrustItem 为一份产品协议
 * （认购页 OtcEntrustV2 与理财产品页解析、签署用）。
 */
public class OtcEntrust {
    public static boolean accountOpened;

    /** 一份产品协议（以 \u0002 分隔，每 4 段一份）：名称、协议编号、类别（"0" 向柜台签、"1" 打开 url）、地址 */
    public static class OtcEntrustItem {
        public String name;
        public String code;
        public String type;
        public String url;
    }
}
