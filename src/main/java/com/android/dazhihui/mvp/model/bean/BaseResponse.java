/*
 * Alongside a reply model's parsed fields, carries the extra data the request supplied and the
 * TradePacket the reply arrived in; both stay null until set.
 */
package com.android.dazhihui.mvp.model.bean;

import com.android.dazhihui.trade.protocol.TradePacket;

/**
 * 解析出的应答数据的基类：带着请求的附加数据和原始应答包。
 */
public class BaseResponse {
    private Object extraData;
    private TradePacket dataHolder;

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public TradePacket getDataHolder() {
        return dataHolder;
    }

    public void setDataHolder(TradePacket dataHolder) {
        this.dataHolder = dataHolder;
    }
}
