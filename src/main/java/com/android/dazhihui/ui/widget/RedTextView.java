/*
 * Text view that, after drawing its text, paints a filled circle in the red color resource over
 * it, centred in the view, with a radius of half the view's width.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.dazhihui.R;

public class RedTextView extends TextView {

	private final Paint paint = new Paint();

	public RedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.red));
		canvas.drawCircle(getWidth() / 2F, getHeight() / 2,
				getWidth() / 2,
				paint);
	}
}
