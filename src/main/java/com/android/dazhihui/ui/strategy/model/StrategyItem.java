/*
 * Serializable holder for one strategy entry's name, description and icon flag, so a list of them
 * can travel in a Bundle from the protocol screen to the strategy menu.
 */
package com.android.dazhihui.ui.strategy.model;

import java.io.Serializable;

public class StrategyItem implements Serializable {
    private String depict;
    private String icon;
    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepict() {
        return this.depict;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
