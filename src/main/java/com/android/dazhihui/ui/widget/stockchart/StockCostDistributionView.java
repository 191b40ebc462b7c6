/*
 * Draws a chip cost distribution for the stock held by the bound chart container. Each price level
 * becomes one horizontal bar whose length is that level's volume scaled against the largest
 * volume. The big-volume share is drawn over each bar from the left edge, and the level equal to
 * the average cost is recoloured. onDraw picks the distribution for the row the minute or K-line
 * chart currently points at, then maps each price onto the view's height between the chart's shown
 * minimum and maximum. On the K-line tab it also paints a title band of height titleHeight, which
 * onTouchEvent turns into a browser launch, and shows a wrapped tip when there is no data.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

public class StockCostDistributionView extends View {

	/**
	 * Shared by the border, the divider and the bars; onDraw resets its colour, style and width
	 * before each of those uses.
	 */
	private Paint linePaint = new Paint();
	private Paint textPaint = new Paint();
	/**
	 * Set only in onSizeChanged; bar lengths, the border rectangle and the tip wrap width all use
	 * these values.
	 */
	private int viewWidth, viewHeight;
	/**
	 * Bar thickness, chosen from the screen width in init.
	 */
	private float strokeWidth;//线宽
	private int barColor;
	private int bigVolColor;
	private int currentPriceColor;//平均成本价位线颜色
	private int borderColor;
	private int backgroundColor;
	private int titleColor;
	private int tipColor;
	
	/**
	 * These starting sizes are replaced by dimension resources in init.
	 */
	private int smallTextSize = 26;
	private int textSize = 30;
	private int titleTextSize = 30;
	/**
	 * iconSpacing is both the gap before the title arrow and the arrow's width; iconSize is the
	 * arrow's height.
	 */
	private int iconSpacing;
	private int iconSize;

	private StockChartContainer chartContainer;
	private StockChartContainer.ChartTab chartType;
	/**
	 * Set on ACTION_DOWN and kept for the rest of the gesture, so later move and up events are
	 * consumed too.
	 */
	private boolean titleClicked = false;
	private Bitmap arrowBitmap;
	String tipTitle = "提示";
	String noAdjustMessage = "暂不支持后复权";
	String noHistoryMessage = "当前时间暂无历史筹码数据";
	/**
	 * Tip lines rebuilt on every K-line draw that has no distribution; null means no tip is drawn.
	 */
	String[] message;

	/**
	 * Space kept below the lowest price in the K-line price mapping.
	 */
	int bottomPadding;
	/**
	 * Height of the top band; it stays 0 until setTitleHeight is called, and then the title, the
	 * price mapping and the touch area all use it.
	 */
	int titleHeight;
	/**
	 * Horizontal insets for the tip text; the wrap width is viewWidth minus both margins.
	 */
	int leftMargin = 20;
	int rightMargin = 20;
	
	String viewReportLabel = "查看筹码报告";
	
	public StockCostDistributionView(Context context) {
		super(context);
		init(context);
	}

	public StockCostDistributionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockCostDistributionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		// Screens at least 1080 wide get 3 px regardless of theme, and below that non-WHITE themes
		// get thinner lines. A reported width of exactly 0 leaves strokeWidth at its default of 0.
		if (AppConfig.getInstance().getScreenWidth() >= 1080) {
			strokeWidth = 3;
		} else if (AppConfig.getInstance().getScreenWidth() >= 720) {
			strokeWidth = 2.6f;
			if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
				strokeWidth = 2.2f;
			}
		} else if (AppConfig.getInstance().getScreenWidth() == 0) {
		} else {
			strokeWidth = 1.7f;
			if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
				strokeWidth = 1.55f;
			}
		}
		iconSpacing = getResources().getDimensionPixelOffset(R.dimen.dip4);
		iconSize = getResources().getDimensionPixelOffset(R.dimen.dip7);
		getResources().getDimensionPixelOffset(R.dimen.dip14);
		titleTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
		textSize = getResources().getDimensionPixelSize(R.dimen.font12);
		smallTextSize = getResources().getDimensionPixelSize(R.dimen.font11);
		
		this.linePaint.setStrokeWidth(strokeWidth);
		this.linePaint.setStyle(Paint.Style.FILL);
		this.linePaint.setAntiAlias(true);
		this.linePaint.setColor(getResources().getColor(R.color.yellow));
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setTextSize(textSize);
		this.textPaint.setAntiAlias(true);
		// Sets the colours and arrowBitmap; onDraw draws the arrow without a null check, so this
		// call must run before the first draw.
		applyTheme(AppConfig.getInstance().getLookFace());
		bottomPadding = getResources().getDimensionPixelSize(R.dimen.dip5);
	}
	
	public void applyTheme(LookFace theme) {
		// BLACK gets the dark palette and every other theme the light one; the arrow bitmap is
		// decoded again on each call.
		if (theme == LookFace.BLACK) {
			backgroundColor = 0xff262834;
			bigVolColor = 0xffff0400;
			barColor = 0xfff9c206;
			currentPriceColor = 0xff00acf9;
			borderColor = 0xff4b596f;
			tipColor = 0xffedf2f6;
			titleColor = 0xff00acf9;
			arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cost_right_black);
		} else {
			backgroundColor = 0xffffffff;
			bigVolColor = 0xffff0000;
			barColor = 0xfff9c206;
			currentPriceColor = 0xff00acc0;
			borderColor = 0xffd6d6d6;
			tipColor = 0xff222222;
			titleColor = 0xff3e6ac5;
			arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cost_right_white);
		}
		setBackgroundColor(backgroundColor);
		// postInvalidate lets a theme change trigger a redraw from any thread.
		postInvalidate();
	}

	/**
	 * Until this runs, onDraw returns without drawing anything.
	 */
	public void bindChart(StockChartContainer container, StockChartContainer.ChartTab type) {
		chartContainer = container;
		chartType = type;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chartContainer == null || chartContainer.getHolder() == null) {
			return;
		}
		StockVo stock = chartContainer.getHolder().getStockVo();
		if (stock == null) return;
		// The average cost in the same integer units as item.price; 0 means no bar is highlighted.
		int price = 0;	//均价
		StockVo.Api3010Item api3010Item = null;
		ArrayList<StockVo.Api3010PriceItem> priceList = null; //某天或某分钟的筹码明细列表
		// The price range the chart currently shows; bars are mapped inside it.
		int max = 0;			//动态最高价
		int min = 0;			//动态最低价
		if (chartType == StockChartContainer.ChartTab.MIN_CHART) {
			int screenIndex = chartContainer.getMinChartContainer().getScreenIndex();
			int[][] minDataList = stock.getMinData();
			int index = 0;
			if (minDataList != null) {
				// Any screen index outside 0..minLength-1 falls back to the last minute row; for
				// example, with minLength 240 and index 300, row 239 is used.
				index = screenIndex < 0 || screenIndex > stock.getMinLength() - 1 ? stock.getMinLength() - 1 : screenIndex;
				// The distribution is looked up by the first value of the selected row.
				api3010Item = stock.getMinChart3010Item(minDataList[index][0]);
				if (api3010Item != null) {
					priceList = api3010Item.priceList;
				}
			}
			max = stock.getMinChartMaxShowPrice();
			min = stock.getMinChartMinShowPrice();
		} else if (chartType == StockChartContainer.ChartTab.KLINE_CHART) {
			int screenIndex = chartContainer.getKChartContainer().getScreenIndex();
			int offset = stock.getKLineOffset();
			int[][] kdata = stock.getKData();
			int index = 0;
			if (kdata != null) {
				// -1 means the last bar; otherwise the on-screen index plus the K-line offset
				// gives the row in kData. For example, with offset 100 and screenIndex 20 this is
				// row 120, which is clamped to 109 if kData has 110 rows.
				index = screenIndex == -1 ? kdata.length - 1 : screenIndex + offset;
				index = index > kdata.length - 1 ? kdata.length - 1 : index;
				api3010Item = stock.getKChart3010Item(kdata[index][0]);
				if (api3010Item != null) {
					priceList = api3010Item.priceList;
				}
			}
			max = stock.getKChartMaxShowPrice();
			min = stock.getKChartMinShowPrice();
			
			/*------绘制标题--------*/
			textPaint.setColor(titleColor);
			// The title is drawn only on the K-line tab, before the distribution itself.
			textPaint.setTextSize(titleTextSize);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				textPaint.setTextAlign(Paint.Align.CENTER);
				Rect rect = new Rect();
				// fm.top is negative, so this centres the text vertically in the band. For
				// example, titleHeight 60, top -28 and bottom 7 give 30 + 14 - 3.5 = 40.5, which
				// truncates to 40.
				int baseLine = (int) (titleHeight / 2 - fm.top / 2.0f - fm.bottom / 2.0f);// 基线中间点的y轴计算公式 
				// The text is shifted left by half a gap so that text, gap and arrow stay centred
				// as a group.
				canvas.drawText(viewReportLabel, getWidth() / 2 - iconSpacing / 2, baseLine, textPaint);  
				textPaint.getTextBounds(viewReportLabel, 0, viewReportLabel.length(), rect);
				int textWidth = rect.width();//筹码报告文字宽度
				// The arrow starts roughly one iconSpacing past the right end of the centred text,
				// is about iconSpacing wide and iconSize tall, and is centred in the band.
				Rect arrowRect = new Rect(getWidth() / 2 + (textWidth - iconSpacing) / 2 + iconSpacing, titleHeight / 2 - iconSize / 2, 
						getWidth() / 2 + (textWidth + iconSpacing) / 2 + iconSpacing, titleHeight / 2 + iconSize / 2);
				canvas.drawBitmap(arrowBitmap, null, arrowRect, textPaint);
			} else {
				textPaint.setTextAlign(Paint.Align.LEFT);
				Rect rect = new Rect();
				int baseLine = (int) (titleHeight / 2 - fm.top / 2.0f - fm.bottom / 2.0f);// 基线中间点的y轴计算公式
				// In landscape the title is left-aligned at x 15, and the arrow follows one gap
				// after the measured text width.
				canvas.drawText(viewReportLabel, 15, baseLine, textPaint);
				textPaint.getTextBounds(viewReportLabel, 0, viewReportLabel.length(), rect);
				int textWidth = rect.width();//筹码报告文字宽度
				Rect arrowRect = new Rect(15 + textWidth + iconSpacing, titleHeight / 2 - iconSize / 2,
						15 + textWidth + 2 * iconSpacing, titleHeight / 2 + iconSize / 2);
				canvas.drawBitmap(arrowBitmap, null, arrowRect, textPaint);
			}
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setStrokeWidth(1);
			linePaint.setColor(borderColor);
			// Divider separating the title band from the bars.
			canvas.drawLine(0, titleHeight, getWidth(), titleHeight, linePaint);
		}
		
		if (priceList != null && priceList.size() != 0) {
			if (api3010Item != null) {
				try {
					// The average cost is a decimal string scaled by 10^delen to match the integer
					// prices; for example, "12.34" with delen 2 gives 1234. A parse failure leaves
					// price at 0.
					price = (int) Math.round(Float.parseFloat(api3010Item.averageCost) * Math.pow(10, api3010Item.delen));
				} catch (Exception e) {
				}
			}
			//取最高价
			int showMax = max;
			//取最低价
			int showMin = min;
			// Every bar's height is based on this span between the shown minimum and maximum.
			int range = showMax - showMin;
			//动态寻找最大量
			int volMax = Integer.MIN_VALUE;
			for (StockVo.Api3010PriceItem item : priceList) {
				if (volMax < item.vol) {
					volMax = item.vol;
				}
			}

			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(1);
			linePaint.setColor(borderColor);
			// Frame around the whole view, drawn with a 1 px stroke before the width is restored
			// for the bars.
			canvas.drawRect(1, 1, viewWidth, viewHeight - 1, linePaint);
			linePaint.setStrokeWidth(strokeWidth);

			if (chartType == StockChartContainer.ChartTab.KLINE_CHART) {
				float topY, volWidth, bigVolWidth;
				for (StockVo.Api3010PriceItem item : priceList) {
					// Levels above the shown maximum are skipped; levels below the minimum are
					// pinned to the bottom by the clamp in the mapping method.
					if (item.price <= showMax) {
						topY = priceToChartY(item.price - showMin, range);
						// For example, vol 300 against a volMax of 600 in a 200 px view gives a
						// 100 px bar.
						volWidth = viewWidth * (item.vol * 1.0f / volMax);
						bigVolWidth = viewWidth * (item.bigVol * 1.0f / volMax);
						if (price != 0 && item.price == price) {
							linePaint.setColor(currentPriceColor);
						} else {
							linePaint.setColor(barColor);
						}
						canvas.drawLine(0, topY, volWidth, topY, linePaint);
						linePaint.setColor(bigVolColor);
						// The big-volume part is drawn afterwards from the same origin, so it
						// covers the start of the full bar.
						canvas.drawLine(0, topY, bigVolWidth, topY, linePaint);
					}
				}
			} else {
				float bottomY, volWidth, bigVolWidth;
				for (StockVo.Api3010PriceItem item : priceList) {
					if (item.price <= showMax) {
						// The minute tab has no title band, so it maps prices over almost the full
						// height.
						bottomY = priceToTopY(item.price - showMin, range);
						volWidth = viewWidth * (item.vol * 1.0f / volMax);
						bigVolWidth = viewWidth * (item.bigVol * 1.0f / volMax);
						linePaint.setColor(barColor);
						if (price != 0 && item.price == price) {
							linePaint.setColor(currentPriceColor);
						} else {
							linePaint.setColor(barColor);
						}
						canvas.drawLine(0, bottomY, volWidth, bottomY, linePaint);
						linePaint.setColor(bigVolColor);
						canvas.drawLine(0, bottomY, bigVolWidth, bottomY, linePaint);
					}
				}
			}
		} else {
			// Tips appear only on the K-line tab; the minute tab stays blank without data.
			if (chartType == StockChartContainer.ChartTab.KLINE_CHART) {
				message = null;
				// The checks run in order: periods shorter than a day, then StockVo.getExRights()
				// == 1, then an empty list. A null list with none of the first two conditions
				// shows no tip.
				if (chartContainer.getKChartContainer().getKLinePeriod().getValue() < KLineSettings.KLinePeriod.PERIOD_DAY.getValue()) {
					message = wrapText(noHistoryMessage, viewWidth - leftMargin - rightMargin, textPaint);
				} else if (StockVo.getExRights() == 1) {
					message = wrapText(noAdjustMessage, viewWidth - leftMargin - rightMargin, textPaint);
				} else if (priceList != null && priceList.size() == 0) {
					message = wrapText(noHistoryMessage, viewWidth - leftMargin - rightMargin, textPaint);
				}
				if (message != null) {
					int height = titleHeight;
					int centerX = getWidth() / 2;
					// The tip title sits two text sizes below the band, and the wrapped lines
					// begin two text sizes below that.
					int triggerY = height + (textSize * 2);
					textPaint.setColor(tipColor);
					textPaint.setTextSize(textSize);
					textPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(tipTitle, centerX, triggerY, textPaint);
					int lineHeight = 20;
					int lineY = triggerY + textSize * 2;
					int lineX = leftMargin;
					textPaint.setTextSize(smallTextSize);
					textPaint.setTextAlign(Paint.Align.LEFT);
					for (String s : message) {
						canvas.drawText(s, lineX, lineY, textPaint);
						// Each line advances by its measured height plus a fixed 20 px gap.
						lineY += DrawUtils.getTextHeight(s, smallTextSize) + lineHeight;
					}
				}
			}
		}
	}

	/**
	 * Maps a price offset into the space between the title band and bottomPadding. For example,
	 * with height 400, titleHeight 60, bottomPadding 10 and range 1000, offset 500 gives 400 - 165
	 * - 10 + 2 = 227, offset 0 gives 392 and offset 1000 gives 62. Negative offsets count as 0 and
	 * the result never goes below 0.
	 */
	private float priceToChartY(int price, int range) {
		int height = getHeight();
		if (price < 0) {
			price = 0;
		}
		float y = height - price * (height - titleHeight - bottomPadding) * 1.0f / range;
		y = (y - bottomPadding) + 2;
		return y > 0 ? y : 0;
	}

	/**
	 * Maps a price offset across the full height minus a 4 px top inset. For example, with height
	 * 400 and range 1000, offset 500 gives 400 - 198 - 2 = 200, and offset 1000 gives 2.
	 */
	private float priceToTopY(int price, int range) {
		int height = getHeight();
		int startY = 4;
		if (price < 0) {
			price = 0;
		}
		float y = height - price * (height - startY) * 1.0f / range;
		y = y - 2;
		return y > 0 ? y : 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}
	
	/**
	 * No redraw is requested here; the new value is used on the next draw.
	 */
	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}

	/**
	 * Splits text into at most ceil(textWidth / dispWidth) rows by growing each row one character
	 * at a time. When the greedy breaks need more rows than that estimate, the last row is cut and
	 * ends with "...". It also sets the paint to smallTextSize. A width of 0 or less returns null,
	 * so no tip is drawn.
	 */
	private String[] wrapText(String text, float dispWidth, Paint paint) {
		if (dispWidth <= 0) {
			return null;
		}
		paint.setTextSize(smallTextSize);
		// For example, text measuring 250 px in a 100 px width gives 3 rows; text that fits gives
		// 1 row and is returned whole.
		int line = (int) Math.ceil(paint.measureText(text)
				/ dispWidth);
		if (line == 1) {
			return new String[]{text};
		}
		String[] returnString = new String[line];
		int length = text.length();
		int lineHeadIndex = 0;
		int arrayIndex = 0;
		int lineBottomIndex = 1;
		while (lineHeadIndex < length && arrayIndex != line) {
			// 最后一行需留出省略号的宽度
			float width = arrayIndex == line - 1 ? dispWidth - paint.measureText("...") : dispWidth;
			// Once the current slice is too wide, the row ends one character earlier and the next
			// row starts at that character.
			if (paint.measureText(text, lineHeadIndex, lineBottomIndex) > width) {
				// 如果当前的字符串长度已经大于设备宽度,则进行文字回车换行
				lineBottomIndex--;
				returnString[arrayIndex] = (String) text
						.subSequence(lineHeadIndex,
								lineBottomIndex);
				if (arrayIndex == line - 1) {
					returnString[arrayIndex] += "...";
				}
				arrayIndex++;
				lineHeadIndex = lineBottomIndex;
			}
			// The remaining characters fill the current row and the loop stops.
			if (lineBottomIndex == length) {
				// 如果已经运行到文字最后一个字符
				returnString[arrayIndex] = (String) text
						.subSequence(lineHeadIndex,
								lineBottomIndex);
				break;
			}
			lineBottomIndex++;
		}
		return returnString;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// Any press inside the title band opens the report page, whatever the chart tab is.
			if (event.getY() > 0 && event.getY() < titleHeight) {
				titleClicked = true;
				// Any exception while building or starting the intent is swallowed, for example
				// when no container is bound; the gesture is still consumed.
				try {
					Intent intent = new Intent(chartContainer.getHolder().getActivity(), BrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", UrlConstants.ZLCMZZ_URL);
					intent.putExtras(bundle);
					chartContainer.getHolder().getActivity().startActivity(intent);
				} catch (Exception e) {
				}
			} else {
				titleClicked = false;
			}
		}
		if (titleClicked) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
