/*
 * Declares a single-method mapping from one int to another.
 */
package com.android.dazhihui.ui.widget;

public interface IntMapper {
    int convert(int i);
}
