/*
 * Groups that KParam assigns each indicator to; getKIndex only gives codes for SECOND_INDEX.
 */
package com.android.dazhihui.ui.widget.kline;

public enum IndexGroup {
    MAIN_INDEX,
    SECOND_INDEX,
    THIRD_INDEX
}
