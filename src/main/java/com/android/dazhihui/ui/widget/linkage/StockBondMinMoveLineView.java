/*
 * Draws a crosshair over a convertible-bond minute chart, plus a value label under the price area,
 * with every coordinate taken from the MinChartContainer2 given to setHolder. onDraw reads the
 * holder's screen index and maps the price at that index to y, using the holder's price maximum
 * and minimum. It maps the index to x across the price-view width, less the right distance once
 * the chart is ready. Nothing is drawn until setHolder has been called and the index falls inside
 * the valid minute points.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.DrawUtils;

/**
 * 转债分时图移动线视图
 * 
 * 功能：显示十字线和当前位置标签
 * 作用：提供用户交互的十字线定位和标签显示功能
 * 
 * @param <F> 继承Fragment并实现StockDetailListener接口的片段类型
 */
public class StockBondMinMoveLineView<F extends Fragment & StockDetailListener> extends View {
	
	/**
	 * 绑定分时图容器持有者，用于获取必要数据
	 */
	private MinChartContainer2<F> holder;
	
	/** 左边距 **/
	private int leftMargin;
	
	/** 十字线颜色**/
	private int lineColor;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** 价格标签背景色**/
	private int labelBgColor;

	/** 价格标签文字颜色**/
	private int labelTextColor;

	/** 价格标签边框颜色**/
	private int borderColor;

	/** 价格标签文字大小**/
	private int textSize;
	
	/** 线宽 **/
	private float lineWidth;
	
	/** 价格标签背景矩形框**/
	private RectF labelRect;

	/** 视图高度 **/
	private int viewHeight;
	
	/** 获取视图左边距 **/
	private int getLeftStart(){
		return leftMargin;
	}
	
	public StockBondMinMoveLineView(Context context) {
		super(context);
		init();
	}

	public StockBondMinMoveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public StockBondMinMoveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化方法
	 * 
	 * 功能：初始化视图的字体大小、边距、主题等配置
	 */
	private void init(){
		textSize = getResources().getDimensionPixelSize(R.dimen.font11);
		leftMargin = getResources().getDimensionPixelSize(R.dimen.min_chart_left_margin);
		// Any exception from switching to a software layer is swallowed, so the view keeps its
		// default layer and construction continues.
		try{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}catch (Exception e){

		}
		applyTheme(AppConfig.getInstance().getLookFace());
	}
	
	/** 
	 * 应用主题并刷新样式
	 * **/
	public void applyTheme(LookFace theme) {
		// BLACK gets one fixed set of color ints and a 1.8px line; every other theme gets another
		// set and a 2.1px line.
		if(theme == LookFace.BLACK){
			this.lineColor  = -2628628;

			this.labelTextColor = -4932146;
			this.borderColor = -14801348;
			this.labelBgColor = -14801348;
			lineWidth = 1.8f;
		}else{
			this.lineColor = -12686651;
			this.labelTextColor = -14540254;
			this.borderColor = -12686651;
			this.labelBgColor = -1;
			lineWidth = 2.1f;
		}
		postInvalidate();
	}

	/**
	 * 设置主题方法
	 * 
	 * 功能：刷新视图样式配置
	 * 
	 * @param theme 分时图主题
	 */
	public void setTheme(LookFace theme) {
		this.applyTheme(theme);
	}	
	
