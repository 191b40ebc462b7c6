/*
 * Holds one tip entry. Gson maps the short JSON keys (config, flag, info, lb, rb, value) onto
 * readable property names. Every field is a nullable string, so a missing key leaves null, and the
 * force-read flag stays text rather than a boolean.
 */
package com.android.dazhihui.ui.model.trade

import com.google.gson.annotations.SerializedName

data class TipJsonSubBean(
    /**
     * 页面配置的版本
     */
    @SerializedName("config")
    var version: String?,
    /**
     * 识别是交易登陆，资金还是其他页面
     */
    @SerializedName("flag")
    var flag: String?,
    /**
     * 提示框的内容
     */
    @SerializedName("info")
    var content: String?,
    /**
     * 是否强制阅读
     */
    @SerializedName("lb")
    var isForceRead: String?,
    /**
     * 弹出的时机
     */
    @SerializedName("rb")
    var configType: String?,
    /**
     * 提示的标题
     */
    @SerializedName("value")
    var title: String?
)
