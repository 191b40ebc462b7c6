/*
 * Holds one list layout: its detail labels plus matching header and row ListPaintData.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import com.android.dazhihui.ui.model.stock.ListPaintData

class BondBottomItemDrawerData(
        val detailLabels: Array<String>,
        val headerData: ListPaintData,
        val detailData: ListPaintData
)
