/*
 * Pairs one tip's body data with its header. Either may be null.
 */
package com.android.dazhihui.ui.model.trade

data class TipJsonBeanItem(
    var data: Data?,
    var header: Header?
)
