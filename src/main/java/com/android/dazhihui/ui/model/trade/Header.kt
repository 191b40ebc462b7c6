/*
 * Holds the error code and version name of a tip response header.
 */
package com.android.dazhihui.ui.model.trade

data class Header(
    /**
     * 错误代码
     */
    var error: Int?,
    /**
     * 版本名
     */
    var vs: String?
)
