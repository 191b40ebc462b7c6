package com.android.dazhihui.ui.delegate.model;

/**
 * An entry of a trade menu group: its name and id (group * 100 + position).
 */
public class MenuChild {
    public final String name;
    public final int id;

    public MenuChild(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
