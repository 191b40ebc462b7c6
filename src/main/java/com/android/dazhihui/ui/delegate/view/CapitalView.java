/*
 * Shows an account's asset summary (total assets, market value, profit, available and withdrawable
 * cash) and, once credit data is supplied, net assets and the maintenance margin ratio. Labels
 * come from StockRequestFields.lookupCodeLists for a model chosen by mode. Values are read from
 * TradePacket rows by field code, and mode 2 uses a different set of fields from modes 0 and 1.
 * The show checkbox decides whether real amounts or "****" are visible: each data setter writes
 * real values and then masks them again while the box is unchecked. Amounts are shortened to 万 or
 * 亿 units, and clicks on the detail link and transfer image are reported to CapitalClickListener
 * by view id.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DataUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CapitalView extends RelativeLayout implements View.OnClickListener {

	private LinearLayout tipLayout;
	private LinearLayout capitalLayout;
	private LinearLayout additionalLayout;// 信用资产附加项
	private ImageView yzzzImage; // 银证转账
	private CheckBox showCheck; // 是否显示资产
	private TextView detailView; // 账户明细
	private CapitalClickListener listener;
	/**
	 * Display labels and their field codes, as parallel arrays filled by refreshLabels.
	 */
	private String[] values;
	private String[] keys;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView netAssetsLabel; // 净资产&资产负债
	private TextView marginRatioLabel; // 担保比例&负债比率
	private TextView totalAssetsView; // 总资产
	private TextView marketValueView; // 市值
	private TextView profitView; // 盈亏
	private TextView cashView; // 可用
	private TextView withdrawableView; // 可取
	private TextView netAssetsView;// 信用资产净资产值
	private TextView marginRatioView;// 信用资产维持担保比值

	/**
	 * Mode 0 (the default) and mode 1 share one field set and mode 2 uses another; the mode also
	 * selects the label model.
	 */
	private int mode = 0;
	private TradePacket creditData; // 信用资产
	private TradePacket currentData; // 现货资产
	/**
	 * Row read from currentData; credit data is always read from row 0.
	 */
	private int dataIndex; // 数据下标，默认第一条数据。

	public CapitalView(Context context) {
		this(context, null);
	}

	public CapitalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CapitalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.capital_view, this);
		tipLayout = (LinearLayout) findViewById(R.id.layTip);
		additionalLayout = (LinearLayout) findViewById(R.id.ll_additional);
		capitalLayout = (LinearLayout) findViewById(R.id.layCapital);
		yzzzImage = (ImageView) findViewById(R.id.imgYzzz);
		showCheck = (CheckBox) findViewById(R.id.cbShow);
		textView2 = (TextView) findViewById(R.id.tv2);
		textView3 = (TextView) findViewById(R.id.tv3);
		textView4 = (TextView) findViewById(R.id.tv4);
		textView5 = (TextView) findViewById(R.id.tv5);
		netAssetsLabel = (TextView) findViewById(R.id.tv6);
		marginRatioLabel = (TextView) findViewById(R.id.tv7);
		totalAssetsView = (TextView) findViewById(R.id.tvZc);
		marketValueView = (TextView) findViewById(R.id.tvSz);
		profitView = (TextView) findViewById(R.id.tvYk);
		cashView = (TextView) findViewById(R.id.tvKy);
		withdrawableView = (TextView) findViewById(R.id.tvKq);
		netAssetsView = (TextView) findViewById(R.id.tvJzc);
		marginRatioView = (TextView) findViewById(R.id.tvWcdbbl);

		detailView = (TextView) findViewById(R.id.tvDetail);
		detailView.setOnClickListener(this);
		yzzzImage.setOnClickListener(this);
		showCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking refills the current values and re-applies the cached credit data, which
				// returns early if none has been received.
				if (isChecked) {
					refreshValues();
					setCreditData(creditData, 0); // 显示信用资产
				} else {
					showMaskedValues();
				}
			}
		});
	}

	private void refreshLabels() {
		// Labels load only once: after more than one label is cached, later calls return here even
		// if mode has changed. The single empty entry stored on lookup failure fails this test, so
		// the lookup is retried on the next call.
		if (values != null && values.length > 1)
			return;
		int labelModel = 11105;
		switch (mode) {
		case 1:
			labelModel = 12133;
			break;
		case 2:
			labelModel = 12579;
			break;
		case 0:
		default:
			labelModel = 11105;
			break;
		}
		// Row 0 holds the display names and row 1 the field codes, matched by position.
		String[][] str = StockRequestFields.lookupCodeLists("" + labelModel);
		values = str[0];
		keys = str[1];
		if (values == null || keys == null) {
			values = new String[] { "" };
			keys = new String[] { "" };
			return;
		}
		if (values.length > 0)
			showCheck.setText("总资产(元)");
		// Each code is the field refreshValues shows in the same slot, so tv2 to tv5 label market
		// value, profit, available and withdrawable amounts; mode 2 matches 1834/1474/1078/1077
		// and other modes match 1065/1064/1078/1079.
		if (mode == 2) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals("1834")) {
					textView2.setText(values[i]);
				} else if (keys[i].equals("1474")) {
					textView3.setText(values[i]);
				} else if (keys[i].equals("1078")) {
					textView4.setText(values[i]);
				} else if (keys[i].equals("1077")) { // 可取资金
					textView5.setText(values[i]);
				}
			}
		} else {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals("1065")) {
					textView2.setText(values[i]);
				} else if (keys[i].equals("1064")) {
					textView3.setText(values[i]);
				} else if (keys[i].equals("1078")) {
					textView4.setText(values[i]);
				} else if (keys[i].equals("1079")) { // 可取资金
					textView5.setText(values[i]);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Reports the id of the clicked view, either the detail link or the transfer image.
		if (listener != null)
			listener.onItemClick(v.getId());
	}

	public void setCapitalViewClickListener(CapitalClickListener listener) {
		this.listener = listener;
	}

	public void setLookFace(LookFace lookFace) {
		// Returns before any inflation has bound the views.
		if (capitalLayout == null)
			return;
		if (lookFace == LookFace.BLACK)
			yzzzImage.setBackgroundResource(R.drawable.yzzz_bg_black);
		else
			yzzzImage.setBackgroundResource(R.drawable.yzzz_bg);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// The labels change only if fewer than two are cached.
		refreshLabels();
	}

	/**
	 * 显示隐藏资产数
	 */
	private void showMaskedValues() {
		totalAssetsView.setText("****");
		marketValueView.setText("****");
		profitView.setText("****");
		cashView.setText("****");
		withdrawableView.setText("****");

		netAssetsView.setText("****");
		marginRatioView.setText("****");

		// refreshValues may have colored profit red or green, so it is reset to white while
		// masked.
		profitView.setTextColor(Color.WHITE);
	}

	/**
	 * 所有值设为--
	 */
	public void clearValues() {
		// Only the five current-asset fields are reset; the credit fields keep their text.
		totalAssetsView.setText("--");
		marketValueView.setText("--");
		profitView.setText("--");
		cashView.setText("--");
		withdrawableView.setText("--");
	}

	/**
	 * 当前数据
	 * 
	 * @param data
	 * @param index
	 */
	public void setData(TradePacket data, int index) {
		refreshLabels();
		// A null packet keeps the previously stored data and row index.
		if (data != null) {
			this.currentData = data;
			this.dataIndex = index;
			refreshValues();
		}
		// refreshValues writes real amounts regardless of the checkbox, so masking has to follow
		// it.
		if (!showCheck.isChecked()) {
			showMaskedValues();
		}
	}

	/** 信用资产 */
	public void setCreditData(TradePacket data, int index) {
		// A null packet keeps the cached credit data; the values are always read from row 0,
		// whatever index is passed.
		if (data != null) {
			this.creditData = data;
		}
		if (creditData == null) {
			return;
		}

		// Credit data reveals the extra row and relabels its two slots.
		additionalLayout.setVisibility(View.VISIBLE);
		netAssetsLabel.setText("净资产");
		marginRatioLabel.setText("维持担保比例");
		// 净资产
		String netAssetsValue = formatAmount(TradeUtils.formatValue("1238",
				creditData.getValue(0, "1238")));
		// 担保比例
		String marginRatioValue = DataUtils.formatPercent(creditData.getValue(0,
				"1651"));

		this.netAssetsView.setText(netAssetsValue);
		this.marginRatioView.setText(marginRatioValue);
		if (!showCheck.isChecked()) {
			showMaskedValues();
		}
	}

	/**
	 * 设置所有值
	 */
	private void refreshValues() {
		// Nothing is shown until setData has stored a packet.
		if (currentData == null)
			return;
		// 设置标题
		if (mode == 2) {
			// Mode 2 also changes the heading next to the checkbox.
			showCheck.setText("现金资产(元)");
			// 总资产
			String totalAssetsValue = formatAmount(TradeUtils.formatValue("1642",
					currentData.getValue(dataIndex, "1642")));
			totalAssetsView.setText(totalAssetsValue);
			// 市值
			String marketValue = formatAmount(TradeUtils.formatValue("1834",
					currentData.getValue(dataIndex, "1834")));
			marketValueView.setText(marketValue);
			// 盈亏 不变色
			String profitValue = TradeUtils.formatValue("1474",
					currentData.getValue(dataIndex, "1474"));
			profitView.setText((formatAmount(profitValue)));
			// 可用
			String cashValue = formatAmount(TradeUtils.formatValue("1078",
					currentData.getValue(dataIndex, "1078")));
			cashView.setText(cashValue);
			// 可取
			String withdrawableValue = TradeUtils.formatValue("1077",
					currentData.getValue(dataIndex, "1077"));
			withdrawableView.setText(formatAmount(withdrawableValue));

		} else {
			// 总资产
			String totalAssetsValue = formatAmount(TradeUtils.formatValue("1087",
					currentData.getValue(dataIndex, "1087")));
			totalAssetsView.setText(totalAssetsValue);
			// 市值
			String marketValue = formatAmount(TradeUtils.formatValue("1065",
					currentData.getValue(dataIndex, "1065")));
			marketValueView.setText(marketValue);
			// 盈亏
			String profitValue = TradeUtils.formatValue("1064",
					currentData.getValue(dataIndex, "1064"));
			// An empty value counts as zero and gives white; positive values use capital_red and
			// negative values use capital_green.
			double numberValue = 0;
			if (!profitValue.equals("")) {
				numberValue = Double.parseDouble(profitValue);
			}
			if (!profitValue.equals("") && numberValue > 0) {
				profitView.setTextColor(getResources().getColor(
						R.color.capital_red));// 红色
			} else if (!profitValue.equals("") && numberValue < 0) {
				profitView.setTextColor(getResources().getColor(
						R.color.capital_green));// 绿色
			} else {
				profitView.setTextColor(Color.WHITE);// 白色
			}
			profitView.setText((formatAmount(profitValue)));
			// 可用
			String cashValue = formatAmount(TradeUtils.formatValue("1078",
					currentData.getValue(dataIndex, "1078")));
			cashView.setText(cashValue);
			// 可取
			String withdrawableValue = TradeUtils.formatValue("1079",
					currentData.getValue(dataIndex, "1079"));
			withdrawableView.setText(formatAmount(withdrawableValue));
		}
	}

	private String formatAmount(String amount) {
		String str = amount;
		// Empty or null input gives "", and text that BigDecimal cannot parse is returned
		// unchanged.
		if (TextUtils.isEmpty(amount)) {
			return "";
		} else {
			BigDecimal baseNum1 = new BigDecimal("1000000000");
			BigDecimal m = null;
			try {
				m = new BigDecimal(amount);
			} catch (NumberFormatException ee) {
				return amount;
			}

			// Both comparisons use the magnitude, so the sign does not affect which unit is
			// chosen.
			int i= m.abs().compareTo(baseNum1);

			BigDecimal baseNum2 = new BigDecimal("1000000");
			int j = m.abs().compareTo(baseNum2);

			// From 10^9 up the amount is shown in 亿 (10^8) with four decimals cut toward zero
			// (rounding mode 1 is ROUND_DOWN): 1234567890 gives 12.3456789, then 12.3456, then
			// "12.3456亿".
			if (i >= 0) {
				BigDecimal divideNum = new BigDecimal("100000000");
				BigDecimal businessData = m.divide(divideNum,4, 1);// 保留4位小数
				DecimalFormat df = new DecimalFormat();
				String style = "#.####";
				df.applyPattern(style);
				str = df.format(businessData.doubleValue()) + "亿";
			} else if (j >= 0) {
				BigDecimal divideNum = new BigDecimal("10000");
				BigDecimal businessData = m.divide(divideNum, 2,1);// 保留2位小数
				DecimalFormat df = new DecimalFormat();
				String style = "#.##";
				df.applyPattern(style);
				str = df.format(businessData.doubleValue()) + "万";
			}
		}
		return str;
	}

	/**
	 * 设置提示语是否显示
	 */
	public void setTipVisible(boolean visible) {
		// true sets the tip to INVISIBLE and false sets it to VISIBLE.
		if (visible) {
			tipLayout.setVisibility(View.INVISIBLE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
	}

	public interface CapitalClickListener {
		void onItemClick(int id);
	}
}
