/*
 * Shows the cost distribution table for the minute chart: a time, a profit bar, two average costs
 * and two price ranges for the minute row chosen by the minute chart's screen index. Each
 * constructor inflates the table layout, caches its child views and themes them from the app's
 * current look. updateData reads the stock model through the holder set by setHolder, picks the
 * row, looks up its cost item by that row's first column, and fills the cells, showing "--" when
 * no item is found. applyTheme can be called again later to recolour every cached view.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 成本分布表格 分时状态
 */
public class StockCostDetailsTable extends LinearLayout {

	private StockChartContainer holder;
	private StockVo dataModel;
	private View rootView;
	/**
	 * Sized to the 13 line ids and 6 tip ids looked up in initViews; applyTheme walks every slot,
	 * so each id must exist in the layout.
	 */
	private View[] lineViews = new View[13];
	private TextView[] tipsViews = new TextView[6];

	private int bgColor;
	private int headerBgColor;
	private int lineColor;
	private int textColor;
	private int averageTextColor;
	private int bigAverageTextColor;
	private CustomProgressBar profitBar;
	private TextView timeView;
	private TextView averageView;
	private TextView bigAverageView;
	private TextView nineLimitView;
	private TextView senvenLimitView;
	private View rateView;

	public StockCostDetailsTable(Context context) {
		super(context);
		initViews(context);
	}

	public StockCostDetailsTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public StockCostDetailsTable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Runs from every constructor; applyTheme comes last because it touches all the views cached
	 * here.
	 */
	public void initViews(Context context) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.stock_cost_table_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(rootView, layoutParams);
		timeView = (TextView) rootView.findViewById(R.id.cost_time_id);
		profitBar = (CustomProgressBar) rootView
				.findViewById(R.id.cost_profit_pb);
		averageView = (TextView) rootView.findViewById(R.id.cost_average_id);
		bigAverageView = (TextView) rootView.findViewById(R.id.cost_big_id);
		nineLimitView = (TextView) rootView.findViewById(R.id.cost_nine_id);
		senvenLimitView = (TextView) rootView
				.findViewById(R.id.cost_senven_id);
		rateView = rootView.findViewById(R.id.cost_rate_id);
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
		lineViews[12] = (View) rootView.findViewById(R.id.table_line_13);
		tipsViews[0] = (TextView) rootView.findViewById(R.id.table_tips_1);
		tipsViews[1] = (TextView) rootView.findViewById(R.id.table_tips_2);
		tipsViews[2] = (TextView) rootView.findViewById(R.id.table_tips_3);
		tipsViews[3] = (TextView) rootView.findViewById(R.id.table_tips_4);
		tipsViews[4] = (TextView) rootView.findViewById(R.id.table_tips_5);
		tipsViews[5] = (TextView) rootView.findViewById(R.id.table_tips_6);
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	public void updateData() {
		// Without a holder, its inner holder or a model, the method returns and the cells keep
		// their previous text.
		if (holder == null || holder.getHolder() == null) {
			return;
		}
		dataModel = holder.getHolder().getStockVo();
		if (dataModel == null) {
			return;
		}
		int screenIndex = holder.getMinChartContainer().getScreenIndex();
		int[][] minData = dataModel.getMinData();
		StockVo.Api3010Item api3010Item = null;
		if (minData != null && dataModel.getMinLength() > 0) {
			// An index outside 0..minLength-1 falls back to the last row: with 240 rows, an index
			// of -1 or 300 becomes 239.
			if (screenIndex < 0 || screenIndex > dataModel.getMinLength() - 1) {
				screenIndex = dataModel.getMinLength() - 1;
			}
			// The row's first column is the key for the cost item; minData must hold at least
			// minLength rows.
			api3010Item = dataModel.getMinChart3010Item(minData[screenIndex][0]);
		}
		// A missing model row or cost item resets every cell to "--" and empties the bar.
		if (api3010Item == null) {
			timeView.setText("--");
			profitBar.setProgress(0);
			averageView.setText("--");
			bigAverageView.setText("--");
			nineLimitView.setText("--");
			senvenLimitView.setText("--");
		} else {
			// The time number is split from its right end: five or more digits become three
			// slash-separated groups (12345 gives "1/23/45"), three or four digits become two
			// colon-separated groups (930 gives "9:30"), and shorter values show "--".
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
			profitBar.setProgress(api3010Item.profit_rate);
			averageView.setText(api3010Item.averageCost + "元");
			bigAverageView.setText(api3010Item.bigAverageCost + "元");
			// Each range is printed low end first, both ends followed by "元".
			nineLimitView.setText(api3010Item.nineLowLimite + "元  -  "
					+ api3010Item.nineUpLimite + "元");
			senvenLimitView.setText(api3010Item.senvenLowLimite + "元  -  "
					+ api3010Item.senvenUpLimite + "元");
		}
	}

	/**
	 * BLACK gets the dark palette and every other look the light one; the colours are kept in
	 * fields and then applied to the cached views below, with the value cells on the header
	 * background.
	 */
	public void applyTheme(LookFace lookFace) {
		// The progress bar themes itself from the same look.
		profitBar.applyTheme(lookFace);
		if (lookFace == LookFace.BLACK) {
			bgColor = 0xFF282E3F;
			headerBgColor = 0xFF262834;
			lineColor = 0xFF1A222F;
			textColor = 0xFFEDF2F6;
			averageTextColor = 0xFF00ACF9;
			bigAverageTextColor = 0xFFFF0400;
		} else {
			bgColor = 0xFFf6f6f6;
			headerBgColor = 0xFFffffff;
			lineColor = 0xFFe5e5e5;
			textColor = 0xFF393939;
			averageTextColor = 0xFF00ACC0;
			bigAverageTextColor = 0xFFFF0400;
		}
		for (int i = 0; i < lineViews.length; i++) {
			lineViews[i].setBackgroundColor(lineColor);
		}
		for (int i = 0; i < tipsViews.length; i++) {
			tipsViews[i].setBackgroundColor(bgColor);
			tipsViews[i].setTextColor(textColor);
		}
		rootView.setBackgroundColor(bgColor);
		averageView.setBackgroundColor(headerBgColor);
		bigAverageView.setBackgroundColor(headerBgColor);
		nineLimitView.setBackgroundColor(headerBgColor);
		senvenLimitView.setBackgroundColor(headerBgColor);
		timeView.setBackgroundColor(headerBgColor);
		rateView.setBackgroundColor(headerBgColor);
		averageView.setTextColor(averageTextColor);
		bigAverageView.setTextColor(bigAverageTextColor);
		timeView.setTextColor(textColor);
		senvenLimitView.setTextColor(textColor);
		nineLimitView.setTextColor(textColor);
	}
}
