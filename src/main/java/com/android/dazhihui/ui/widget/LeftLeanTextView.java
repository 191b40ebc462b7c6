/*
 * Draws a small "hot" or "new" ribbon tilted across the top-left corner of a square view. initView
 * hides the view and records the width of the reference label " 热销 " at size 11 as the minimum
 * label width. setStyle picks the label and shows or hides the view; visible labels go to
 * setMyText, which pads them and caches their width for onDraw. onDraw paints a rotated band and
 * the label instead of calling the TextView drawing, so setText only serves measurement here.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 左边斜着的TextView
 */
public class LeftLeanTextView extends TextView {
	/** 控件宽度 */
	private int viewWidth;
	/** 背景颜色 */
	private int bgColor;
	/** 字体颜色 */
	private int textColor;
	/**
	 * Width of the reference label " 热销 " at the configured size; shorter labels are padded up to
	 * this width.
	 */
	private float minTextWidth;
	/** 画笔 */
	private Paint textPaint, bgPaint;
	/** 角度 */
	private int angle = 315;
	private String text;
	private int textWidth;

	public LeftLeanTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public LeftLeanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public LeftLeanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LeftLeanTextView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		bgColor = Color.parseColor("#eb1a28");
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		textColor = Color.WHITE;
		setText(" 热销 ");
		setTextSize(11);
		minTextWidth = getPaint().measureText(" 热销 ");
		int padding = (int) getContext().getResources().getDimension(R.dimen.dip4);
		setPadding(padding, padding, padding, padding);
		setVisibility(GONE);
	}

	/**
	 * Adds one space on each side per pass, which keeps the label centred; e.g. "hot" becomes "
	 * hot ", then "  hot  ", until it measures at least minTextWidth.
	 */
	private void setMyText(String text) {
		/**
		 * 两边补空格，直到文字宽度不小于最小宽度
		 */
		while (getPaint().measureText(text) < minTextWidth) {
			text = " " + text + " ";
		}
		setText(text);
		this.text = text;
		textPaint = getPaint();
		// Cached for onDraw, which centres the label at x = (viewWidth - textWidth) / 2.
		textWidth = (int) textPaint.measureText(text);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!TextUtils.isEmpty(text)) {
			viewWidth = getWidth();
			textPaint = getPaint();
			canvas.save();
			// Rotating 315 degrees clockwise (45 counter-clockwise) about the centre of the square
			// turns a horizontal band near the top into a diagonal across the top-left corner.
			canvas.rotate(angle, viewWidth / 2f, viewWidth / 2f);
			bgPaint.setColor(bgColor);
			// The band runs from -0.5 to 1.5 times the width, so its ends still pass both edges
			// after rotation; vertically it spans from just above the top padding to below the
			// text.
			canvas.drawRect(-viewWidth * 0.5f, getPaddingTop() * 0.95f, 1.5f * viewWidth, getPaddingTop() * 1.4f + getTextSize(), bgPaint);
			textPaint.setColor(textColor);
			canvas.drawText(text, (viewWidth - textWidth) / 2, getPaddingTop() - textPaint.ascent(), textPaint);
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to equal the measured width, so the pivot (width/2, width/2) used in
		// onDraw is the true centre.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	public void setBgColor(int color) {
		this.bgColor = color;
		postInvalidate();
	}

	public void setStyle(String style) {
		/**
		 * 2新品，3热销，其他不显示
		 */
		if ("3".equals(style)) {
			text = "hot";
		} else if ("2".equals(style)) {
			text = "new";
		} else {
			text = "";
		}
		if (TextUtils.isEmpty(text)) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			setMyText(text);
		}
	}
}
