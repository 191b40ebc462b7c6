/*
 * Result of a network request: an error code, optionally the trade packet received and its
 * message, plus caller-supplied extra data.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.trade.protocol.TradePacket;

public class NetworkResult extends BaseResult {
    private int errorCode;
    private String message;
    private TradePacket dataHolder;

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public TradePacket getDataHolder() {
        return dataHolder;
    }

    public NetworkResult(int errorCode, TradePacket dataHolder, Object extraData) {
        this.errorCode = errorCode;
        // The message is copied from the packet only when one is given; with a null packet
        // getMessage returns null.
        if (dataHolder != null) {
            this.message = dataHolder.getMessage();
        }

        this.dataHolder = dataHolder;
        setExtraData(extraData);
    }

    public NetworkResult(int errorCode, Exception network_error, Object extraData) {
        this.errorCode = errorCode;
        setExtraData(extraData);
    }

    /**
     * Code-only form: message and data holder both stay null.
     */
    public NetworkResult(int errorCode, Object extraData) {
        this.errorCode = errorCode;
        setExtraData(extraData);
    }
}
