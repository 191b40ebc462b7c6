/*
 * Plain ImageView subclass with only the two standard constructors and no behaviour of its own.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 标题栏上的图片按钮（离线记账页面的返回键）。
 */
public class WriteableImageView extends ImageView {

    public WriteableImageView(Context context) {
        super(context);
    }

    public WriteableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
