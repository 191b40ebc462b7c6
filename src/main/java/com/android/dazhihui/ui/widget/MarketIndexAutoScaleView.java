/*
 * Draws a market index as three left-aligned lines: the name, the bold price, and the bold change
 * followed by the change percent. Each line starts at its own configured text size and shrinks one
 * pixel at a time until it fits the view width. Line positions and the measured height use the
 * configured sizes, not the shrunk ones, so the block keeps a fixed height whatever the text. The
 * setters only store values and request a redraw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class MarketIndexAutoScaleView extends View {
	private String name = "--";
	private String price = "--";
	private String change = "--";
	private String changePercent = "--";
	/**
	 * Gap between change and changePercent on the third line.
	 */
	private String separator = "  ";

	/**
	 * nameColor and priceColor are 0, fully transparent, until set; the third line also uses
	 * priceColor.
	 */
	private int nameColor;
	private int priceColor;

	private int topGap, lineSpacing;
	private int nameTextSize, priceTextSize, changeTextSize;
	private Paint paint = new Paint();

	private int baselineY;
	private int currentTextSize;

	public MarketIndexAutoScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initSizes();
	}

	public MarketIndexAutoScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSizes();
	}

	public MarketIndexAutoScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}

	public MarketIndexAutoScaleView(Context context) {
		super(context);
		initSizes();
	}

	private void initSizes() {
		paint.setAntiAlias(true);
		topGap = getResources().getDimensionPixelOffset(R.dimen.dip5);
		lineSpacing = getResources().getDimensionPixelOffset(R.dimen.dip1);
		nameTextSize = getResources().getDimensionPixelSize(R.dimen.dip14);
		priceTextSize = getResources().getDimensionPixelSize(R.dimen.dip21);
		changeTextSize = getResources().getDimensionPixelSize(R.dimen.dip13);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int maxWidth = getWidth();
		currentTextSize = nameTextSize;// 第一行从大号开始尝试最合适字号
		paint.setFakeBoldText(false);
		paint.setTextSize(currentTextSize);
		paint.setColor(nameColor);
		// Shrinks from nameTextSize by 1 px per pass, e.g. 42, 41, 40, until the measured name is
		// no wider than the view.
		while (paint.measureText(name) > maxWidth) {
			currentTextSize--;// 尝试找到最适大小
			paint.setTextSize(currentTextSize);// 重新设置Paint的大小
		}
		// Drawing at y = -ascent puts the top of the glyphs at the view's top edge.
		canvas.drawText(name, 0, -paint.ascent(), paint);

		// The next line's top comes from the configured name size, so a shrunk name leaves extra
		// space above the price.
		baselineY = nameTextSize;

		paint.setColor(priceColor);
		baselineY += topGap;
		paint.setFakeBoldText(true);

		currentTextSize = priceTextSize;// 第二行从特号开始尝试最合适字号
		paint.setTextSize(currentTextSize);
		while (paint.measureText(price) > maxWidth) {
			currentTextSize--;// 尝试找到最适大小
			paint.setTextSize(currentTextSize);// 重新设置Paint的大小
		}
		canvas.drawText(price, 0, baselineY - paint.ascent(), paint);

		baselineY += priceTextSize;
		baselineY += lineSpacing;

		paint.setFakeBoldText(true);
		currentTextSize = changeTextSize;// 第三行从一般号开始尝试最合适字号
		paint.setTextSize(currentTextSize);
		while (paint.measureText(change + separator + changePercent) > maxWidth) {
			currentTextSize--;// 尝试找到最适大小
			paint.setTextSize(currentTextSize);// 重新设置Paint的大小
		}

		// Both parts are measured together for fitting, then drawn separately, with the percent
		// starting where change plus the separator ends.
		canvas.drawText(change + separator, 0, baselineY - paint.ascent(), paint);
		canvas.drawText(changePercent, paint.measureText(change + separator), baselineY - paint.ascent(), paint);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// E.g. sizes 42, 63 and 39 with a gap of 15 and spacing of 3 give 162 px, which matches
		// the third line's top at 42 + 15 + 63 + 3 = 123 plus its 39.
		int height = nameTextSize + priceTextSize + changeTextSize + topGap + lineSpacing;
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	public void setName(String name) {
		this.name = name;
		postInvalidate();
	}

	public void setNameColor(int color) {
		this.nameColor = color;
		postInvalidate();
	}

	public void setPriceColor(int color) {
		this.priceColor = color;
		postInvalidate();
	}

	public void setData(String name, String price, String change, String changePercent) {
		this.name = name;
		this.price = price;
		this.change = change;
		this.changePercent = changePercent;
		postInvalidate();
	}
}
