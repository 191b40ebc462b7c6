package com.drateto.core.network;

/**
 * The interface for message relative events .
 */
public interface MessageCallback {

    /**
     * Called for each incoming message.
     */
    void onMessageArrived(PushMessage message);

    /**
     * Called after a message has been sent.
     */
    void onMessageSent(PushMessage message);

}
