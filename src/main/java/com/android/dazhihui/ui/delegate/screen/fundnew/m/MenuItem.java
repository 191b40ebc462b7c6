/*
 * Mutable entry behind one menu row: the label shown, a key, and an optional click listener that
 * MenuAdapter attaches to the row's text.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.m;

public class MenuItem {

    private MenuItemClickListener listener;
    private String label;
    private String key;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public MenuItemClickListener getListener() {
        return listener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListener(MenuItemClickListener listener) {
        this.listener = listener;
    }
}
