/*
 * Receives log text and outgoing request URLs with their header name/value pairs.
 */
package com.drateto.core.log;

public interface LogListener {

    void onLog(String log);

    void onRequest(String url, String[][] headers);

}
