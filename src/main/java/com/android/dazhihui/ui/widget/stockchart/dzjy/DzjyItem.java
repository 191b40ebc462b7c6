/*
 * Plain holder for one block-trade record, every field kept as an unparsed string with no checks.
 */
package com.android.dazhihui.ui.widget.stockchart.dzjy;

/**
 * K 线上的一笔大宗交易：交易日期、成交价、当日收盘、折溢价比例、成交量与金额、买卖营业部。
 */
public class DzjyItem {
    public String jyrq;
    public String jg;
    public String drsp;
    public String zyjbl;
    public String cjl;
    public String cjje;
    public String mrf;
    public String mcf;
}
