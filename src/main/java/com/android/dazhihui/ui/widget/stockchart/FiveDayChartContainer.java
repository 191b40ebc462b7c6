/*
 * Builds in code a five-day intraday chart. From top to bottom it stacks a detail strip, a price
 * view, a volume label row, a volume view and five date labels, and overlays a cursor line view
 * below the strip. Child views get this container as holder and read their scale from it.
 * calculatePriceRange derives a price range that is symmetric around the five-day close, plus the
 * largest volume, then triggers redraws and text updates. A long press enters cursor mode,
 * setScreenPosition moves the cursor to a day and minute, and updateCursorInfo fills the strip.
 * Stock data comes from the StockChartContainer holder.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

public class FiveDayChartContainer extends FrameLayout implements View.OnLongClickListener {
	public enum DisplayMode {
		NORMAL,
		CURSOR
	};

	/**
	 * CURSOR while the move line is shown and NORMAL otherwise. Only setMoveViewVisibility changes
	 * it.
	 */
	private DisplayMode displayMode = DisplayMode.NORMAL;
	private FrameLayout chartFrame;
	private LinearLayout contentLayout;
	private MinChartLandDetailView detailView;
	private FiveDayTreadPriceView treadPriceView;
	private RelativeLayout volumeRow;
	private TextView volumeText;
	private TextView handText;
	private FiveDayVolumnView tradeVolumeView;
	private LinearLayout dateRow;
	/**
	 * One label per day slot of getFiveDayDatas(), in the same order.
	 */
	private TextView[] dateLabels = new TextView[5];
	private StockChartContainer holder;
	private StockVo stockVo;
	private Context context;
	private int detailHeight;
	private int margin;
	private int labelColor = 0xFFADADAD;
	private int dateColor = 0xFF7C8794;
	private int accentColor = 0xFFF39800;
	private FiveDayMoveLineView moveLineView;
	/**
	 * Set by calculatePriceRange and read by child views through the getters below.
	 */
	private int minShowPrice;
	private int maxShowPrice;
	private int maxVolume;
	// 相对屏幕的显示位置
	private int screenIndex = -1;
	/**
	 * Day slot the cursor points at. The default, 4, is the last of the five slots.
	 */
	private int screenPage = 4;

	private void initContext(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		this.setClickable(true);
		Resources resources = getResources();
		margin = resources.getDimensionPixelSize(R.dimen.dip5);
		// detailHeight sets the strip height and is also the overlay's top margin, so the cursor
		// line starts below the strip.
		detailHeight = resources.getDimensionPixelOffset(R.dimen.dip25);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// detailView
		detailView = new MinChartLandDetailView(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				detailHeight);
		contentLayout.addView(detailView, llParams);
		// treadPriceView
		treadPriceView = new FiveDayTreadPriceView(context);
		// Weight 2 here against weight 1 for the volume view splits the remaining height 2:1
		// between price and volume.
		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
		contentLayout.addView(treadPriceView, llParams);
		treadPriceView.setHolder(this);
		treadPriceView.setOnLongClickListener(this);
		// volumeRow
		volumeRow = new RelativeLayout(context);
		volumeRow.setGravity(Gravity.CENTER_VERTICAL);

		volumeText = new TextView(context);
		// RIGHT_OF needs an id on the anchor view, so the TextView's hash code is used as one.
		volumeText.setId(volumeText.hashCode());

		volumeText.setText("量");
		volumeText.setGravity(Gravity.CENTER);
		volumeText.setTextColor(accentColor);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		volumeRow.addView(volumeText, rlParams);

		handText = new TextView(context);
		handText.setText("现手");
		handText.setTextColor(accentColor);
		handText.setGravity(Gravity.CENTER);
		rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.RIGHT_OF, volumeText.getId());
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rlParams.leftMargin = margin * 2;
		volumeRow.addView(handText, rlParams);

		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources()
				.getDimensionPixelSize(R.dimen.dip25));
		contentLayout.addView(volumeRow, llParams);
		// tradeVolumeView
		volumeRow.setVisibility(View.GONE);
		tradeVolumeView = new FiveDayVolumnView(context);
		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		contentLayout.addView(tradeVolumeView, llParams);
		tradeVolumeView.setHolder(this);
		// dateRow
		dateRow = new LinearLayout(context);
		dateRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < dateLabels.length; i++) {
			dateLabels[i] = new TextView(context);
			dateLabels[i].setGravity(Gravity.CENTER);
			dateLabels[i].setTextSize(10);
			dateLabels[i].setText("");
			// Zero width with weight 1 gives five equal columns, one under each day.
			llParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			dateRow.addView(dateLabels[i], llParams);
		}
		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(dateRow, llParams);
		// contentLayout
		FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		chartFrame = new FrameLayout(context);
		chartFrame.addView(contentLayout, frame);

		moveLineView = new FiveDayMoveLineView(context);
		// The overlay stays hidden until a long press on a chart view.
		moveLineView.setVisibility(View.INVISIBLE);
		frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frame.topMargin = detailHeight;
		chartFrame.addView(moveLineView, frame);
		moveLineView.setHolder(this);

		frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(chartFrame, frame);
		// Runs last because it colours labels and child views that must already exist.
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	public FiveDayChartContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public FiveDayChartContainer(Context context) {
		super(context);
		initContext(context);
	}

	public void refresh() {
		updateVolumeVisibility();
	}

	public boolean isMoveViewVisible() {
		return moveLineView.getVisibility() == View.VISIBLE;
	}

	public void calculatePriceRange() {
		// Reads the cached stockVo field, which must be non-null. It is filled from the holder by
		// methods such as updateVolumeVisibility or getStockVo.
		StockVo.FiveDayData[] fiveDayDatas = this.stockVo.getFiveDayDatas();
		maxVolume = stockVo.getmMaxVol();
		int minPrice = Integer.MAX_VALUE;
		minShowPrice = Integer.MAX_VALUE;
		int maxPrice = Integer.MIN_VALUE;
		maxShowPrice = Integer.MIN_VALUE;
		for (StockVo.FiveDayData fiveDayData : fiveDayDatas) {
			if (fiveDayData == null) {
				continue;
			}
			// 计算最大值和最小值
			int[][] oned = fiveDayData.mMinData;
			if (oned != null && oned.length > 0) {
				for (int i = 0; i < oned.length; i++) {
					if (oned[i] == null) {
						continue;
					}
					if (oned[i][1] > maxPrice) {
						maxPrice = oned[i][1];
					}
					if (oned[i][1] < minPrice) {
						minPrice = oned[i][1];
					}
					if (oned[i][2] > maxPrice) {
						maxPrice = oned[i][2];
					}
					if (oned[i][2] < minPrice) {
						minPrice = oned[i][2];
					}
					if (maxVolume < oned[i][3]) {
						maxVolume = oned[i][3];
					}
				}
				// minPrice and maxPrice are not reset per day, so they already hold the running
				// extremes across all days.
				maxShowPrice = Math.max(maxShowPrice, maxPrice);
				minShowPrice = Math.min(minShowPrice, minPrice);
			}
		}
		// With no rows, min stays at MAX_VALUE and max at MIN_VALUE, so both fall back to 0.
		if (minShowPrice > maxShowPrice) {
			maxShowPrice = 0;
			minShowPrice = 0;
		}
		int yestodayClose = this.stockVo.getFiveCp();
		// Type 0 rounds the half-range up to whole half-percents of the close. For close 1000, max
		// 1037 and min 980: d = 37, 37 × 200 / 1000 + 1 = 8, and 1000 × 8 / 200 = 40, giving 960
		// to 1040.
		if (stockVo.getType() == 0) {
			// 按昨收的百分比向上取整，上下对称
			int d = Math.max(Math.abs(maxShowPrice - yestodayClose),
					Math.abs(minShowPrice - yestodayClose));
			// 视图初始化时，最大值和最小值都为0
			if (d == yestodayClose && maxShowPrice == 0 && minShowPrice == 0) {
				// With both extremes at 0, d equals the close, which is how the empty case is
				// detected.
				d = 28;
			}
			if (yestodayClose == 0) {
				// A close of 0 would divide by zero below, so a fixed range of 0 to 2 is used
				// instead.
				minShowPrice = 0;
				maxShowPrice = 2;
			} else {
				int newd = (d * 100 * 2) / yestodayClose + 1;
				newd = (yestodayClose * newd) / 200;
				maxShowPrice = yestodayClose + newd;
				minShowPrice = yestodayClose - newd;
			}
		} else {
			// 上下对称波动
			int d = Math.max(Math.abs(maxShowPrice - yestodayClose),
					Math.abs(minShowPrice - yestodayClose));
			// 视图初始化时，最大值和最小值都为0
			if (d < 2) {
				// Keeps at least 2 units on each side, so flat data still has height. For close
				// 500 with every price 500, the range becomes 498 to 502.
				d = 2;
			}
			if (d == yestodayClose && maxShowPrice == 0 && minShowPrice == 0) {
				d = 28;
			}
			maxShowPrice = yestodayClose + d;
			minShowPrice = yestodayClose - d;
		}
		// postInvalidate only schedules the child redraws. The text updates after it run at once
		// on this thread.
		treadPriceView.postInvalidate();
		tradeVolumeView.postInvalidate();
		updateVolumeText();
		updateCursorInfo();
		updateDateLabels();
	}

	public void resetValues() {
		// Redraws with whatever range is currently stored and puts placeholders in both volume
		// labels.
		treadPriceView.invalidate();
		tradeVolumeView.invalidate();
		updateCursorInfo();
		updateDateLabels();
		volumeText.setText("量:--");
		handText.setText("现手:--");
	}

	public void updateVolumeVisibility() {
		// Refreshes the cached stock when a holder exists. With no stock at all, the row's
		// visibility is left unchanged.
		if (holder != null) {
			this.stockVo = holder.getStockVo();
		}
		if (stockVo != null) {
			if (Functions.showsVolumeRow(stockVo.getType(), stockVo.getMarketType())
					|| Functions.showsVolumeRowForType(stockVo.getType())) {
				volumeRow.setVisibility(View.VISIBLE);
				updateVolumeText();
			} else {
				volumeRow.setVisibility(View.GONE);
			}
		}
	}

	public void updateVolumeText() {
		if (holder != null) {
			stockVo = holder.getStockVo();
			if (stockVo != null) {
				// Slot 4 is the latest day. Its last recorded minute row supplies the volume in
				// column 3. If that day has no rows, the volume text is left unchanged.
				StockVo.FiveDayData fiveDayData = stockVo.getFiveDayDatas()[4];
				if (fiveDayData != null && fiveDayData.minLen > 0) {
					if (Functions.usesAltVolumeFormat(stockVo)) {
						volumeText.setText(Functions.formatLabel("量:", stockVo)
								+ FormatHelper.formatCodeAlt(String.valueOf(fiveDayData.mMinData[fiveDayData.minLen - 1][3]), true));
					} else if (fiveDayData != null && fiveDayData.minLen > 0) {
						volumeText.setText(Functions.formatLabel("量:", stockVo)
								+ FormatModeManager.formatVolume(String.valueOf(fiveDayData.mMinData[fiveDayData.minLen - 1][3]), true));
					} else {
						volumeText.setText("量:--");
					}
				}
				// 更新现手
				if (Functions.usesAltVolumeFormat(stockVo)) {
					handText.setText(Functions.formatLabel("现手:", stockVo)
							+ FormatHelper.formatCodeAlt(String.valueOf(stockVo.getKeChuangXsVol()), true));
				} else if (Functions.usesVolumeFormatForStatus(stockVo.getStockExtendedStatus())) {
					handText.setText(Functions.formatLabel("现手:", stockVo)
							+ FormatModeManager.formatVolume(String.valueOf(stockVo.getKeChuangXsVol()), true));
				} else {
					handText.setText(Functions.formatLabel("现手:", stockVo) + stockVo.getmXsVol());
				}
			}
		}
	}

	public void updateCursorInfo() {
		if (holder == null) {
			return;
		}
		// Takes its data from holder.getDataModel(), not getStockVo, and caches the result in the
		// field.
		StockVo stockVo = holder.getDataModel();
		this.stockVo = stockVo;
		String[] data = null;
		int[] colors = null;
		if (stockVo != null && screenPage >= 0 && screenPage < stockVo.getFiveDayDatas().length
				&& stockVo.getFiveDayDatas()[screenPage] != null) {
			int[][] oneData = stockVo.getFiveDayDatas()[screenPage].mMinData;
			int last = stockVo.getFiveCp();
			// Point details are shown only while the cursor is visible and screenIndex is within
			// the day's minLen. Otherwise a summary of the latest day is shown.
			if (isMoveViewVisible() && screenIndex >= 0
					&& screenIndex < stockVo.getFiveDayDatas()[screenPage].minLen) {
				data = new String[5];
				colors = new int[5];
				data[0] = NumberFormatter.formatDate(stockVo.getFiveDayDatas()[screenPage].dateTime) + " "
						+ NumberFormatter.formatTime((long) oneData[screenIndex][0]);
				colors[0] = dateColor;

				data[1] = "均 "
						+ NumberFormatter.formatPrice(oneData[screenIndex][2], stockVo.getmDecimalLen());
				colors[1] = accentColor;

				data[2] = "现 "
						+ NumberFormatter.formatPrice(oneData[screenIndex][1], stockVo.getmDecimalLen());
				// The current price and change rate are coloured by comparing column 1 with the
				// five-day close.
				colors[2] = NumberFormatter.getPriceColor(oneData[screenIndex][1], last);

				data[3] = "幅 "
						+ NumberFormatter.formatChangeRate((long) oneData[screenIndex][1], (long) last);
				colors[3] = NumberFormatter.getPriceColor(oneData[screenIndex][1], last);

				String volString = String.valueOf(oneData[screenIndex][3]);
				// Unlike updateVolumeText, this checks the plain volume format before the
				// alternate one.
				if (Functions.usesVolumeFormat(stockVo)) {
					volString = FormatModeManager.formatVolume(volString, true);
				} else if (Functions.usesAltVolumeFormat(stockVo)) {
					volString = FormatHelper.formatCodeAlt(volString, true);
				}
				data[4] = "量" + volString;
				colors[4] = accentColor;
			} else {
				// The summary shows the date, time and average price of slot 4's last minute.
				StockVo.FiveDayData fiveDayData = stockVo.getFiveDayDatas()[4];
				if (fiveDayData != null && fiveDayData.minLen > 0) {
					data = new String[2];
					colors = new int[2];

					String dateDescription = NumberFormatter.formatDate(fiveDayData.dateTime)
							+ " "
							+ NumberFormatter.formatTime((long) fiveDayData.mMinData[fiveDayData.minLen - 1][0]);
					String avg = "均价 "
							+ NumberFormatter.formatDecimalPrice(fiveDayData.mMinData[fiveDayData.minLen - 1][2], stockVo.getmDecimalLen());
					data[0] = dateDescription;
					data[1] = avg;
					colors[0] = dateColor;
					colors[1] = accentColor;
				}
			}
		}
		if (data == null) {
			// Placeholders are used when there is no stock, no valid slot or no rows.
			data = new String[] { "--", "均价 --" };
			colors = new int[] { dateColor, accentColor };
		}
		detailView.setData(data, colors);
	}

	private void updateDateLabels() {
		if (holder != null) {
			stockVo = holder.getStockVo();
			if (stockVo == null) {
				return;
			}
			// Reads five slots, so getFiveDayDatas() must hold at least five entries. An empty
			// slot leaves its label blank.
			for (int i = 0; i < 5; i++) {
				StockVo.FiveDayData data = stockVo.getFiveDayDatas()[i];
				if (data != null) {
					this.dateLabels[i].setText(NumberFormatter.formatDate(data.dateTime));
				} else {
					this.dateLabels[i].setText("");
				}

			}
		}
	}

	public StockVo getDataModel() {
		// Needs holder to be set.
		return holder.getDataModel();
	}

	public DisplayMode getDisplayModel() {
		return this.displayMode;
	}

	public int getFiveDayChartMaxShowPrice() {
		return maxShowPrice;
	}

	public int getFiveDayChartMinShowPrice() {
		return minShowPrice;
	}

	public int getFiveDayMaxVol() {
		return maxVolume;
	}

	public StockChartContainer getHolder() {
		return holder;
	}

	public int getMinChartTreadPriceMaxValue() {
		return this.treadPriceView.getMaxPrice();
	}

	public int getMinChartTreadPriceMinValue() {
		return this.treadPriceView.getMinPrice();
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public int getScreenPage() {
		return screenPage;
	}

	public StockVo getStockVo() {
		if (this.holder != null) {
			this.stockVo = holder.getStockVo();
		}
		return stockVo;
	}

	public FiveDayVolumnView getTradeVolumnView() {
		return tradeVolumeView;
	}

	public FiveDayTreadPriceView getTreadPriceView() {
		return this.treadPriceView;
	}

	@Override
	public boolean onLongClick(View v) {
		// 长按显示十字光标
		if (v == this.treadPriceView || v == tradeVolumeView) {
			// Enters cursor mode only when the current stock has five-day data. Only the price
			// view refreshes its selection.
			if (holder.getCurrentStockVo() != null && holder.getCurrentStockVo().getHasFiveDayData()) {
				setMoveViewVisibility(View.VISIBLE);
				if (v == this.treadPriceView) {
					this.treadPriceView.refreshSelection();
				}
			}
		}
		// Returns true for any view so the long press is always consumed.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refreshes only when a dimension becomes positive and differs from before, which skips
		// collapse to zero.
		if ((h > 0 && h != oldh) || (w > 0 && w != oldw)) {
			updateVolumeVisibility();
		}
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	public void setMoveViewVisibility(int visibility) {
		// Any value other than VISIBLE hides the overlay with GONE.
		if (visibility == View.VISIBLE) {
			moveLineView.setVisibility(visibility);
			displayMode = DisplayMode.CURSOR;
		} else {
			moveLineView.setVisibility(View.GONE);
			displayMode = DisplayMode.NORMAL;
		}
		// The detail strip is refreshed after the mode change so it matches the new mode. The
		// holder's own holder is then told, so both holders must be set.
		updateCursorInfo();
		holder.getHolder().onCursorModeChanged();
	}

	public void setScreenPosition(int page, int position) {
		// Clamps out-of-range values. With 5 slots, page 7 becomes 4. With 240 rows, position 300
		// becomes 239.
		if (page >= getDataModel().getFiveDayDatas().length) {
			page = getDataModel().getFiveDayDatas().length - 1;
		}
		int length = 0;
		if (getDataModel().getFiveDayDatas()[page] != null
				&& getDataModel().getFiveDayDatas()[page].mMinData != null) {
			length = getDataModel().getFiveDayDatas()[page].mMinData.length;
		}
		// A missing slot or missing rows gives length 0 and position -1. updateCursorInfo treats
		// that as no point and shows the summary.
		if (position >= length) {
			position = length - 1;
		}
		screenIndex = position;
		screenPage = page;
		// Redraws only while the cursor is shown; otherwise the stored position waits for the next
		// long press.
		if (moveLineView.getVisibility() == View.VISIBLE) {
			moveLineView.invalidate();
			updateCursorInfo();
		}
	}

	public void applyTheme(LookFace face) {
		if (face == LookFace.BLACK) {
			labelColor = 0xFFADADAD;
			setBackgroundColor(0xFF0F1317);
			dateColor = 0xFF7C8794;
			accentColor = 0xFFF39800;
		} else {
			labelColor = 0xff222222;
			setBackgroundColor(getResources().getColor(R.color.white));
			dateColor = 0xff222222;
			accentColor = 0xffff8800;
		}
		// The detail strip keeps its old colours until updateCursorInfo next runs.
		for (TextView text : dateLabels) {
			text.setTextColor(labelColor);
		}
		volumeText.setTextColor(accentColor);
		handText.setTextColor(accentColor);
		moveLineView.applyTheme(face);
		treadPriceView.applyTheme(face);
		tradeVolumeView.applyTheme(face);
	}
}
