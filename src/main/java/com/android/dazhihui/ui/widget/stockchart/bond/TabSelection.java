/*
 * Keeps the last chosen bond deal type and query mode, which the getPrevious methods read back.
 * Both start as ALL and DEAL. The setters overwrite them, and reset puts them back to those
 * starting values.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class TabSelection {

    private static final InteractionType DEFAULT = InteractionType.ALL;

    private InteractionType bondDeal = DEFAULT;
    private QueryScope bondMode = QueryScope.DEAL;

    public InteractionType getPreviousBondDeal() {
        return bondDeal;
    }

    public QueryScope getPreviousBondMode() {
        return bondMode;
    }

    /**
     * There is no null check, so a null type is stored and later returned as it is.
     */
    public void onChangeBondDealType(InteractionType dealType) {
        this.bondDeal = dealType;
    }

    public void onChangeBondMode(QueryScope mode) {
        this.bondMode = mode;
    }

    public void reset() {
        bondDeal = InteractionType.ALL;
        bondMode = QueryScope.DEAL;
    }
}
