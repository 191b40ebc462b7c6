/*
 * Contract for views hosted in a bond container that react to changes of mode, deal type, stock
 * and data.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.app.Activity
import android.view.ViewGroup
import com.android.dazhihui.ui.model.stock.StockVo
import com.android.dazhihui.ui.screen.LookFace
import com.android.dazhihui.util.InteractionType
import com.android.dazhihui.util.QueryScope

interface IBondView<C> : ILookFaceView where C : ViewGroup, C : IBondContainer<C> {
    var container: C?

    override val displayLookFace: LookFace
        get() = container?.displayLookFace ?: super<ILookFaceView>.displayLookFace

    val viewAttachedActivity: Activity?
        get() = container?.viewAttachedActivity


    /**
     * Applies the mode before the deal type, so onChangeType(dealType) already sees the new mode.
     */
    fun onChangeType(mode: QueryScope, dealType: InteractionType) {
        onChangeMode(mode)
        onChangeType(dealType)
    }

    fun onChangeMode(mode: QueryScope)

    fun onChangeType(dealType: InteractionType)
    fun onChangeStock(stockVo: StockVo?)
    fun onDataChanged()

}
