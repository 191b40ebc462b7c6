/*
 * Holds one bond detail record as decoded by parseBiddingItem, together with the property flags
 * and decimal it was read with. Only the groups flagged in property are filled; the other fields
 * keep their defaults. The text getters turn the numeric codes into Chinese labels and fall back
 * to "--" for unknown or unset values. Price text is formatted with the stored decimal.
 */
package com.android.dazhihui.ui.model.stock.bond

import com.android.dazhihui.util.QuoteFormatter

/**
 * 债券行情 - 明细数据，包括实时明细、意向申报列表、单笔明细
 */
class BondBiddingItem(
    val property: Short,
    val decimal: Int
) {
    /**
     * Read first in every record, before time, price and amount.
     */
    var key: Int = 0
    /** 时间 */
    var time: Long = 0
    /** 指令价格 */
    var price: Long = 0
    /** 委托金额 */
    var amount: Long = 0
    /** 利率或收益率 */
    var rate: Int = 0
    /** 机构代码 */
    var code: String? = null
    /** 操作结果，1：成交，2：撤销 */
    var result: Byte? = null

    // 扩展属性
    /** 企业会话号 */
    var sessionCode: String? = null
    /** 1:预约,2:发起,3:应价 */
    var businessType: Int = 0
    /** 申报类型 */
    var dealType: Int = 0
    /** 日期 */
    var date: Long = 0
    /** 最小量 */
    var minVolume: Long = 0
    /** 价格上限，0 表示无价格上限 */
    var maxPrice: Long? = null
    /** 回购期限 */
    var period: Long = -1
    /**
     * Read as a plain int in the extension 2 group; it has no text getter here.
     */
    var settlement: Int = 0
    /** 附加说明 */
    var message: String? = null
    /** 契约种类 */
    var subjectType: String? = null
    /** 契约片段代码 */
    var subjectCode: String? = null
    /** 客服单元名称 */
    var customerServiceName: String? = null
    /** 交易商代码 */
    var traderCode: String? = null

    // 扩展属性 4
    /** 限制价格 */
    var limitPrice: Long? = null

    /**
     * decimal is left out of this text.
     */
    override fun toString(): String {
        return "BondBiddingItem(property=$property, key=$key, time=$time, price=$price" +
            ", amount=$amount" +
            ", rate=$rate, code=$code, result=$result" +
            ", sessionCode=$sessionCode, businessType=$businessType" +
            ", dealType=$dealType, date=$date, minVolume=$minVolume" +
            ", maxPrice=$maxPrice, period=$period, settlement=$settlement" +
            ", message=$message, subjectType=$subjectType, subjectCode=$subjectCode" +
            ", customerServiceName=$customerServiceName, traderCode=$traderCode" +
            ", limitPrice=$limitPrice)"
    }

    /** 金额为空或为 0 时显示 "--"，否则格式化显示 */
    fun formatDenomination(amount: Long?): String {
        // Works on the value passed in rather than on the amount field, so nullable fields such as
        // limitPrice can be passed too.
        return if (amount == null || amount == 0L) "--" else BondVo.formatVolume(amount)
    }

    /** 获取申报类型文本 */
    fun getBiddingType(): String {
        return BondVo.getBiddingType(dealType)
    }

    /** 获取业务类型 */
    fun getBusinessTypeText(): String {
        return when (businessType) {
            1 -> "预约"
            2 -> "发起"
            3 -> "应价"
            else -> "--"
        }
    }

    /** 获取成交结果 */
    fun getDealResult(): String {
        // result stays null when the extension 1 flag was off, and null falls to "--".
        return when (result?.toInt()) {
            1 -> "成交"
            2 -> "撤销"
            else -> "--"
        }
    }

    /** 获取价格上限文本，0 表示无价格上限 */
    fun getMaxPriceText(): String {
        // maxPrice is a mutable property, so it cannot be smart-cast after the null check; the
        // elvis is there only to satisfy the type checker. A non-zero value is formatted with the
        // item's decimal.
        return if (maxPrice == null) "--" else
            if (maxPrice == 0L) "无价格上限" else QuoteFormatter.formatFixedLong(maxPrice ?: 0L, decimal)
    }

}
