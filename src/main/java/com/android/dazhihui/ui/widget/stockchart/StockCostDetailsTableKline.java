/*
 * Shows the cost distribution table for the K-line chart, with a status row that can open a panel
 * of volume, amount and average price. Constructors inflate the layout, cache the views, wire the
 * status row's click handler and theme everything. updateData reads the stock model through the
 * holder, picks a K-line row from the K chart's screen index plus the model's offset, looks up its
 * cost item and fills the cells; a positive result shows the status image, which is what lets
 * clicks open the panel. updateStatusView keeps the status row's colours and icon in step with the
 * image and panel visibility, and runs after each change to either.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;

/**
 * 成本分布表格 K线状态
 */
public class StockCostDetailsTableKline extends LinearLayout {

	/**
	 * Set through setHolder; updateData does nothing while it is null.
	 */
	private StockChartContainer holder;
	private StockVo dataModel;
	private View rootView;
	/**
	 * Twelve table lines plus two extra ones, all recoloured by applyTheme; each id must exist in
	 * the layout.
	 */
	private View[] lineViews = new View[14];
	/**
	 * Five tips; applyTheme gives the first no background of its own and tints its container
	 * instead.
	 */
	private TextView[] tipsViews = new TextView[5];

	private int bgColor;
	private int headerBgColor;
	private int lineColor;
	/**
	 * Background for the status row while the image shows, and for the extra panel at all times.
	 */
	private int statusUpBgColor;
	private int textColor;
	private int averageTextColor;
	private int bigAverageTextColor;
	/**
	 * Status text colour while the image is hidden.
	 */
	private int grayTextColor;
	private TextView statusText;
	private ImageView statusImage;

	/**
	 * Holds the volume, amount and average price texts; opened and closed by clicks on the status
	 * row.
	 */
	private View extraInfoLayout;
	private TextView volText;
	private TextView amountText;
	private TextView avPriceText;

	private TextView timeView;
	private TextView rateView;
	private TextView averageView;
	private TextView bigAverageView;
	private TextView nineLimitView;
	private TextView senvenLimitView;
	private View statusLayout;
	private View tips1Layout;

