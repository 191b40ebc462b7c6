/*
 * Draws the price header above a stock chart: the current price in a large font across the top two
 * thirds, and below it the change value and change percentage in a smaller font at one and three
 * quarters of the width. Each draw pulls the model from the holder set by setHolder, so nothing is
 * drawn until a holder is set and holds a model. Font sizes are reloaded from resources on every
 * draw and then shrunk one pixel at a time until each row fits. The text colour follows the sign
 * of the change value.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenSize;

/**
 * 股票图表上面一排价格
 */
public class StockChartPriceView extends View {

	/**
	 * Source of the model on every draw; while it is null, onDraw draws nothing.
	 */
	private StockChartContainer holder;
	private int viewWidth;
	private int viewHeight;
	private Paint paint = new Paint();
	private Rect textBounds = new Rect();
	/**
	 * Starting value only; onDraw picks a colour from the sign of the change value before any text
	 * is drawn.
	 */
	private int textColor = 0xFFFF0000;

	private int smallPadding = this.getResources().getDimensionPixelOffset(R.dimen.dip4);
	private int margin = this.getResources().getDimensionPixelOffset(R.dimen.dip5);
	private int largeFontSize = this.getResources().getDimensionPixelSize(R.dimen.font35);
	private int smallFontSize = this.getResources().getDimensionPixelSize(R.dimen.font20);
	private StockVo dataModel;
	// 绘制文本
	private String zfValue;
	private String zfPercent;
	private String currentValue;

	public StockChartPriceView(Context context) {
		this(context, null);
	}

	public StockChartPriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockChartPriceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Drops the stored model and requests a redraw; onDraw still reads the holder's model, so the
	 * text stays unless the holder has none.
	 */
	public void clearDataModel()
	{
		dataModel = null;
		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (holder == null) {
			return;
		}
		int allLength;
		// Sizes are reloaded on each draw because the fit loops below lower these fields in place;
		// without this the text could only ever shrink from one draw to the next.
		if(AppConfig.getInstance().getScreenSize() == ScreenSize.LARGE){
			smallFontSize = this.getResources().getDimensionPixelSize(R.dimen.font35);
			largeFontSize = this.getResources().getDimensionPixelSize(R.dimen.font50);
		}else{
			smallFontSize = this.getResources().getDimensionPixelSize(R.dimen.font20);
			largeFontSize = this.getResources().getDimensionPixelSize(R.dimen.font35);
		}
		// The holder's model replaces any model passed to setDataModel.
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			return;
		}
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		// With a height of 90px and a padding of 4px the price row gets 90*2/3 - 16 = 44px and the
		// lower row 90/3 = 30px.
		allLength = viewHeight * 2 / 3 - smallPadding * 4; // 预设给第一排price的高度

		int allPriceLength = viewHeight * 1 / 3; // 预设第二排价格所能占用的高度
		currentValue = dataModel.getCurrentValue();
		dataModel.getCp();

		zfValue = dataModel.getZfValue();
		if (TextUtils.isEmpty(currentValue))
			currentValue = "--";

		if (TextUtils.isEmpty(zfValue) || zfValue.equals("-"))
			zfValue = "--";

		zfPercent = dataModel.getZf();
		if (TextUtils.isEmpty(zfPercent) || zfPercent.equals("-"))
			zfPercent = "--";

		// Empty and "-" values were turned into "--" above, so only other strings reach
		// Float.valueOf, and those must parse as floats. Positive values, negative values, and
		// zero or missing values each get their own colour.
		if (!zfValue.equals("--") && Float.valueOf(zfValue) != 0f) {
			if (Float.valueOf(zfValue) > 0) {
				textColor = 0xFFDD0000;
			} else {
				textColor = 0xFF0DB800;
			}
		} else {
			textColor = 0xFF989898;
		}
		paint.setColor(textColor);
		paint.setTextSize(largeFontSize);
		paint.getTextBounds(currentValue, 0, currentValue.length(), textBounds);
		paint.setTextAlign(Paint.Align.LEFT);
		// Shrinks the large font one pixel at a time, no lower than 1px, until the price fits both
		// the height budget and the width less one padding. The shrunk size stays in the field only
		// until the next draw resets it.
		while (largeFontSize > 1 && (allLength < textBounds.height()
				|| textBounds.width() >= viewWidth - smallPadding)) {
			paint.setTextSize(--largeFontSize);
			paint.getTextBounds(currentValue, 0, currentValue.length(),
					textBounds);
		}
		currentValue = dataModel.getCurrentValue();
		if (TextUtils.isEmpty(currentValue))
			currentValue = "--";

		// Metrics are read after the loop so the ascent matches the shrunk size; ascent is
		// negative, so subtracting it puts the glyph tops near the given offset.
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		paint.setTextAlign(Paint.Align.CENTER);
		// On large screens a price longer than five characters starts lower, at three paddings
		// (12px for a 4px padding) instead of a quarter padding (1px).
		if(currentValue.length()>5&&AppConfig.getInstance().getScreenSize()==ScreenSize.LARGE)
		{

			canvas.drawText(currentValue, viewWidth / 2, smallPadding * 3 - fontMetrics.ascent, paint);
		}else
		{
			canvas.drawText(currentValue, viewWidth / 2, smallPadding / 4 - fontMetrics.ascent, paint);
		}
		// 逐步缩小字号，找到合适大小
		paint.setTextSize(smallFontSize);
		// After the second measure textBounds holds the percentage's bounds, so the height test in
		// the loop below checks that string.
		paint.getTextBounds(zfValue, 0, zfValue.length(), textBounds);
		int zfValueLength = textBounds.width();
		paint.getTextBounds(zfPercent, 0, zfPercent.length(), textBounds);
		int zfPercentLength = textBounds.width();
		// Each value is centred at a quarter or three quarters of the width, so half its width
		// must fit beside that centre. The margins keep the two from touching, and the row must
		// fit the bottom third. A bound that is not positive is skipped; the size stops at 1px.
		while (smallFontSize > 1 && ((viewWidth / 4 - margin - 5 > 0
				&& viewWidth / 4 - margin - 5 < zfValueLength / 2)
				|| (viewWidth / 4 + margin - 5 > 0
				&& viewWidth / 4 + margin - 5 < zfPercentLength / 2)
				|| zfValueLength + zfPercentLength + margin * 4 > viewWidth
				||allPriceLength-margin<textBounds.height())) {
			paint.setTextSize(--smallFontSize);
			paint.getTextBounds(zfValue, 0, zfValue.length(), textBounds);
			zfValueLength = textBounds.width();
			paint.getTextBounds(zfPercent, 0, zfPercent.length(), textBounds);
			zfPercentLength = textBounds.width();
		}
		paint.setTextSize(smallFontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		fontMetrics = paint.getFontMetrics();
		// Both values share one baseline that puts their tops one margin above the bottom third,
		// and each centre is shifted left by one margin.
		canvas.drawText(zfValue, viewWidth / 4 - margin, viewHeight
				- allPriceLength - fontMetrics.ascent - margin, paint);
		canvas.drawText(zfPercent, viewWidth * 3 / 4 - margin, viewHeight
				- allPriceLength - fontMetrics.ascent - margin, paint);
	}

	/**
	 * Must be called before drawing; the view reads its model only through this holder.
	 */
	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * Stores the model and requests a redraw, though onDraw then takes the holder's model instead.
	 */
	public void setDataModel(StockVo dataModel) {
		this.dataModel = dataModel;
		this.postInvalidate();
	}
}
