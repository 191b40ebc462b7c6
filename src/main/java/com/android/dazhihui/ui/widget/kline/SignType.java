/*
 * Sign kinds a KParam constant can be declared with; LOCAL is the constructor default.
 */
package com.android.dazhihui.ui.widget.kline;

enum SignType {
    LOCAL,
    MARKER,
    CLOUD
}
