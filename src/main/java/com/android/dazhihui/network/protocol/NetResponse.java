package com.android.dazhihui.network.protocol;

/**
 * Marker type for anything passed to handleResponse; the setters are those a parsed quote reply
 * (ResponsePacket) fills in, and do nothing for other replies.
 */
public interface NetResponse {

    default void setCompressed(boolean compressed) {
    }

    default void setReady(boolean ready) {
    }

    default void setListener(Object listener) {
    }

    default void setPayload(byte[] data) {
    }
}
