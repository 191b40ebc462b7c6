/*
 * Base for receivers of a push message or an error code and text.
 */
package com.drateto.core.network;

public abstract class MessageHandler {

    public abstract void onError(int errorCode, String errorMsg);

    public abstract void onMessage(PushMessage message);
}
