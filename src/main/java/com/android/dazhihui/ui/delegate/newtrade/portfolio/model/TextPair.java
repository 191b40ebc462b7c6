/*
 * Pairs a code with a name, with no setters; the empty constructor leaves both null.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

public class TextPair {
    private String code;
    private String name;

    public TextPair() {

    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public TextPair(String code, String name) {
        this.name = name;
        this.code = code;
    }
}
