/*
 * Holds shared state for right-side detail panels: the deal type, the bond, and parallel arrays of
 * display texts and colors whose length is fixed at construction. getItemSource returns null for
 * every index here. getColors hands out the array itself, so callers see any later writes to it.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView;
import com.android.dazhihui.util.InteractionType;

/**
 * Base right detail data.
 *
 * @param <Item> Data source.
 */
public abstract class BaseRightDetailData<Item> implements IBondDetailSwitchView.IRefreshData<Item> {

    /**
     * Deal type.
     */
    protected final InteractionType deal;
    /**
     * Vo.
     */
    protected final BondVo bondVo;
    /**
     * Show texts.
     */
    protected final String[] result;
    /**
     * Specify every show text color.
     */
    protected final int[] colors;

    /**
     * result and colors share the length displayLineCount, and entry i of one pairs with entry i
     * of the other.
     */
    BaseRightDetailData(InteractionType deal, BondVo bondVo, int displayLineCount) {
        this.deal = deal;
        this.bondVo = bondVo;
        this.result = new String[displayLineCount];
        this.colors = new int[displayLineCount];
    }

    @Override
    public Item getItemSource(int which) {
        return null;
    }

    @Override
    public int[] getColors() {
        return colors;
    }
}
