/*
 * Indexed access to list items; getItemData may return null for an index.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

interface IListData<ItemData> {

    val itemCount: Int

    fun getItemData(index: Int): ItemData?
}