	/**
	 * 视图绘制方法
	 * 
	 * 功能：绘制十字线和标签
	 * 作用：根据当前位置绘制十字线和对应标签
	 * 
	 * @param canvas 画布
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
    	if (holder == null) {
    		return;
    	}		
		StockVo data = holder.getDataModel();
    	if (data == null) {
    		return;
    	}
    	String text ;
    	boolean ready = holder.isMinChartReady();
    	
		int mPos = holder.getScreenIndex();
		int minLength = data.getMinLength();
		
		// Only indexes inside the valid minute points get a crosshair; a negative index from the
		// holder draws nothing.
		if(mPos < 0 || mPos >= minLength){
    		return;
    	}		
    	
	   	canvas.save();
    	
		int w = holder.getTreadPriceViewWidth();
		int startX = getPaddingLeft();
		int centerW = getPaddingRight();
		
		if (startX == 0) {
			startX = 1;
		}
		
		int maxValue = holder.getMinChartTreadPriceMaxValue();
		int minValue = holder.getMinChartTreadPriceMinValue();
		
		int range = maxValue - minValue;
		
		int[] priceArr = holder.getMinChartTreadCurrentPrice();
		
		if (priceArr == null) {
			canvas.restore();
			return;
		}
		// The crosshair is skipped when the holder's price array is shorter than the index;
		// canvas.restore pairs with the save above on every return.
		if (mPos < data.getMinTotalPoint()) {
			if (mPos >= priceArr.length) {
				canvas.restore();
				return;
			}
		} 
		
		int price = priceArr[mPos];
		
		int totalPoints = data.getMinTotalPoint();
		
		if(ready){
			w = w - holder.getRightDistance();
		}

		// Example: leftStart 10, startX 1, w 301, 240 total points and mPos 119 give x = 10 + 1 +
		// 300 * 120 / 240 = 161.
		float x = getLeftStart() + startX + ((w - startX)* 1.0f * (mPos + 1)) / totalPoints ;

		float y = getPriceY(price - minValue, range);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(this.lineWidth);
		// The horizontal line spans leftStart to leftStart + w. The vertical line ends at
		// viewHeight minus the bottom padding, and viewHeight is 0 until onSizeChanged has run.
		int lineColumn = getLeftStart() + w;
		canvas.drawLine(getLeftStart(), y, lineColumn, y, paint);
		canvas.drawLine(x, getPaddingTop(), x, viewHeight - getPaddingBottom() - 0, paint);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE);
		
		// The label shows column 0 of the minute row at the index, formatted by NumberFormatter.
		text = NumberFormatter.format((long) data.getMinData()[mPos][0]);
		
		int tw = DrawUtils.getTextWidthAtSize(text, textSize);

		// The label center is pulled in so its box (text width plus 5px each side) stays between 0
		// and the width minus the right padding. For example, tw 40 at x 10 moves x to 25.
		if (x - tw / 2.0f - 5 < 0) {
			x = tw / 2.0f + 5;
		} else if (x + tw / 2.0f + 5 > getWidth() - centerW) {
			x = getWidth() - centerW - (tw / 2.0f + 5);
		}
		
		drawPriceLabel(canvas, x, text, tw);
    	canvas.restore();	
	}


	/**
	 * 计算价格Y坐标
	 * 
	 * 功能：将价格值转换为Y坐标
	 * 作用：将价格值映射到图表的纵向坐标
	 * 
	 * @param price 价格值
	 * @param range 价格范围
	 * @return Y坐标值
	 */
	private float getPriceY(int price, int range) {
		int h = holder.getTreadPriceView().getHeight();
		// Example: h 200, range 100 and offset 50 give 200 - 50 * 198 / 100 - 2 = 99. A negative
		// offset is clamped to 0, putting the line at h - 2, and results above the top are clamped
		// to 0.
		if (price < 0) {
			price = 0;
		}
		float ret = h - price * 1.f * (h - 2) / range - 2;
		return ret > 0 ? ret : 0;
	}
	
	/**
	 * 绘制价格标签
	 * 
	 * 功能：在十字线位置绘制标签
	 * 作用：显示当前十字线位置的标签文本
	 * 
	 * @param canvas 画布
	 * @param x 十字线X坐标
	 * @param text 价格文本
	 * @param textWidth 文本宽度
	 */
	private void drawPriceLabel(Canvas canvas, float x, String text, int textWidth) {
		if (labelRect == null) {
			labelRect = new RectF();
		}

		// The box sits directly under the price view and is textSize plus the font bottom tall. It
		// is filled, then outlined, then the text is centered with its glyph tops at the box's top
		// edge.
		labelRect.set(x - textWidth / 2.f - 5, getPaddingTop() + holder.getTreadPriceViewHeight(), 
				x + textWidth / 2.f + 5,  getPaddingTop() + holder.getTreadPriceViewHeight() + 
				textSize + paint.getFontMetrics().bottom);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(labelBgColor);
		canvas.drawRect(labelRect, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(labelRect, paint);

		paint.setColor(labelTextColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, getPaddingTop() + holder.getTreadPriceViewHeight() - paint.getFontMetrics().ascent, paint);
	}	


	/**
	 * 视图大小变化回调
	 * 
	 * 功能：当视图大小改变时更新视图尺寸信息
	 * 作用：确保绘制坐标与视图尺寸一致
	 * 
	 * @param w 新宽度
	 * @param h 新高度
	 * @param oldw 旧宽度
	 * @param oldh 旧高度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// viewHeight is only updated here, and it sets the vertical crosshair's length.
		this.viewHeight = h;
	}

	/**
	 * 设置容器持有者
	 * 
	 * 功能：设置用于获取数据的分时图容器
	 * 作用：让视图能够获取必要的数据模型和配置信息
	 * 
	 * @param holder 分时图容器
	 */
	public void setHolder(MinChartContainer2<F> holder) {
		this.holder = holder;
	}	
}
