/*
 * Component that takes a new data model through update and resets through clear.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

interface IViewData<DataModel> {
    fun update(dataModel: DataModel)
    fun clear()
}
