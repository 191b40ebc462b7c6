/*
 * Draws the indicator pane under a convertible-bond minute chart. Taps cycle through the three tab
 * names and map each one to an IndexType, and onDraw dispatches on that mode: volume bars are
 * drawn here and the other modes go to inherited drawers. The volume bars read caches (close
 * prices, per-point volumes and their maximum) that hideIndexView fills from the holder's data
 * model, so hideIndexView must run after new data arrives or the bars show old or empty values.
 * The data model is re-read from the holder on every draw, tap and show/hide call; with no holder
 * or no minute data, indicator drawing and tap handling stop early.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.LocalMinParam;
import com.android.dazhihui.ui.model.stock.SupportDecision;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.screen.chart.IndexSwitchView;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

import java.util.Arrays;
import java.util.List;

/**
 * 转债指标切换视图
 * 
 * 功能：在分时图页面显示指标切换面板
 * 作用：支持切换成交量、MACD、量比等指标的分时图显示
 * 
 * @param <F> 继承Fragment并实现ChartDataListener接口的片段类型
 */
public class StockBondMinIndexSwitchView<F extends Fragment & ChartDataListener>
		extends BaseStockBondMinChartParamView<F> implements View.OnClickListener,IndexSwitchView, SupportDecision  {
	
	// 当前显示的指标类型
	private IndexType mode = IndexType.DEAL_VOL;

	// 默认文字大小
	private int textSize;
	
	// 成交量文字颜色
	private int volumeTextColor;
	
	// 虚线画笔
	private Paint dashedPaint;

	// 标签列表 標簽列表
	private final List<String> tabNames = Arrays.asList("成交量", "MACD", "量比");	
	
	// 当前选中的标签索引 當前選中的標簽索引
	private int selectedTabIndex;	

	// 头部高度（标签区域高度）
	private int headerHeight;

	// 有效的点价格数据（收盘价）
	private int[] closePrices;
	
	/** 有效的点 分时成交量 **/
	private int[] volumes;
	
	/** 最大成交量 **/
	private int maxVolume;

	public StockBondMinIndexSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public StockBondMinIndexSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockBondMinIndexSwitchView(Context context) {
		super(context);
	}

	/**
	 * 设置主题
	 * 
	 * @param theme 分时图主题
	 */
	public void setTheme(LookFace theme) {
		applyTheme(theme);
	}

	/**
	 * 应用主题配色
	 * 
	 * @param theme 分时图主题
	 */
	public void applyTheme(LookFace theme) {
		// Stores the theme for the inherited drawing code and picks the volume-text and grid-line
		// colors: one set for BLACK and the light set for any other value. It then refreshes the
		// background and requests a redraw through postInvalidate, which may be called from any
		// thread.
		this.theme = theme;
		Resources res = getResources();
		if (theme == LookFace.BLACK) {
			volumeTextColor = ResourcesCompat.getColor(res, R.color.minute_default_volum_text_color, null);
			bgLineColor = ResourcesCompat.getColor(res, R.color.minute_bg_line_color, null);
		} else {
			bgLineColor = ResourcesCompat.getColor(res, R.color.minute_bg_line_color_white, null);
			volumeTextColor = ResourcesCompat.getColor(res, R.color.minute_white_volum_text_color, null);
		}
		updateBgColor();
		postInvalidate();
	}

	/**
	 * 初始化画笔
	 */
	@Override
	protected void initPaint() {
		// The shared paint gets the font11 size and colors come from the app's current look. The
		// view registers itself as its own click listener, so a tap anywhere on the pane cycles
		// the indicator.
		super.initPaint();
		textSize = this.getResources().getDimensionPixelSize(R.dimen.font11);
		paint.setTextSize(textSize);
		applyTheme(AppConfig.getInstance().getLookFace());
		getResources().getDimensionPixelSize(R.dimen.dip1);
		DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
		dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedPaint.setAntiAlias(true);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(Color.RED);
		dashedPaint.setStrokeWidth(2);
		dashedPaint.setPathEffect(dashPathEffect);
		setOnClickListener(this);
	}

	/**
	 * 获取默认文字大小
	 *
	 * @return 文字大小
	 */
	@Override
	int getDefaultTextSize() {
		return textSize;
	}

	/**
	 * 获取当前指标类型
	 * 
	 * @return 指标类型枚举
	 */
	@Override
	public IndexType getMode() {
		return mode;
	}
	
	/**
	 * 获取右侧页边距
	 * 
	 * @return 右侧边距像素值
	 */
	@Override
	protected int getMyRightMargin() {
		// The right margin follows the holder's right distance only once the minute chart reports
		// ready; before that, or with no holder, 0 is used.
		if (this.holder != null && this.holder.isMinChartReady() ) {
			return this.holder.getRightDistance();
		} else {
			return 0;
		}
	}
	
	/**
	 * 量比模式下通知持有者刷新
	 */
	public void releaseBuffers() {
		// 量比模式下请求刷新
		if(this.mode == IndexType.LB){
			// A refresh is requested only in LB mode, and only when the chain holder, getHolder(),
			// getHolder() is complete; any null link makes this a no-op.
			if (this.holder != null
				&& this.holder.getHolder() != null
				&& this.holder.getHolder().getHolder() != null){
				this.holder.getHolder().getHolder().onRefresh();
			}
		}
	}
	
	/**
	 * 刷新数据模型
	 */
	public void refreshDataModel() {
		if (this.holder == null) {
			return;
		}
		/*从分时图取出静态数据模型*/
		this.stockData = this.holder.getDataModel();
	}
	
	/**
	 * 初始化指标：选中第一个标签（成交量）
	 */
	public void initIndex() {
		// Resets to tab 0, which maps to DEAL_VOL; this neither requests a redraw nor touches the
		// volume caches.
		selectedTabIndex = 0;
		this.mode = modeFromName(tabNames.get(selectedTabIndex));
	}

	/**
	 * 指标切换事件处理
	 * 
	 * 功能：循环切换指标
	 * 
	 * @param v 点击的视图
	 */
	@Override
	public void onClick(View v) {
		// Taps are ignored until the holder has a data model.
		if (this.holder == null || this.holder.getDataModel() == null) {
			return;
		}
		this.stockData = this.holder.getDataModel();
		
		int currentIndex = getSelectedTabIndex();
		List<String> tabList = getList();
		if (tabList.size() <= 0) return; // 防止分母为0
		// Advances cyclically: with three tabs, index 2 goes to (2 + 1) % 3 = 0, back to volume.
		// The equal-index check only trips for a one-tab list, where a tap would change nothing.
		int nextIndex = (currentIndex + 1) % tabList.size();
		if (nextIndex == getSelectedTabIndex()) {
			return;
		}
		selectedTabIndex = nextIndex;
		// 切换指标类型
		String title = tabList.get(nextIndex);
		this.mode = modeFromName(title);
		// releaseBuffers asks the holder chain to refresh when the new mode is LB; the redraw then
		// paints the newly selected indicator.
		releaseBuffers();
		this.postInvalidate();		
	}

	/**
	 * 获取指标列表
	 * 
	 * @return 指标名称列表
	 */
	private List<String> getList() {
		return tabNames;
	}	

	/**
	 * 获取当前选中的标签索引
	 * 
	 * @return 标签索引
	 */
	private int getSelectedTabIndex() {
		return selectedTabIndex;
	}

	/**
	 * 绘制核心逻辑
	 * 
	 * 功能：根据当前模式绘制对应指标图
	 * 
	 * @param canvas 画布
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each early return comes after super.onDraw, so the inherited drawing still happens when
		// there is no data.
		if (this.holder == null) {
			return;
		}
		//从分时图取出静态数据模型
		this.stockData = this.holder.getDataModel();
		
		if (this.stockData == null) {
			return;
		}
		if (this.stockData.getMinData() == null) {
			return;
		}
		if (this.stockData.getMinLength() == 0) {
			return;
		}
		// 保存画布状态
		canvas.save();
		
		// 设置头部高度
		headerHeight = 3 * textSize / 2;
		// 根据当前模式绘制对应指标
		if (this.mode == IndexType.DEAL_VOL) {
			// 成交量 (mode = 0)
			drawVolumeBars(canvas);
		} else if (this.mode == IndexType.MACD) {
			// MACD (mode = 1)
			LocalMinParam param = this.stockData.getLocalMinParam().getMacdData();
			// For MACD the view hands itself to the MACD param as its decision object; support()
			// then accepts only "MACD".
			if (param != null) {
				param.setDecision(this);
			}
			drawMacd(canvas);
		} else if (this.mode == IndexType.KDJ) {
			// KDJ (mode = 3)
			drawKdj(canvas);
		} else if (this.mode == IndexType.RSI) {
			// RSI (mode = 2)
			drawRsi(canvas);
		} else if (this.mode == IndexType.CCL) {
			//持仓量(mode = 4)
			drawCcl(canvas);
		} else if (this.mode == IndexType.LB) {
			// 量比 (mode = 5)
			drawStock3345(canvas);
		}
		// 恢复画布状态
		canvas.restore();
	}

	/**
	 * 绘制成交量柱状图
	 * 
	 * 功能：绘制转债分时图的成交量柱状图
	 * 作用：直观显示每个时间点的成交量情况
	 * 
	 * @param canvas 画布
	 */
	private void drawVolumeBars(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int startX = getPaddingLeft();
		
		// A zero left padding is treated as 1, the same rule drawContent2 uses for its left
		// margin.
		if (startX == 0) {
			startX = 1;
		}
		
		// The caller's stroke width is saved here and restored after the title, because paint is
		// shared with the inherited drawing code.
		float strokeWidth = paint.getStrokeWidth();
		paint.setTextSize(textSize);
		paint.setStrokeWidth(2.0f);
		paint.setStyle(Paint.Style.FILL);
		
		// 分时总点数
		int totalPoints = stockData.getMinTotalPoint();
		// 实际绘图宽度 = 总宽度 - 右侧边距
		int chartWidth = holder.isMinChartReady() ? width - holder.getRightDistance() : width;		
		
		// 有效点数
		int validSize = stockData.getMinLength();
		// 昨收
		int previousClose =  stockData.getCp();		
		// 绘制每个点的成交量柱
		for (int i = 0; i < validSize; i++) {
			// 计算X坐标（归一化到点的总数，考虑右边距）
			int x = (chartWidth - startX) * (i + 1) / totalPoints + startX;			
			// Bars stop at the end of the volume cache, so no bars appear until hideIndexView has
			// filled it. x spreads points over the chart width: with chartWidth 301, startX 1 and
			// 240 total points, point 0 lands at 300*1/240+1 = 2 and point 239 at 301, using
			// integer division.
			if (this.volumes == null || i >= this.volumes.length) {
				break;
			}
			
			int volume = volumes[i];
			int yTop = barTop(volume, headerHeight);
			
			// 根据涨跌确定柱颜色
			int barColor;
			// Each bar is colored by comparing its close with the previous point's close, or with
			// getCp for the first point. A rise or no change takes -1099463 and a fall takes
			// -11753174; the latter is also used when no closes are cached.
			if (closePrices != null) {
				if (i == 0) {
					barColor = closePrices[0] - previousClose >= 0 ? -1099463 : -11753174;
				} else {
					barColor = closePrices[i] - closePrices[i - 1] >= 0 ? -1099463 : -11753174;
				}
			} else {
				// 无价格数据时使用默认颜色
				barColor = -11753174;
			}
			// 绘制成交量垂直线
			float originalStrokeWidth = paint.getStrokeWidth();
			// Bars are 3px vertical lines from the computed top down to the last pixel row.
			paint.setColor(barColor);
			paint.setStrokeWidth(3.0f);
			canvas.drawLine(x, yTop, x, height - 1, paint);
			paint.setStrokeWidth(originalStrokeWidth);
		}		
		
		// 绘制最大成交量
		String title = updateIndexFromX(maxVolume);
		// The maximum volume is printed bold just under the header band. Its baseline,
		// headerHeight + 2 - ascent, puts the glyph tops 2px below the header, and the saved
		// typeface is put back so later text is not bold.
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(volumeTextColor);
		paint.setTextAlign(Paint.Align.LEFT);
		Typeface typeface = paint.getTypeface();
		// 应用粗体字体
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		float titleY = headerHeight + 2 - paint.getFontMetrics().ascent;
		canvas.drawText(title, getPaddingLeft() + 2, titleY, paint);
		paint.setTypeface(typeface);
		
		paint.setStrokeWidth(strokeWidth);
		
		// 若有数据，会调用updateIndexFromX格式化
		String volumeTitle = "成交量";
		if (volumes != null && volumes.length > 0) {
			// The header shows the volume at currentPosition; a position that is negative or past
			// the cache falls back to the last cached entry.
			int pos = this.currentPosition;
			if (pos < 0 || pos >= this.volumes.length) {
				// 位置无效时显示最后一根
				pos = this.volumes.length - 1;
			}
			// 调用updateIndexFromX进行格式化，传入准确的值 volumes[pos]
			volumeTitle = "成交量" + " " + updateIndexFromX(this.volumes[pos]); 
		}
		// The baseline 2 - ascent starts the label's glyph tops 2px below the view top. The text
		// uses the paint state left by the maximum-volume title, minus the bold typeface.
		canvas.drawText(volumeTitle, getPaddingLeft() + 2, 2 - paint.ascent(), paint);
	}

	/**
	 * 计算柱状图顶部Y坐标
	 * 
	 * 功能：根据成交量计算对应的Y坐标
	 * 作用：将成交量值转换为图表可视化坐标
	 * 
	 * @param volume 成交量值
	 * @param offset Y轴偏移量
	 * @return 柱顶Y坐标值
	 */
	private int barTop(int volume, int offset) {
		int height = getHeight();

		// Scales the volume against maxVolume into the space between offset and a 2px bottom gap.
		// For example, height 100, offset 33, volume 50 and max 100 give barHeight (int)(0.5 * 65)
		// = 32 and a top of 100 - 2 - 32 = 66. When maxVolume is 0 the top is pinned to height -
		// 2, a flat bar.
		int barHeight = (int) (volume * 1.0f / maxVolume * (height - offset - 2));
		if (maxVolume == 0) {
			return height - 2;
		}
		return height - 2 - barHeight;
	}

	/**
	 * 绘制边框和分隔线（父类钩子方法）
	 * 
	 * 功能：重写钩子方法，实现分隔线
	 * 作用：绘制边框和水平中线
	 * 
	 * @param canvas 画布
	 */
	@Override
	protected void drawContent2(Canvas canvas) {
		// 绘制边框
		int width = getWidth();
		int height = getHeight();
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		
		int leftMargin = paddingLeft;
		if (leftMargin == 0) {
			leftMargin = 1;
		}
		
		// Only the left and bottom border lines are drawn, in the grid color at
		// stock_chart_line_width. The original stroke width is restored afterwards because paint
		// is shared.
		canvas.save();
		paint.setColor(bgLineColor);
		paint.setStyle(Paint.Style.STROKE);
		
		float originalStrokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stock_chart_line_width));
		
		// 绘制外边框：仅绘制左边线和下边线，不绘制右边线和上边线
		float left = leftMargin + 1;
		float bottom = height - paddingBottom - 1;
		// 右侧边距 = width - paddingRight - 边框宽度
		float right = width - paddingRight - 1;
		
		// 左边线
		canvas.drawLine(left, paddingTop + 1, left, bottom, paint);
		// 下边线
		canvas.drawLine(left, bottom, right, bottom, paint);
		
		// 绘制中间的虚线分隔线
		// 中线 Y 坐标：调整为从 headerHeight 下方开始
		int drawableHeight = height - paddingTop - paddingBottom - headerHeight;
		
		// The midline is centered in the area below the header band: height 100, no padding and
		// header 33 give drawableHeight 67 and centerY 33 + 33 = 66. headerHeight is only set in
		// onDraw, so it is 0 until onDraw has run, and the line then sits mid-view.
		int centerY = paddingTop + headerHeight + (drawableHeight / 2);
		// 中线 X 坐标范围：从左边线到右侧边距
		int lineStartX = leftMargin + 6;
		int lineEndX = width - paddingRight;		
		// 绘制虚线分隔线
		float startX = lineStartX;
		// The dashes are drawn by hand with paint rather than dashedPaint, so they take the grid
		// color and line width set above.
		while (startX < lineEndX) {
			float endX = startX + 2; // 每段线的长度为 2px
			canvas.drawLine(startX, centerY, endX, centerY, paint);
			startX += 6; // 每段之间留出 4px 的空隙
		}
		
		paint.setStrokeWidth(originalStrokeWidth);
		canvas.restore();
	}

	/**
	 * 刷新数据模型，量比模式下重绘
	 */
	@Override
	public void showIndexView() {
		// Re-reads the model; only LB mode redraws here, while other modes wait for hideIndexView
		// or the next invalidation.
		this.stockData = this.holder.getDataModel();
		
		if(this.mode == IndexType.LB){
			this.postInvalidate();
		}
	}
	
	/**
	 * 计算分时成交量数据并重绘
	 */
	@Override
	public void hideIndexView() {
		// 重新计算成交量缓存
		if (this.holder == null) {
			return;
		}
		this.stockData = this.holder.getDataModel();
		
		// With no data model or no minute array, the caches are left untouched and only a redraw
		// is requested.
		if (this.stockData == null) {
			this.postInvalidate();
			return;


		}
		// 分时数据
		int[][] minDataArray = this.stockData.getMinData();
		if (minDataArray == null) {
			this.postInvalidate();
			return;
		}		
		
		// 重置最大成交量
		this.maxVolume = Integer.MIN_VALUE;
		// maxVolume starts at Integer.MIN_VALUE, so it stays there when there are no valid points.
		long[] traceVolume = this.stockData.getMinTradeVolum();
		
		// 初始化/重构数组
		if (this.closePrices == null || this.closePrices.length != minDataArray.length) {
			// The cache arrays are reallocated only when the minute array length changes;
			// otherwise they are overwritten in place, and slots past getMinLength keep their
			// earlier values.
			this.closePrices = new int[minDataArray.length];
			this.volumes = new int[minDataArray.length];
		}
		// 遍历分时数据提取成交量及价格
		int validSize = this.stockData.getMinLength();
		for (int i = 0; i < validSize; i++) {
			// 提取收盘价
			this.closePrices[i] = minDataArray[i][1];

			// 计算当前点的成交量（当前点成交量 - 前一个点成交量）
			if (i == 0) {
				// The first volume comes from column 3 of the first minute row. Later ones are
				// differences of the cumulative trade volume: totals 100, 150, 230 give 50 and 80
				// for points 1 and 2, cast from long to int.
				this.volumes[i] = minDataArray[i][3]; // 首个点直接赋值
			} else {
				this.volumes[i] = (int) (traceVolume[i] - traceVolume[i - 1]) ;
			}

			// 更新最大成交量
			if (this.volumes[i] > this.maxVolume) {
				this.maxVolume = this.volumes[i];
			}
		}
		this.postInvalidate();
	}

	/**
	 * 更新指标显示值
	 * 
	 * 功能：格式化成交量显示
	 * 作用：根据市场类型格式化成交量值
	 * 
	 * @param value 成交量值
	 * @return 格式化后的字符串
	 */
	private String updateIndexFromX(int value) {
		String valueString = String.valueOf(value);

		// 判断扩展交易状态
		boolean bExtended = Functions.isExtendedStatus(stockData.getStockExtendedStatus());

		// Values above 0 are formatted by FormatHelper.formatCode when needFormatVolume holds, and
		// otherwise by FormatModeManager.formatVolume in extended status. Zero, negative values,
		// or neither condition leave the plain decimal string.
		if (Functions.needFormatVolume(stockData) && value > 0) {
			valueString = FormatHelper.formatCode(valueString, true);
		} else if (bExtended&&value > 0) {
			valueString = FormatModeManager.formatVolume(valueString, true);
		}

		return valueString;
	}

	/**
	 * 根据指标名称获取对应的模式
	 * 
	 * @param modeStr 指标名称
	 * @return 指标类型
	 */
	private IndexType modeFromName(String modeStr) {
		// Only the three titles in tabNames reach this switch, so the KDJ, RSI and 持仓量 cases apply
		// only if that list changes. Any unknown title falls back to DEAL_VOL.
		switch (modeStr) {
			case "成交量":
				return IndexType.DEAL_VOL;
			case "MACD":
				return IndexType.MACD;
			case "KDJ":
				return IndexType.KDJ;
			case "RSI":
				return IndexType.RSI;
			case "持仓量":
				return IndexType.CCL;
			case "量比":
				return IndexType.LB;
			default:
				return IndexType.DEAL_VOL;
		}
	}

	@Override
	public boolean support(String mode) {
		// Matching ignores case, so "macd" is also accepted.
		return "MACD".equalsIgnoreCase(mode);
	}
}
