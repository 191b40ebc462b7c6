/*
 * Holds one trade field as mutable strings: code, display text, title, a flag and an extra value.
 * copy gives a new field that shares the code, text and flag.
 */
package com.android.dazhihui.network.protocol;

public class TradeField {
    private String title;
    private String code;
    private String text;
    /**
     * Reads "0" until setFlag is called; copy carries the current value over.
     */
    private String flag = "0";

    public TradeField() {
    }

    // Copies code, text and flag; title and extra are not copied
    public TradeField copy() {
        TradeField field = new TradeField();
        field.code = this.code;
        field.text = this.text;
        field.flag = this.flag;

        return field;
    }

    public String getText() {
        return text;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlag() {
        return this.flag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    private String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtra() {
        return extra;
    }
}
