/*
 * Stacks the chip distribution view above a details table in a vertical LinearLayout and lays a
 * permission overlay with one button over both. There are four tables, minute and K-line each in
 * portrait and landscape forms; updateVisibility shows only the one that matches the bound tab and
 * the orientation. bindChart hands the container to that tab's pair of tables and to the
 * distribution view. Heights start as equal weights until scheduleHeightUpdate debounces through
 * refreshHandler into updateLayoutHeights, which gives the distribution view a fixed height and
 * the visible table the rest.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 筹码成本分析图
 */
public class StockCostView extends RelativeLayout {

	private StockCostDistributionView distributionView;//密集列表
	private StockCostDetailsTable minDetailsTable;//分时图明细表
	private StockCostDetailsTableLand minDetailsTableLand;//分时图横屏明细表
	private StockCostDetailsTableKline klineDetailsTable;
	private StockCostDetailsTableKlineLand klineDetailsTableLand;

	private LinearLayout container;

	private StockChartContainer chartContainer;
	/**
	 * Defaults to the minute tab until bindChart runs.
	 */
	StockChartContainer.ChartTab chartType = StockChartContainer.ChartTab.MIN_CHART;
	private int backgroundColor;
	private int layoutBackground;
	private int buttonBackground;
	private int buttonTextColor;

	private RelativeLayout noLimitLayout;
	private TextView openButton;

	/**
	 * The height given to the distribution view, not its title band, which is set through
	 * setTitleHeight.
	 */
	int titleHeight;

	public StockCostView(Context context) {
		super(context);
		init(context);
	}

