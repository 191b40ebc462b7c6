package com.android.dazhihui.ui.model.stock;

/**
 * 指标服务（WebSocket，qid "ACE"）推来的逐笔资金数据：mCode 为股票代码，
 * mData 每行为 [时间, 值1, 值2, 值3]。
 */
public class ZhuBiDataVo {
    public String mCode;
    public double[][] mData;
}
