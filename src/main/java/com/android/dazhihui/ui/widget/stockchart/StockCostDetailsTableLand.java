/*
 * Shows a landscape table of cost figures for the minute-chart point selected in a chart
 * container: time, profit rate, two average costs and two price ranges. initView inflates the
 * layout, caches the cells and applies the current theme. setHolder must be called before
 * refreshData, which clamps the minute container's screen index into the stock's minute data,
 * looks up that point's item, and either fills every cell or resets them all to "--".
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.StockVo.Api3010Item;
import com.android.dazhihui.ui.screen.LookFace;

public class StockCostDetailsTableLand extends LinearLayout {

	/**
	 * Null until setHolder is called; refreshData returns early while this or its inner holder is
	 * null.
	 */
	private StockChartContainer holder;
	private View contentView;
	private View[] tableLines = new View[7];
	private TextView[] tipsTexts = new TextView[6];
	private View[] tipsLayouts = new View[6];

	private TextView timeText;
	private TextView profitText;
	private TextView averageText;
	private TextView bigAverageText;
	private TextView nineLimitText;
	private TextView senvenLimitText;

	/**
	 * Assigned only by applyTheme; initView calls it after all view lookups so no cached view is
	 * null when it is coloured.
	 */
	private int tipsBgColor;
	private int lineColor;
	private int textColor;
	private int averageTextColor;
	private int bigAverageTextColor;

	public StockCostDetailsTableLand(Context context) {
		super(context);
		initView(context);
	}

	public StockCostDetailsTableLand(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StockCostDetailsTableLand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * The layout is inflated without a parent and added with explicit match-parent params. Theme
	 * application is deferred until every view has been found.
	 */
	public void initView(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.stock_cost_table_layout_land, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentView, lp);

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
	 * Unlike the K-line table, a null stock does not return early. It leaves the item null, so the
	 * cells are reset to "--".
	 */
	public void refreshData() {
		if (holder == null || holder.getHolder() == null) {
			return;
		}
		StockVo stock = holder.getHolder().getStockVo();
		Api3010Item api3010 = null;
		if (stock != null) {
			int index = holder.getMinChartContainer().getScreenIndex();
			int[][] minData = stock.getMinData();
			// The range comes from getMinLength rather than the array length. Any negative or
			// too-large index falls back to the last point: with length 240, both -1 and 300
			// become 239.
			if (minData != null && stock.getMinLength() > 0) {
				if (index < 0 || index > stock.getMinLength() - 1) {
					index = stock.getMinLength() - 1;
				}
				// The first column of the point's row is the key passed to the item lookup.
				api3010 = stock.getMinChart3010Item(minData[index][0]);
			}
		}

		if (api3010 == null) {
			timeText.setText("--");
			profitText.setText("--");
			averageText.setText("--");
			bigAverageText.setText("--");
			nineLimitText.setText("--");
			senvenLimitText.setText("--");
		} else {
			// 12345 becomes "1/23/45", 1234 becomes "12:34", and fewer than three digits shows
			// "--".
			String time = String.valueOf(api3010.time);
			if (time.length() >= 5) {
				timeText.setText(time.substring(0, time.length() - 4) + "/" + time.substring(time.length() - 4, time.length() - 2) + "/" + time.substring(time.length() - 2));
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
		}

	}

	/**
	 * Any theme other than BLACK gets the second palette. The background matches the tips
	 * background so gaps between cells blend in.
	 */
	public void applyTheme(LookFace lookFace) {
		if (lookFace == LookFace.BLACK) {
			tipsBgColor = 0xff282E3F;
			lineColor = 0xff1A222F;
			textColor = 0xffEDF2F6;
			averageTextColor = 0xff00ACF9;
			bigAverageTextColor = 0xffFF0400;
		} else {
			tipsBgColor = 0xFFF6F6F6;
			lineColor = 0xffE5E5E5;
			textColor = 0xff393939;
			averageTextColor = 0xff00ACC0;
			bigAverageTextColor = 0xffFF0400;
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
		contentView.setBackgroundColor(tipsBgColor);
		averageText.setTextColor(averageTextColor);
		bigAverageText.setTextColor(bigAverageTextColor);
		timeText.setTextColor(textColor);
		senvenLimitText.setTextColor(textColor);
		nineLimitText.setTextColor(textColor);
		profitText.setTextColor(textColor);
	}

}
