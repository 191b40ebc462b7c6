/*
 * fail always throws, since throw null raises a NullPointerException.
 */
package com.android.dazhihui.ui.widget;

public class ThrowingStub {
    public void fail(int code) {
        throw null;
    }
}
