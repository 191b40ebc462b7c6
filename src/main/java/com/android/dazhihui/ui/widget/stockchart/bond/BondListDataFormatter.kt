package com.android.dazhihui.ui.widget.stockchart.bond

import com.android.dazhihui.ui.model.stock.bond.BondVo

/**
 * Subclasses fill the caller's arrays in place, so all three should have the same length.
 */
abstract class BondListDataFormatter<in ItemData> {
    var bondVo: BondVo? = null

    /**
     * 负责将原始数据转为 "名称+颜色+值"的组合，便于复用布局
     *
     * @param data 每一行的盘口数据
     * @param names 每一行的名称
     * @param values 每一行的值
     * @param colors 每一行的状态颜色
     */
    abstract fun format(data: ItemData?, names: Array<String>, values: Array<String?>, colors: IntArray)
}
