/*
 * Draws a progress bar: a stroked border around the whole view, a filled bar whose width is the
 * progress share of the view width, and the percentage text centred on top. onSizeChanged caches
 * the size that onDraw uses, and setProgress stores a value and schedules a redraw. Colours come
 * from the current look face through applyTheme.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class CustomProgressBar extends View {
	private int viewWidth;
	private int viewHeight;
	private int borderColor;
	private int progressColor;
	private int textColor;
	private int progress;
	private Paint paint = new Paint();
	private Context context;

	public CustomProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// These starting colours are overwritten at once by applyTheme below, which sets all three
		// colours in both of its branches.
		this.borderColor = 0xFFF9C201;
		this.progressColor = 0xFFF6B900;
		this.textColor = context.getResources().getColor(R.color.white);
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

		// Progress is read as a percentage of the width and is not clamped. For example, progress
		// 40 on a 200 px view gives 0.4 × 200 = 80 px of fill, and 0 gives no fill.
		int pwidth = (int) (progress * 1.0f / 100 * viewWidth);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(progressColor);
		canvas.drawRect(0, 0, pwidth, viewHeight, paint);


		paint.setColor(textColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text size is 4 px less than the view height, so the label nearly fills the bar's
		// height.
		paint.setTextSize(viewHeight - 4);

		float fontTotalHeight = paint.getFontMetrics().bottom
				- paint.getFontMetrics().top;
		// Places the baseline so the font box sits in the vertical middle. With height 40, top -30
		// and bottom 8, the box is 38 high and the baseline is 40 - 1 - 8 = 31.
		float newY = viewHeight - (viewHeight - fontTotalHeight) / 2.0f
				- paint.getFontMetrics().bottom;
		canvas.drawText(progress + "%", viewWidth / 2, newY, paint);

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Until the first layout both sizes are 0, so onDraw draws nothing visible.
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate only queues the redraw, so setProgress may be called from a thread other
		// than the UI thread.
		postInvalidate();
	}

	/**
	 * Reads context, so it needs initView to have stored it first. It does not invalidate, so new
	 * colours show at the next draw.
	 */
	public void applyTheme(LookFace face) {
		if (face == LookFace.BLACK) {
			borderColor = 0xFFF9C201;
			progressColor = 0xFFF9C201;
			textColor = context.getResources().getColor(R.color.white);
		} else {
			borderColor = 0xFFF6B900;
			progressColor = 0xFFF6B900;
			textColor = context.getResources().getColor(R.color.black);
		}
	}
}
