package com.android.dazhihui.ui.model.trade

/**
 * 提示主体JsonBean
 */
data class Data(
    /**
     * 子项列表
     */
    var kjxy: MutableList<TipJsonSubBean>?
)
