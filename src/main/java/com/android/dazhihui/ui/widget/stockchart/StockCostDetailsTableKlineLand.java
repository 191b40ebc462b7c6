/*
 * Shows a landscape table of cost figures for the K-line bar selected in a chart container, plus a
 * status row that can expand an extra panel with volume, amount and average price. initView
 * inflates the layout, caches each child view and applies the current theme. setHolder must be
 * called before refreshData, which picks a bar from the K-line container's screen index and the
 * stock's offset, looks up that bar's item, and fills or blanks the cells. The status row's
 * colours and arrow image come from refreshStatus, which reads only the visibility of the status
 * image and the extra panel, so each visibility change here is followed by a call to it.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.StockVo.Api3010Item;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;

public class StockCostDetailsTableKlineLand extends LinearLayout {

	/**
	 * Null until setHolder is called; refreshData does nothing while this or its inner holder is
	 * null.
	 */
	private StockChartContainer holder;
	private View contentView;
	private View[] tableLines = new View[10];
	/**
	 * Paired by index with tipsLayouts: text colour goes on these and background colour on the
	 * layouts.
	 */
	private TextView[] tipsTexts = new TextView[6];
	private View[] tipsLayouts = new View[6];

	private View statusLayout;
	private TextView statusText;
	private ImageView statusImage;
	private View extraInfoLayout;

	private TextView volText;
	private TextView amountText;
	private TextView avPriceText;

	private TextView timeText;
	private TextView profitText;
	private TextView averageText;
	private TextView bigAverageText;
	private TextView nineLimitText;
	private TextView senvenLimitText;

	/**
	 * The colour fields are assigned only in applyTheme and read by refreshStatus, so applyTheme
	 * must run before the first refreshStatus; initView ensures this by calling it last.
	 */
	private int tipsBgColor;
	private int lineColor;
	private int textColor;
	private int averageTextColor;
	private int bigAverageTextColor;
	private int activeBgColor;
	private int idleBgColor;
	private int idleTextColor;

	public StockCostDetailsTableKlineLand(Context context) {
		super(context);
		initView(context);
	}

	public StockCostDetailsTableKlineLand(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StockCostDetailsTableKlineLand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * Active colours mean that an item with a positive result is shown, because only then is the
	 * status image visible. The arrow image tracks whether the extra panel is open.
	 */
	private void refreshStatus() {
		if (statusImage.getVisibility() == View.VISIBLE) {
			statusLayout.setBackgroundColor(activeBgColor);
			statusText.setTextColor(0xffffffff);
		} else {
			statusLayout.setBackgroundColor(idleBgColor);
			statusText.setTextColor(idleTextColor);
		}
		if (extraInfoLayout.getVisibility() == View.VISIBLE) {
			statusImage.setImageResource(R.drawable.cost_status_up);
		} else {
			statusImage.setImageResource(R.drawable.cost_status_down);
		}
	}

	/**
	 * The layout is inflated without a parent and added with explicit match-parent params. The
	 * theme is applied only after all lookups because applyTheme dereferences every cached view.
	 */
	public void initView(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.stock_cost_table_layout_kline_land, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentView, lp);

		statusLayout = contentView.findViewById(R.id.cost_status_layout);
		// The toggle works only while the status image is visible. refreshData makes it visible
		// only for a positive result, so the panel cannot be opened for a missing or non-positive
		// result.
		statusLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusImage.getVisibility() == View.VISIBLE) {
					if (extraInfoLayout.getVisibility() == View.VISIBLE) {
						extraInfoLayout.setVisibility(View.GONE);
					} else {
						extraInfoLayout.setVisibility(View.VISIBLE);
					}
					refreshStatus();
				}
			}
		});
		statusText = (TextView) contentView.findViewById(R.id.status_text);
		statusImage = (ImageView) contentView.findViewById(R.id.status_detail_image);
		extraInfoLayout = contentView.findViewById(R.id.cost_extra_info_layout);
		volText = (TextView) contentView.findViewById(R.id.cost_vol_text);
		amountText = (TextView) contentView.findViewById(R.id.cost_amount_text);
		avPriceText = (TextView) contentView.findViewById(R.id.cost_avprice_text);

		timeText = (TextView) contentView.findViewById(R.id.cost_time_id);
		profitText = (TextView) contentView.findViewById(R.id.cost_profit_pb);
		averageText = (TextView) contentView.findViewById(R.id.cost_average_id);
		bigAverageText = (TextView) contentView.findViewById(R.id.cost_big_id);
		nineLimitText = (TextView) contentView.findViewById(R.id.cost_nine_id);
		senvenLimitText = (TextView) contentView.findViewById(R.id.cost_senven_id);

		tableLines[0] = contentView.findViewById(R.id.table_line_1);
		tableLines[1] = contentView.findViewById(R.id.table_line_2);
		tableLines[2] = contentView.findViewById(R.id.table_line_3);
		tableLines[3] = contentView.findViewById(R.id.table_line_4);
		tableLines[4] = contentView.findViewById(R.id.table_line_5);
		tableLines[5] = contentView.findViewById(R.id.table_line_6);
		tableLines[6] = contentView.findViewById(R.id.table_line_7);
		tableLines[7] = contentView.findViewById(R.id.table_line_extra1);
		tableLines[8] = contentView.findViewById(R.id.table_line_extra2);
		tableLines[9] = contentView.findViewById(R.id.table_line_0);

		tipsLayouts[0] = contentView.findViewById(R.id.table_tips_1_layout);
		tipsLayouts[1] = contentView.findViewById(R.id.table_tips_2_layout);
		tipsLayouts[2] = contentView.findViewById(R.id.table_tips_3_layout);
		tipsLayouts[3] = contentView.findViewById(R.id.table_tips_4_layout);
		tipsLayouts[4] = contentView.findViewById(R.id.table_tips_5_layout);
		tipsLayouts[5] = contentView.findViewById(R.id.table_tips_6_layout);

		tipsTexts[0] = (TextView) contentView.findViewById(R.id.table_tips_1);
		tipsTexts[1] = (TextView) contentView.findViewById(R.id.table_tips_2);
		tipsTexts[2] = (TextView) contentView.findViewById(R.id.table_tips_3);
		tipsTexts[3] = (TextView) contentView.findViewById(R.id.table_tips_4);
		tipsTexts[4] = (TextView) contentView.findViewById(R.id.table_tips_5);
		tipsTexts[5] = (TextView) contentView.findViewById(R.id.table_tips_6);
		LookFace lookFace = AppConfig.getInstance().getLookFace();
		applyTheme(lookFace);
	}

	/**
	 * The data flows holder, then its inner holder, then the stock, then one item keyed by the
	 * selected bar.
	 */
	public void refreshData() {
		if (holder == null || holder.getHolder() == null) {
			return;
		}
		StockVo stock = holder.getHolder().getStockVo();
		if (stock == null) {
			return;
		}
		// Worked example with 120 bars: a screen index of -1 picks bar 119, which is the latest.
		// Index 5 with offset 100 picks bar 105. Index 30 with offset 100 gives 130, which the
		// clamp below lowers to 119.
		int index = holder.getKChartContainer().getScreenIndex();
		int offset = stock.getKLineOffset();
		Api3010Item api3010 = null;
		int[][] kData = stock.getKData();
		if (kData != null && kData.length > 0) {
			if (index == -1) {
				index = kData.length - 1;
			} else {
				index = index + offset;
			}
			// 此处进行数组异常容错
			if (index > kData.length - 1) {
				index = kData.length - 1;
			}
			// The first column of the bar row is the key passed to the item lookup.
			api3010 = stock.getKChart3010Item(kData[index][0]);
		}
		// With no item, the panel is collapsed and the status image hidden before refreshStatus
		// runs, so the row falls back to idle colours and every cell shows "--".
		if (api3010 == null) {
			statusText.setText("暂无异动");
			if (extraInfoLayout.getVisibility() == View.VISIBLE) {
				extraInfoLayout.setVisibility(View.GONE);
			}
			statusImage.setVisibility(View.GONE);
			refreshStatus();
			timeText.setText("--");
			profitText.setText("--");
			averageText.setText("--");
			bigAverageText.setText("--");
			nineLimitText.setText("--");
			senvenLimitText.setText("--");
		} else {
			// A non-positive result also collapses any open panel, so a stale panel never stays
			// open over a new bar.
			if (api3010.result > 0) {
				statusImage.setVisibility(View.VISIBLE);
			} else {
				if (extraInfoLayout.getVisibility() == View.VISIBLE) {
					extraInfoLayout.setVisibility(View.GONE);
				}
				statusImage.setVisibility(View.GONE);
			}
			refreshStatus();
			// The split follows the digit count. 12345 becomes "1/23/45", 1234 becomes "12:34",
			// and fewer than three digits shows "--".
			String time = String.valueOf(api3010.time);
			if (time.length() >= 5) {
				timeText.setText(time.substring(0, time.length() - 4) + "/"
						+ time.substring(time.length() - 4, time.length() - 2) + "/" + time.substring(time.length() - 2));
			} else if (time.length() >= 3) {
				timeText.setText(time.substring(0, time.length() - 2) + ":" + time.substring(time.length() - 2));
			} else {
				timeText.setText("--");
			}

			profitText.setText(api3010.profit_rate + "%");
			averageText.setText(api3010.averageCost + "元");
			bigAverageText.setText(api3010.bigAverageCost + "元");
			nineLimitText.setText(api3010.nineLowLimite + "元  -  " + api3010.nineUpLimite + "元");
			senvenLimitText.setText(api3010.senvenLowLimite + "元  -  " + api3010.senvenUpLimite + "元");

			// The same result text is computed again below to choose the label set.
			statusText.setText(NumberFormatter.getResultText(api3010.result));

			// The distribute and accumulate branches are chosen by matching the status text, so
			// changing that text in NumberFormatter.getResultText changes which labels appear.
			if (NumberFormatter.getResultText(api3010.result).contains("派发")) {
				volText.setText("主力派发量: " + formatVolume(api3010.vol, stock) + Functions.getUnitText("手", stock, true));
				// Amounts below 10000 are shown raw: 9999 gives "9999". Otherwise the whole count
				// of 10000s is formatted: 25000 gives 2, which goes to Functions.formatAmount. The
				// integer division drops the remainder.
				long amount = api3010.amount;
				long wan = amount / 10000;
				String amountStr = "";
				if (wan == 0) {
					amountStr = amount + "";
				} else {
					amountStr = Functions.formatAmount(wan);
				}
				amountText.setText("主力派发金额: " + amountStr);
				avPriceText.setText("主力派发均价: " + NumberFormatter.formatDecimal(api3010.avPrice, 2) + "元");
			} else {
				volText.setText("主力吸筹量: " + formatVolume(api3010.vol, stock) + Functions.getUnitText("手", stock, true));
				long amount = api3010.amount;
				long wan = amount / 10000;
				String amountStr = "";
				if (wan == 0) {
					amountStr = amount + "";
				} else {
					amountStr = Functions.formatAmount(wan);
				}
				amountText.setText("吸筹金额: " + amountStr);
				avPriceText.setText("吸筹成本: " + NumberFormatter.formatDecimal(api3010.avPrice, 2) + "元");
			}
		}
	}

	/**
	 * Returns the raw digits unless the stock matches one of the two format types. The
	 * FormatHelper check comes first, so a stock that matches both uses that one.
	 */
	private String formatVolume(long vol, StockVo stock) {
		String volumeStr = String.valueOf(vol);
		if (Functions.isFormatHelperType(stock)) {
			volumeStr = FormatHelper.formatCode(volumeStr, true);
		} else if (Functions.isFormatModeType(stock)) {
			volumeStr = FormatModeManager.formatVolume(volumeStr, true);
		}
		return volumeStr;
	}

	/**
	 * Any theme other than BLACK gets the second palette. The extra panel always takes the active
	 * background. refreshStatus is called again so the status row picks up the new idle and active
	 * colours.
	 */
	public void applyTheme(LookFace lookFace) {
		if (lookFace == LookFace.BLACK) {
			tipsBgColor = 0xff282E3F;
			idleBgColor = 0xff262834;
			lineColor = 0xff1A222F;
			activeBgColor = 0xff8C1D2A;
			textColor = 0xffEDF2F6;
			averageTextColor = 0xff00ACF9;
			bigAverageTextColor = 0xffFF0400;
			idleTextColor = 0xffD5D5D5;
		} else {
			tipsBgColor = 0xFFF6F6F6;
			idleBgColor = 0xffffffff;
			lineColor = 0xffE5E5E5;
			activeBgColor = 0xffE23C13;
			textColor = 0xff393939;
			averageTextColor = 0xff00ACC0;
			bigAverageTextColor = 0xffFF0400;
			idleTextColor = 0xff666666;
		}

		for (int i = 0; i < tableLines.length; i++) {
			tableLines[i].setBackgroundColor(lineColor);
		}
		for (int i = 0; i < tipsTexts.length; i++) {
			tipsTexts[i].setTextColor(textColor);
		}
		for (int i = 0; i < tipsLayouts.length; i++) {
			tipsLayouts[i].setBackgroundColor(tipsBgColor);
		}
		extraInfoLayout.setBackgroundColor(activeBgColor);
		refreshStatus();
		contentView.setBackgroundColor(tipsBgColor);
		averageText.setTextColor(averageTextColor);
		bigAverageText.setTextColor(bigAverageTextColor);
		timeText.setTextColor(textColor);
		senvenLimitText.setTextColor(textColor);
		nineLimitText.setTextColor(textColor);
		profitText.setTextColor(textColor);
	}

}
