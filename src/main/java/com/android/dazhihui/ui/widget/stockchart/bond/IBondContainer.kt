/*
 * Contract for the ViewGroup that hosts bond views, typed on itself so children reach it as C. It
 * exposes the bond data, the switch mode and the price view.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.view.ViewGroup
import com.android.dazhihui.ui.model.stock.bond.BondVo
import com.android.dazhihui.util.InteractionType
import com.android.dazhihui.util.QueryScope

interface IBondContainer<C> : IBondView<C> where C : ViewGroup, C : IBondContainer<C>{
    val bondData: BondVo?
    val detailSwitchMode: IBondDetailSwitchView.BondDetailSwitchViewMode?

    val priceView: BondPriceView<C>?

    val mode: QueryScope
        get() = QueryScope.DEAL

    val dealType: InteractionType
        get() = InteractionType.ALL

}
