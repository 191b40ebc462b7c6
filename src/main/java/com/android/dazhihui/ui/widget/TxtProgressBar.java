/*
 * A ProgressBar that draws a label near its left edge and the current percent near its right edge,
 * both in white text and vertically centred. setPercent takes a fraction, keeps it for the
 * formatted percentage and turns it into an integer progress on a hundred scale. Tiny and nearly
 * full fractions are pushed to 1 and 99 so the bar stays neither empty nor full for them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.dazhihui.util.Functions;

import java.text.NumberFormat;

/**
 *自定义实现了带文字的ProgressBar
 */
public class TxtProgressBar extends ProgressBar {
	String text = "现金";
	Paint textPaint;
	/**比例*/
	float percent;
	/**百分比格式*/
	NumberFormat percentFormat;
	Context context;

	public TxtProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	public TxtProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public TxtProgressBar(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	private void initPaint(){
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dpToPx(context, 16));
		// Percentage formatter capped at two decimals, for example 0.125 is shown as 12.5%. The
		// exact symbols depend on the default locale.
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(2);
	}

	private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 16dp at a density of 2.75 is 44.0, and adding
        // 0.5 then truncating gives 44.
        return (int) (dpValue * scale + 0.5f);
    }

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Baseline is (height plus the rounded-up font height) divided by two. For a height of 60
		// and a font height of 22, both texts sit on y=41. The label starts 20px from the left.
		canvas.drawText(this.text, 20, (getHeight() + (float)Math.ceil((fm.descent - fm.ascent)))/2, textPaint);
		// The percent text is measured so that its right end lands 20px before the right edge.
		canvas.drawText(percentFormat.format(percent), getWidth()-textPaint.measureText(percentFormat.format(percent))-20, (getHeight() + (float)Math.ceil((fm.descent - fm.ascent)))/2,
				textPaint);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	public void setText(String text) {
		this.text = text;
	}
	public void setPercent(float percent){
		this.percent = percent;
		int p;
		// Examples: 0.004 gives 1, 0.995 gives 99, and 0.5 gives 50. The int cast truncates the
		// product computed from the string form. Exactly 0 and exactly 1 fall to the last branch
		// and give 0 and 100.
		if(this.percent<0.01 && this.percent > 0){
			p = 1;
		}else if (this.percent>0.99 && this.percent < 1){
			p = 99;
		}else{
			p = (int) Functions.multiply("" + this.percent, "100").floatValue();
		}
		setProgress(p);
		// Forces a redraw so both drawn texts pick up the new percent.
		invalidate();
	}
}
