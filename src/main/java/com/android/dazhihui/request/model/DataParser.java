/*
 * Turns a trade reply packet into a result object; may throw on failure.
 */
package com.android.dazhihui.request.model;

import com.android.dazhihui.trade.protocol.TradePacket;

/**
 * 把交易应答包解析成数据对象。
 */
public interface DataParser {
    Object parse(TradePacket packet) throws Exception;
}