	public StockCostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockCostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 延迟更新密集图高度
	 * @param height 密集图高度
	 */
	public void scheduleHeightUpdate(int height) {
		// Any pending update is removed and a new one is posted 100 ms later, so several calls in
		// quick succession lead to one layout pass with the latest height.
		titleHeight = height;
		refreshHandler.removeMessages(0);
		refreshHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * 设置密集图的标题高度
	 * @param height 标题高度
	 */
	public void setTitleHeight(int height) {
		// Passed straight to the distribution view, where it sizes the title band and the touch
		// area.
		distributionView.setTitleHeight(height);
	}

	private void updateLayoutHeights() {
		int totalHeight = getHeight();
		// For example, a total of 800 and titleHeight 300 leave 500 for the table. Nothing changes
		// while either value is 0 or less, such as before the first layout.
		int listHeight = totalHeight - titleHeight;
		if (titleHeight > 0 && listHeight > 0) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) distributionView
					.getLayoutParams();
			// Layout params are written only when the height differs, so repeated calls do not
			// request a relayout. The weights stay 1, and because the two heights add up to the
			// view's height, no space is left for them to share.
			if (layoutParams.height != titleHeight) {
				layoutParams.height = titleHeight;
				distributionView.setLayoutParams(layoutParams);
			}
			if (chartType == StockChartContainer.ChartTab.MIN_CHART) {
				// The landscape table is chosen by the visibility that updateVisibility last set.
				if (minDetailsTableLand.getVisibility() == View.VISIBLE) {
					layoutParams = (LinearLayout.LayoutParams) (minDetailsTableLand
							.getLayoutParams());
					if (layoutParams.height != listHeight) {
						layoutParams.height = listHeight;
						minDetailsTableLand.setLayoutParams(layoutParams);
					}
				} else {
					layoutParams = (LinearLayout.LayoutParams) (minDetailsTable
							.getLayoutParams());
					if (layoutParams.height != listHeight) {
						layoutParams.height = listHeight;
						minDetailsTable.setLayoutParams(layoutParams);
					}
				}
			} else {
				if (klineDetailsTableLand.getVisibility() == View.VISIBLE) {
					layoutParams = (LinearLayout.LayoutParams) (klineDetailsTableLand
							.getLayoutParams());
					if (layoutParams.height != listHeight) {
						layoutParams.height = listHeight;
						klineDetailsTableLand.setLayoutParams(layoutParams);
					}
				} else {
					layoutParams = (LinearLayout.LayoutParams) (klineDetailsTable
							.getLayoutParams());
					if (layoutParams.height != listHeight) {
						layoutParams.height = listHeight;
						klineDetailsTable.setLayoutParams(layoutParams);
					}
				}
			}
		}
	}

	private void updateVisibility() {
		// Any orientation other than portrait counts as landscape. The K-line branch hides both
		// minute tables, but the minute branch leaves the K-line tables as they are.
		if (chartType == StockChartContainer.ChartTab.MIN_CHART) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				minDetailsTable.setVisibility(View.GONE);
				minDetailsTableLand.setVisibility(View.VISIBLE);
			} else {
				minDetailsTable.setVisibility(View.VISIBLE);
				minDetailsTableLand.setVisibility(View.GONE);
			}
		} else {
			minDetailsTable.setVisibility(View.GONE);
			minDetailsTableLand.setVisibility(View.GONE);
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				klineDetailsTable.setVisibility(View.GONE);
				klineDetailsTableLand.setVisibility(View.VISIBLE);
			} else {
				klineDetailsTable.setVisibility(View.VISIBLE);
				klineDetailsTableLand.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a real change to a positive width or height triggers this, which is how orientation
		// switches reach updateVisibility.
		if ((h > 0 && h != oldh) || (w > 0 && w != oldw)) {
			// 可能是横竖屏切换
			updateVisibility();
			// The container is asked to lay out again only when the height changed and a container
			// is bound.
			if (chartContainer != null && h > 0 && h != oldh) {
				chartContainer.updateLayout();
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The overlay is decided only when becoming VISIBLE: it is shown for a bound minute tab
		// without cost permission. Other visibility values leave it as it was.
		if (visibility == View.VISIBLE) {
			if (chartContainer != null && chartType == StockChartContainer.ChartTab.MIN_CHART
					&& !AppConfig.getInstance().hasCostPermission()) {
				// 如果当前不允许使用筹码功能，那么显示遮罩层
				noLimitLayout.setVisibility(View.VISIBLE);
			} else {
				noLimitLayout.setVisibility(View.GONE);
			}
		}
		super.setVisibility(visibility);
	}

	public void init(Context context) {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// Each child starts with height 0 and weight 1, so visible children share the height
		// equally until updateLayoutHeights sets fixed heights.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		// 密集表
		distributionView = new StockCostDistributionView(context);
		container.addView(distributionView, layoutParams);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1);
		//分时
		//明细成交分时竖屏
		minDetailsTable = new StockCostDetailsTable(context);
		container.addView(minDetailsTable, layoutParams);
		//明细成交分时横屏
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1);
		minDetailsTableLand = new StockCostDetailsTableLand(context);
		// The starting visibility matches the minute-portrait default: only the distribution view
		// and minDetailsTable are shown.
		minDetailsTableLand.setVisibility(View.GONE);
		container.addView(minDetailsTableLand, layoutParams);
		//K线
		//明细成交K线竖屏
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1);
		klineDetailsTable = new StockCostDetailsTableKline(context);
		klineDetailsTable.setVisibility(View.GONE);
		container.addView(klineDetailsTable, layoutParams);
		//明细成交K线横屏
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1);
		klineDetailsTableLand = new StockCostDetailsTableKlineLand(context);
		klineDetailsTableLand.setVisibility(View.GONE);
		container.addView(klineDetailsTableLand, layoutParams);
		//添加到总布局
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(container, params);

		noLimitLayout = new RelativeLayout(context);
		openButton = new TextView(context);
		openButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		openButton.setText("去开启");
		openButton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelOffset(R.dimen.dip85),
				getResources().getDimensionPixelOffset(R.dimen.dip25));
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noLimitLayout.addView(openButton, buttonParams);

		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		noLimitLayout.setVisibility(GONE);
		// Added after the content, so the overlay draws on top and receives touches first.
		addView(noLimitLayout, params);

		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With permission, the cost view is shown on both the K-line and minute
				// containers; otherwise the guide page opens. Both paths use chartContainer, so
				// bindChart must have run.
				if (AppConfig.getInstance().checkCostPermission(true)) {
					// 有权限则显示筹码视图
					chartContainer.getKChartContainer().setChengBenViewVisiable(View.VISIBLE);
					chartContainer.getMinChartContainer().setCostViewVisibility(View.VISIBLE, true);
				} else {
					// 没有权限，先显示引导页面吧。
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", UrlConstants.MAIN_CODE_TRACK_URL);
					intent.putExtras(bundle);
					intent.setClass(chartContainer.getHolder().getActivity(), BrowserActivity.class);
					chartContainer.getHolder().getActivity().startActivity(intent);
				}
			}
		});
		// Runs last so that every child already exists when the theme is applied.
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	public void bindChart(StockChartContainer container,
			StockChartContainer.ChartTab tab) {
		this.chartContainer = container;
		this.chartType = tab;
		// Visibility is set first, and then only the current tab's pair of tables receives the
		// container.
		updateVisibility();
		if (this.chartType == StockChartContainer.ChartTab.MIN_CHART) {
			minDetailsTable.setHolder(container);
			minDetailsTableLand.setHolder(container);
		} else {
			klineDetailsTable.setHolder(container);
			klineDetailsTableLand.setHolder(container);
		}
		distributionView.bindChart(container, tab);
	}

	/**
	 * Created with no looper argument, so it handles messages on the thread that built the view;
	 * message 0 is the debounced height update.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				updateLayoutHeights();
			}
		};
	};
	
	public void refreshTables() {
		// Only the current tab's pair of tables is refreshed; landscape tables use refreshData and
		// portrait tables use updateData. The distribution view then redraws from the same data.
		if (chartType == StockChartContainer.ChartTab.MIN_CHART) {
			minDetailsTableLand.refreshData();
			minDetailsTable.updateData();
		} else {
			klineDetailsTableLand.refreshData();
			klineDetailsTable.updateData();
		}
		distributionView.postInvalidate();
	}
	
	public void applyTheme(LookFace theme) {
		// WHITE gets the light palette and every other theme the dark one; each child is skipped
		// while it is still null.
		if (theme == LookFace.WHITE) {
			backgroundColor = 0xffffffff;
			buttonTextColor = 0xff3e6ac5;
			layoutBackground = R.drawable.stock_cost_nolimit_layout_bg_white;
			buttonBackground = R.drawable.stock_cost_nolimit_text_bg_white;
		} else {
			backgroundColor = 0xff262834;
			buttonTextColor = 0xff3a83d7;
			layoutBackground = R.drawable.stock_cost_nolimit_layout_bg_black;
			buttonBackground = R.drawable.stock_cost_nolimit_text_bg_black;
		}
		setBackgroundColor(backgroundColor);
		if (noLimitLayout != null) {
			noLimitLayout.setBackgroundResource(layoutBackground);
		}
		if (openButton != null) {
			openButton.setBackgroundResource(buttonBackground);
			openButton.setTextColor(buttonTextColor);
		}
		if (minDetailsTable != null) {
			minDetailsTable.applyTheme(theme);
		}
		if (minDetailsTableLand != null) {
			minDetailsTableLand.applyTheme(theme);
		}
		if (klineDetailsTable != null) {
			klineDetailsTable.applyTheme(theme);
		}
		if (klineDetailsTableLand != null) {
			klineDetailsTableLand.applyTheme(theme);
		}
		if (distributionView != null) {
			distributionView.applyTheme(theme);
		}
	}
}
