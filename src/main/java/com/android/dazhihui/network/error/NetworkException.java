/*
 * Checked exception that carries only a message describing a network failure.
 */
package com.android.dazhihui.network.error;

public class NetworkException extends Exception {
    public NetworkException(String detailMessage) {
        super(detailMessage);
    }
}
