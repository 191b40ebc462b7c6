/*
 * Draws one PlateInfo as a name followed by its price on a single line, centred horizontally and
 * vertically in the view. The name uses the paint's original typeface and the price a bold one.
 * The text size starts at a resource maximum and drops one pixel at a time until the name, price,
 * gap and padding fit the width. setDisplayData swaps the shown entry and requests a redraw.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.util.CanvasTextUtil;

/**
 * 个股详情所在板块
 *
 */
public class StockRelatedPlateView extends View {
	public static class PlateInfo {
		public String name;
		public String code;
		public String price;
		public int nameColor;
		public int priceColor;
		/**
		 * Clears every field except code.
		 */
		public void reset(){
			name = "";
			price = "";
			nameColor = 0;
			priceColor = 0;
		}
	}

	private PlateInfo displayData;
	private Paint paint;
	private int maxTextSize;
	private int gap;

	public StockRelatedPlateView(Context context) {
		super(context);
		initView();
	}

	public StockRelatedPlateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StockRelatedPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView(){
		Resources resources = getResources();
		maxTextSize = resources.getDimensionPixelSize(R.dimen.font13);
		gap = resources.getDimensionPixelSize(R.dimen.dip5);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn without a name; the price is not checked.
		if(displayData == null || TextUtils.isEmpty(displayData.name)){
			return;
		}
		String name = displayData.name;
		String price = displayData.price;
		// The original typeface is saved so the name can be measured and drawn without bold after
		// the price switches the paint to bold.
		Typeface typeface = paint.getTypeface();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth();
		int height = getHeight();
		int fontSize = maxTextSize;
		paint.setTextSize(fontSize);
		int nameWidth = CanvasTextUtil.measureTextBounds(paint, name).width();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		int priceWidth = CanvasTextUtil.measureTextBounds(paint, price).width();
		// Stops once the size reaches zero, before remeasuring.
		while(nameWidth + priceWidth + gap + paddingLeft + paddingRight > width){
			fontSize -= 1;
			if(fontSize <= 0){
				break;
			}
			paint.setTextSize(fontSize);

			paint.setTypeface(typeface);
			nameWidth = CanvasTextUtil.measureTextBounds(paint, name).width();

			TypefaceManager.getInstance().applyBoldTypeface(paint);
			priceWidth = CanvasTextUtil.measureTextBounds(paint, price).width();
		}
		// Centres the pair in the full width; padding only affects the shrink test.
		int left = (width - nameWidth - priceWidth - gap) / 2;
		int right;
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		paint.setColor(displayData.nameColor);
		Rect rect = CanvasTextUtil.measureTextBounds(paint, name);
		// The price starts gap pixels after the name's measured width.
		right = left + rect.width();
		// Each text is centred vertically by its own glyph box, so the name and price baselines
		// can differ.
		float y = (height - rect.height()) / 2f - rect.top;
		canvas.drawText(name, left, y, paint);

		TypefaceManager.getInstance().applyBoldTypeface(paint);
		rect = CanvasTextUtil.measureTextBounds(paint, price);
		paint.setColor(displayData.priceColor);
		y = (height - rect.height()) / 2f - rect.top;
		canvas.drawText(price, right + gap, y, paint);
	}

	public void setDisplayData(PlateInfo data){
		displayData = data;
		postInvalidate();
	}
}