	public StockCostDetailsTableKline(Context context) {
		super(context);
		initViews(context);
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	public StockCostDetailsTableKline(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public StockCostDetailsTableKline(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * The image's visibility picks the row colours: the status background with white text while
	 * shown, the header background with gray text while hidden. The panel's visibility picks the
	 * icon, cost_status_up while open and cost_status_down while closed.
	 */
	private void updateStatusView() {
		if (statusImage.getVisibility() == VISIBLE) {
			statusLayout.setBackgroundColor(statusUpBgColor);
			statusText.setTextColor(Color.WHITE);
		} else {
			statusLayout.setBackgroundColor(headerBgColor);
			statusText.setTextColor(grayTextColor);
		}
		if (extraInfoLayout.getVisibility() == VISIBLE) {
			statusImage.setImageResource(R.drawable.cost_status_up);
		} else {
			statusImage.setImageResource(R.drawable.cost_status_down);
		}
	}

	/**
	 * Runs from every constructor; the status views and panel must be found before applyTheme,
	 * which calls updateStatusView on them.
	 */
	public void initViews(Context context) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.stock_cost_table_kline_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(rootView, layoutParams);

		statusLayout = rootView.findViewById(R.id.cost_status_layout);
		// Clicks toggle the panel only while the status image is visible, which updateData allows
		// only for a positive result; with no image the row ignores clicks.
		statusLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (statusImage.getVisibility() == VISIBLE) {
					if (extraInfoLayout.getVisibility() == VISIBLE) {
						extraInfoLayout.setVisibility(GONE);
					} else {
						extraInfoLayout.setVisibility(VISIBLE);
					}
					// Re-run so the icon matches the new panel state.
					updateStatusView();
				}

			}
		});
		statusText = (TextView) rootView.findViewById(R.id.status_text);
		statusImage = (ImageView) rootView
				.findViewById(R.id.status_detail_image);
		extraInfoLayout = rootView.findViewById(R.id.cost_extra_info_layout);
		volText = (TextView) rootView.findViewById(R.id.cost_vol_text);
		amountText = (TextView) rootView.findViewById(R.id.cost_amount_text);
		avPriceText = (TextView) rootView.findViewById(R.id.cost_avprice_text);
		timeView = (TextView) rootView.findViewById(R.id.cost_time_id);
		tips1Layout = rootView.findViewById(R.id.table_tips_1_layout);
		rateView = (TextView) rootView.findViewById(R.id.cost_rate_text);
		averageView = (TextView) rootView.findViewById(R.id.cost_average_id);
		bigAverageView = (TextView) rootView.findViewById(R.id.cost_big_id);
		nineLimitView = (TextView) rootView.findViewById(R.id.cost_nine_id);
		senvenLimitView = (TextView) rootView
				.findViewById(R.id.cost_senven_id);
		lineViews[0] = (View) rootView.findViewById(R.id.table_line_1);
		lineViews[1] = (View) rootView.findViewById(R.id.table_line_2);
		lineViews[2] = (View) rootView.findViewById(R.id.table_line_3);
		lineViews[3] = (View) rootView.findViewById(R.id.table_line_4);
		lineViews[4] = (View) rootView.findViewById(R.id.table_line_5);
		lineViews[5] = (View) rootView.findViewById(R.id.table_line_6);
		lineViews[6] = (View) rootView.findViewById(R.id.table_line_7);
		lineViews[7] = (View) rootView.findViewById(R.id.table_line_8);
		lineViews[8] = (View) rootView.findViewById(R.id.table_line_9);
		lineViews[9] = (View) rootView.findViewById(R.id.table_line_10);
		lineViews[10] = (View) rootView.findViewById(R.id.table_line_11);
		lineViews[11] = (View) rootView.findViewById(R.id.table_line_12);
		lineViews[12] = (View) rootView.findViewById(R.id.table_line_extra1);
		lineViews[13] = (View) rootView.findViewById(R.id.table_line_extra2);
		tipsViews[0] = (TextView) rootView.findViewById(R.id.table_tips_1);
		tipsViews[1] = (TextView) rootView.findViewById(R.id.table_tips_2);
		tipsViews[2] = (TextView) rootView.findViewById(R.id.table_tips_3);
		tipsViews[3] = (TextView) rootView.findViewById(R.id.table_tips_4);
		tipsViews[4] = (TextView) rootView.findViewById(R.id.table_tips_5);
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	public void updateData() {
		// Without a holder, its inner holder or a model, nothing is changed.
		if (holder == null || holder.getHolder() == null) {
			return;
		}
		dataModel = holder.getHolder().getStockVo();
		if (dataModel == null) {
			return;
		}
		int screenIndex = holder.getKChartContainer().getScreenIndex();
		int kLineOffset = dataModel.getKLineOffset();
		int[][] kData = dataModel.getKData();
		StockVo.Api3010Item api3010Item = null;
		if (kData != null && kData.length > 0) {

			int index = 0;
			// A screen index of -1 selects the last row; any other index is shifted by the model's
			// K-line offset.
			if (screenIndex == -1) {
				index = kData.length - 1;
			} else {
				// With 100 rows, an index of 30 and an offset of 60 give row 90; an offset of 80
				// gives 110, which the clamp below cuts to 99.
				index = screenIndex + kLineOffset;
			}
			// The index is clamped at both ends so that it always falls on a row of kData.
			if (index > kData.length - 1) {
				index = kData.length - 1;
			}
			if (index < 0) {
				index = 0;
			}
			// The row's first column keys the cost item, as in the minute-chart table.
			api3010Item = dataModel.getKChart3010Item(kData[index][0]);
		}
		// With no item the status shows its empty-state text, the panel closes and the image
		// hides, so the row cannot be opened until a later item has a positive result.
		if (api3010Item == null) {
			statusText.setText("暂无异动");
			if (extraInfoLayout.getVisibility() == VISIBLE) {
				extraInfoLayout.setVisibility(GONE);
			}
			statusImage.setVisibility(GONE);
			updateStatusView();
			timeView.setText("--");
			rateView.setText("--");
			averageView.setText("--");
			bigAverageView.setText("--");
			nineLimitView.setText("--");
			senvenLimitView.setText("--");
		} else {
			
			// Only a positive result shows the image; otherwise the panel is closed first so it
			// cannot stay open with no image to toggle it.
			if(api3010Item.result>0){
				statusImage.setVisibility(VISIBLE);
			}else{
				if (extraInfoLayout.getVisibility() == VISIBLE) {
					extraInfoLayout.setVisibility(GONE);
				}
				statusImage.setVisibility(GONE);
			}
			// Runs after both visibility changes so colours and icon match the final state.
			updateStatusView();
			
			// Same right-to-left split of the time number as the minute table: 12345 gives
			// "1/23/45", 930 gives "9:30", shorter values show "--".
			String time = String.valueOf(api3010Item.time);
			if (time.length() >= 5) {
				timeView.setText(time.substring(0, time.length() - 4) + "/"
						+ time.substring(time.length() - 4, time.length() - 2)
						+ "/" + time.substring(time.length() - 2));
			} else if (time.length() >= 3) {
				timeView.setText(time.substring(0, time.length() - 2) + ":"
						+ time.substring(time.length() - 2));
			} else {
				timeView.setText("--");
			}
			// The rate is shown as text with a percent sign, where the minute table feeds it to a
			// progress bar instead.
			rateView.setText(api3010Item.profit_rate + "%");

			averageView.setText(api3010Item.averageCost + "元");
			bigAverageView.setText(api3010Item.bigAverageCost + "元");
			nineLimitView.setText(api3010Item.nineLowLimite + "元  -  "
					+ api3010Item.nineUpLimite + "元");
			senvenLimitView.setText(api3010Item.senvenLowLimite + "元  -  "
					+ api3010Item.senvenUpLimite + "元");
			statusText.setText(NumberFormatter.getResultText(api3010Item.result));
			// The result text picks the panel labels: text containing "派发" gets the 派发 labels,
			// anything else the 吸筹 labels. Volume, amount and average price are formatted the same
			// way in both branches, the price to two decimals.
			if (NumberFormatter.getResultText(api3010Item.result).contains("派发")) {
				volText.setText("主力派发量: " + formatVolume(api3010Item.vol)
						+ Functions.getUnitText("手", this.dataModel, true));
				String amount = Functions.formatAmount(String.valueOf(api3010Item.amount));
				amountText.setText("主力派发金额: " + amount);
				avPriceText.setText("主力派发均价: "
						+ NumberFormatter.formatDecimal(api3010Item.avPrice, 2) + "元");
			} else {
				volText.setText("主力吸筹量: " + formatVolume(api3010Item.vol)
						+ Functions.getUnitText("手", this.dataModel, true));
				String amount = Functions.formatAmount(String.valueOf(api3010Item.amount));
				amountText.setText("吸筹金额: " + amount);
				avPriceText.setText("吸筹成本: "
						+ NumberFormatter.formatDecimal(api3010Item.avPrice, 2) + "元");
			}
		}
	}

