package com.android.dazhihui.ui.delegate.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a trade menu: its name, id and entries.
 */
public class MenuGroup {
    public final String name;
    public final int id;
    public final List<MenuChild> children = new ArrayList<>();

    public MenuGroup(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public void addChild(MenuChild child) {
        children.add(child);
    }
}
