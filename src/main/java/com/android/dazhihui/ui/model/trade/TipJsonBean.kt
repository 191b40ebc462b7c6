/*
 * Holds the tip dialog items parsed from JSON as a list. Each overridden member only calls the
 * ArrayList version, so lookups, removal and size behave exactly like the base list, and removeAt
 * still throws on an index outside the list.
 */
package com.android.dazhihui.ui.model.trade

/**
 * 交易的提示弹窗的JsonBean，为列表
 */
class TipJsonBean : ArrayList<TipJsonBeanItem>() {
    override val size: Int
        get() = super.size

    override fun contains(element: TipJsonBeanItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: TipJsonBeanItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: TipJsonBeanItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: TipJsonBeanItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): TipJsonBeanItem {
        return super.removeAt(index)
    }
}
