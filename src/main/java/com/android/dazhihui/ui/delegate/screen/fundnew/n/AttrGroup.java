/*
 * Serializable named group of AttrValue options, filled by FilterPopup.loadGroups and drawn as one
 * row by AttrGroupAdapter.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.n;

import java.io.Serializable;
import java.util.List;

public class AttrGroup implements Serializable {
    private String name;
    private List<AttrValue> values;

    public String getName() {
        return name;
    }

    public List<AttrValue> getValues() {
        return values;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(List<AttrValue> values) {
        this.values = values;
    }

    public void setRemark(String s) {
    }
}
