/*
 * Handles nothing: handle ignores its arguments and forwards to no next handler.
 */
package com.drateto.core.handler;

public class TerminalHandler extends BaseTaskHandler {

    public TerminalHandler(int type) {
        super(type);
    }

    @Override
    public void handle(String symbol, String valueString, int type) {
        getType();
    }
}
