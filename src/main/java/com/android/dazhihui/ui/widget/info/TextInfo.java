/*
 * Holds a single text value exposed read-only through getText.
 */
package com.android.dazhihui.ui.widget.info;

public class TextInfo {
    private String text;

    public String getText() {
        return text;
    }
}
