/*
 * A TextView that draws its text and then a thin line along each of its four edges, in a color
 * taken from the layout's BorderedTextViewStyle attributes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.dazhihui.R;

/** 带边线的TextView */

public class BorderedTextView extends TextView {

	/**
	 * Border color; falls back to opaque black when the layout gives no borderColor.
	 */
	private int borderColor;

	public BorderedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderedTextViewStyle);
		borderColor = array.getColor(R.styleable.BorderedTextViewStyle_borderColor, 0xff000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first so the border lines land on top of it.
		super.onDraw(canvas);
		// 初始化画笔
		Paint paint = new Paint();
		// The right and bottom lines use width - 1 and height - 1 so they fall on the last pixel
		// inside the view: a view 100 pixels wide gets its right edge at x = 99.
		paint.setColor(borderColor);

		// 四边都画线
		// 上
		canvas.drawLine(0, 0, getWidth(), 0, paint);
		// 左
		canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
		// 右
		canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
		// 下
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
	}
}
