package com.android.dazhihui.ui.model.stock;

/**
 * 指标服务（WebSocket，qid "ACE"）推来的逐笔资金数据：mCode 为股票代码，
 * mData 每行为 [时间, 值1, 值2, 值3]。
 */
public class ZhuBiDataVo {
    public String mCode;
    public double[][] mData;
    /** 每分钟 [主动资金累计（多空线）, 主动资金]，及两列的上下界。 */
    public float[][] mDKZH;
    public float maxZiJinLeiJi;
    public float minZiJinLeiJi;
    public float maxDuoKong;
    public float minDuoKong;
}