	/**
	 * The first matching stock check picks the formatter, FormatHelper before FormatModeManager; a
	 * stock matching neither shows the raw number.
	 */
	private String formatVolume(long orignData) {
		String result = null;
		if (Functions.isFormatHelperStock(this.dataModel))
			result = FormatHelper.formatVolume(String.valueOf(orignData), true);
		else if (Functions.isFormatModeStock(this.dataModel))
			result = FormatModeManager.formatVolume(String.valueOf(orignData), true);
		else
			result = String.valueOf(orignData);
		return result;
	}

	/**
	 * BLACK gets the dark palette and every other look the light one; the colours are kept in
	 * fields so updateStatusView can reuse them later.
	 */
	public void applyTheme(LookFace lookFace) {
		if (lookFace == LookFace.BLACK) {
			bgColor = 0xFF282E3F;
			headerBgColor = 0xFF262834;
			lineColor = 0xFF1A222F;
			statusUpBgColor = 0xFF8C1D2A;
			textColor = 0xFFEDF2F6;
			averageTextColor = 0xFF00ACF9;
			bigAverageTextColor = 0xFFFF0400;
			grayTextColor = 0xffd5d5d5;
		} else {
			bgColor = 0xFFf6f6f6;
			headerBgColor = 0xFFffffff;
			lineColor = 0xFFe5e5e5;
			statusUpBgColor = 0xFFE23C13;
			textColor = 0xFF393939;
			averageTextColor = 0xFF00ACC0;
			bigAverageTextColor = 0xFFFF0400;
			grayTextColor = 0xff666666;
		}
		for (int i = 0; i < lineViews.length; i++) {
			lineViews[i].setBackgroundColor(lineColor);
		}
		for (int i = 0; i < tipsViews.length; i++) {
			// The first tip keeps no background of its own; its container, tips1Layout, takes the
			// header colour below.
			if (i != 0) {
				tipsViews[i].setBackgroundColor(bgColor);
			}
			tipsViews[i].setTextColor(textColor);
		}
		// The panel always uses the status colour, whatever its visibility.
		extraInfoLayout.setBackgroundColor(statusUpBgColor);
		// Re-run because the status row's colours come from fields just changed.
		updateStatusView();
		// Unlike the minute table, the time cell takes the body background rather than the header
		// one.
		timeView.setBackgroundColor(bgColor);
		tips1Layout.setBackgroundColor(headerBgColor);
		rootView.setBackgroundColor(bgColor);
		averageView.setBackgroundColor(headerBgColor);
		bigAverageView.setBackgroundColor(headerBgColor);
		nineLimitView.setBackgroundColor(headerBgColor);
		senvenLimitView.setBackgroundColor(headerBgColor);
		averageView.setTextColor(averageTextColor);
		bigAverageView.setTextColor(bigAverageTextColor);
		timeView.setTextColor(textColor);
		senvenLimitView.setTextColor(textColor);
		nineLimitView.setTextColor(textColor);
		rateView.setTextColor(textColor);
	}
}
