package com.drateto.core.bean;

/**
 * One entrust line. bs marks 0 for sell and 1 for buy, and every value is kept as text.
 */
public class TickEntrustItem {
    public String action; // 委托类型
    public String bs; // 0:Sell,1: Buy
    public String price; // 价格
    public String volume; // 委托量
    public String count; // 委托单数
    public String sn; // 序号
    public String time;
    public String timeText;

}
