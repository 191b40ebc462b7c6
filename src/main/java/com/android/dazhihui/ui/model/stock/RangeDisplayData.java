/*
 * Holds one order-book view as parallel arrays in which each label slot has a price string, a
 * volume string and a price color, all sized from the label array given to the constructor.
 * FIVE_RANGE and TEN_RANGE are 10-label and 20-label sets that list the sell levels first and then
 * the buy levels. clear resets every slot to "--" in one color.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.Arrays;

public class RangeDisplayData {
    private static final String EMPTY = "--";
    public static final String[] FIVE_RANGE = new String[]{"卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五"};
    public static final String[] TEN_RANGE = new String[]{"卖十", "卖九", "卖八", "卖七", "卖六", "卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五", "买六", "买七", "买八", "买九", "买十"};
    public boolean decimalStyle;
    public final String[] labels;
    public final String[] prices;
    public final int[] priceColors;
    /**
     * Starts at -1, which matches no slot.
     */
    public int selectIndex = -1;
    public int textColor;
    public final String[] volumes;

    public RangeDisplayData(String[] labels) {
        this.labels = labels;
        this.prices = new String[labels.length];
        this.volumes = new String[labels.length];
        this.priceColors = new int[labels.length];
    }

    public void clear(int color) {
        this.textColor = color;
        this.decimalStyle = false;
        Arrays.fill(this.priceColors, color);
        Arrays.fill(this.prices, EMPTY);
        Arrays.fill(this.volumes, EMPTY);
    }

    public boolean isInvalid() {
        return this.labels.length == 0;
    }
}
