/*
 * Holds one page of detail records from parse3373, keyed by absolute position in the inherited
 * list. It also sums up the records' business type in a single byte: parse3373 calls updateType
 * once for each record it reads. update copies another page's type, decimal and property after the
 * base class update.
 */
package com.android.dazhihui.ui.model.stock.bond

class Bond3373 : BondArrayModel<BondBiddingItem>() {
    var decimal: Byte = 0
    var property: Short = 0
    var type: Byte = -1 // 1:预约,2:发起,3:应价,-1:未设置

    override fun toString(): String {
        return "Bond3373(decimal=$decimal, property=$property, position=$position, total=$total, count=$count, list.size=${items?.size()})"
    }

    fun update(source: Bond3373) {
        super.update(source)
        type = source.type
        decimal = source.decimal
        property = source.property
    }

    /**
     * 更新 [type] 字段：只处理 dealType 为 1~3 的明细；
     * 初始为 -1 时写入其 businessType，之后出现不同的 businessType 时置为 0。
     */
    fun updateType(item: BondBiddingItem) {
        if (item.dealType == 1 || item.dealType == 2 || item.dealType == 3) {
            // Example: businessType values 2, 2, 3 move type from -1 to 2, then 2, then 0. A first
            // businessType outside 1 to 3 is stored as it is and never changes afterwards, since
            // the later checks only match 0 to 3.
            if (type.toInt() == -1) {
                type = item.businessType.toByte()
            } else if (type.toInt() == 0 || type.toInt() == 1 || type.toInt() == 2 || type.toInt() == 3) {
                if (type.toInt() != item.businessType) {
                    type = 0
                }
            }
        }
    }
}
