/*
 * Plain holder for one day of margin financing and lending figures, all kept as unparsed strings.
 */
package com.android.dazhihui.ui.widget.stockchart.rzrq;

/**
 * K 线上一个交易日的融资融券：截止日期、融资买入额与余额、融券卖出量、余量与余额。
 */
public class RzrqItem {
    public String jzrq;
    public String rzmre;
    public String rzye;
    public String rqmcl;
    public String rqyl;
    public String rqye;
}
