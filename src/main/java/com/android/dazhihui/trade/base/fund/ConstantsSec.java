/*
 * Mutable process-wide statics; readers see the last assigned value.
 */
package com.android.dazhihui.trade.base.fund;

/**
 * 适当性流程所报的渠道与产品类别（LOF 基金详情确认后随 startWithFields 送出）；未设时为空串。
 */
public class ConstantsSec {
    public static String channelType = "";
    public static String productType = "";
}
