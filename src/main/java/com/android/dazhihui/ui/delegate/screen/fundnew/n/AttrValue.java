/*
 * One selectable filter option: goods holds the id sent on confirmation, value the label shown,
 * and selected the checkbox state that the adapters and FilterPopup read and toggle.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.n;

import java.io.Serializable;

public class AttrValue implements Serializable {

    private String goods;
    private String value;
    private String valueId;

    /**
     * Starts false, is toggled on tap in AttrGroupAdapter, and is cleared by reset.
     */
    private boolean selected;

    public String getGoods() {
        return goods;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return "SaleAttributeVo [goods=" + goods
                + ", value=" + value
                + ", goodsAndValId=" + valueId + "]";
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
