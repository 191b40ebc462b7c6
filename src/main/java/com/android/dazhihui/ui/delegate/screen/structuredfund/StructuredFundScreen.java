/*
 * Shows the user's structured fund holdings as a table under a header of capital totals, with
 * trade shortcuts for each row. Becoming visible sends a fund query, and its response fills
 * available and withdrawable cash and then reloads the table. onColumnsReady reorders the returned
 * rows and caches a String[] per row in fundRows. formatCell adds up market value and profit, and
 * filterRows displays those sums. Header menus and the per-row popup open the buy, sell, split,
 * merge, subscribe, redeem and quote screens, passing bundles built from the row hashtable or from
 * fundRows.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holdings screen that is also the click listener for the eight header menu buttons.
 */
public class StructuredFundScreen extends TableListScreen implements
		View.OnClickListener {

	// 按基金代码(第3列)排序
	public static final Comparator<String[]> CODE_COMPARATOR = new Comparator<String[]>() {
		@Override
		public int compare(String[] first, String[] second) {
			if (first != null && first.length >= 2) {
				if (second != null && second.length >= 2) {
					return (int) (DataUtils.parseDoubleSafe(first[3]) - DataUtils.parseDoubleSafe(second[3]));
				}
				return 1;
			}
			return -1;
		}
	};

	private TextView totalFundText;// 总资产
	private TextView totalBalanceText;// 总盈亏
	private TextView canUsedMoneyText;// 可用资金
	private TextView canGetMoneyText;// 可取资金
	private LinearLayout menuBuy;// 买入
	private LinearLayout menuSell;// 卖出
	private LinearLayout menuRevoke;// 撤单
	private LinearLayout menuQuery;// 查询
	private LinearLayout menuMerge;// 合并
	private LinearLayout menuSplit;// 拆分
	private LinearLayout menuSubscribe;// 申购
	private LinearLayout menuRedeem;// 赎回

	/**
	 * Set only when the clicked row is the last one, so that the popup's dismiss listener can
	 * scroll the table back by the same amount.
	 */
	private int pendingScrollOffset;// 快捷交易弹框显示时表格滚动的偏移量

	/**
	 * Each entry follows columnKeys, so index 0 is "1019", 1 is "6111", 3 is "1090", 4 is "1091",
	 * 6 is "6116" and 8 is "1060"; the position ints put into split and merge bundles point into
	 * these arrays.
	 */
	private Vector<String[]> fundRows;// 保存运行时基础信息快照
	// 缓存行信息所用的字段
	private String[] columnKeys = new String[] { "1019", "6111", "6128",
			"1090", "1091", "1021", "6116", "1065", "1060", "1064" };
	/**
	 * Sent as "typefund" with every trade screen bundle; it is not reassigned in this class.
	 */
	private Boolean fundType = true; // structurefund

	/**
	 * Created on the first row click and reused for every later click.
	 */
	private PopupWindow quickEntrustPopup = null;

	/**
	 * Holds the latest fund query so that handleResponse ignores any other response.
	 */
	private TradeRequest request = null;
	/**
	 * Reset in onColumnsReady, summed in formatCell and shown in filterRows.
	 */
	protected float totalMarketValue = 0;
	protected float totalProfit = 0;

	/**
	 * 点击快捷交易
	 *
	 * @param row
	 */
	private void showQuickEntrustPopup(final int row) {
		LinearLayout buy;
		LinearLayout sel;
		LinearLayout mother;
		LinearLayout hangqing;
		TextView tvBuy;
		TextView tvSel;
		TextView tvChai;
		TextView tvHq;
		ImageView ivBuy;
		ImageView ivSel;
		ImageView ivChai;
		ImageView ivHq;
		// The first call inflates the layout and stores each child view as a tag on the root,
		// keyed by its own id; later calls read the views back with getTag.
		if (quickEntrustPopup == null) {
			quickEntrustPopup = new PopupWindow(getActivity());
			LinearLayout quickView = null;
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			quickView = (LinearLayout) layoutInflater.inflate(R.layout.trade_structured_fund_quick_entrust_layout, null);
			buy = (LinearLayout) quickView.findViewById(R.id.ll_buy);
			sel = (LinearLayout) quickView.findViewById(R.id.ll_sell);
			mother = (LinearLayout) quickView.findViewById(R.id.ll_fc);
			hangqing = (LinearLayout) quickView.findViewById(R.id.ll_hq);

			tvBuy = (TextView) quickView.findViewById(R.id.tv_buy);
			tvSel = (TextView) quickView.findViewById(R.id.tv_sell);
			tvChai = (TextView) quickView.findViewById(R.id.tv_fc);
			tvHq = (TextView) quickView.findViewById(R.id.tv_hq);

			ivBuy = (ImageView) quickView.findViewById(R.id.iv_buy);
			ivSel = (ImageView) quickView.findViewById(R.id.iv_sell);
			ivChai = (ImageView) quickView.findViewById(R.id.iv_fc);
			ivHq = (ImageView) quickView.findViewById(R.id.iv_hq);

			quickView.setTag(R.id.ll_buy, buy);
			quickView.setTag(R.id.ll_sell, sel);
			quickView.setTag(R.id.ll_fc, mother);
			quickView.setTag(R.id.ll_hq, hangqing);
			quickView.setTag(R.id.tv_buy, tvBuy);
			quickView.setTag(R.id.tv_sell, tvSel);
			quickView.setTag(R.id.tv_fc, tvChai);
			quickView.setTag(R.id.tv_hq, tvHq);
			quickView.setTag(R.id.iv_buy, ivBuy);
			quickView.setTag(R.id.iv_sell, ivSel);
			quickView.setTag(R.id.iv_fc, ivChai);
			quickView.setTag(R.id.iv_hq, ivHq);

			quickEntrustPopup.setContentView(quickView);
			quickEntrustPopup.setBackgroundDrawable(new BitmapDrawable());
			// The popup is as wide as the table and as tall as the table's content height plus 30.
			quickEntrustPopup.setWidth(tableLayout.getWidth());
			quickEntrustPopup.setHeight(tableLayout.getContentHeight() + 30);
			quickEntrustPopup.setOutsideTouchable(true);
			quickEntrustPopup.setFocusable(true);
			// Undoes the scroll shift made for the last row, then redraws the table.
			quickEntrustPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// 恢复原始表格侧滑
					if (pendingScrollOffset != 0) {
						tableLayout.setScrollOffset(0, -pendingScrollOffset);
						pendingScrollOffset = 0;
					}
					tableLayout.invalidate();
				}
			});
		} else {
			LinearLayout contentView = (LinearLayout) quickEntrustPopup.getContentView();
			buy = (LinearLayout) contentView.getTag(R.id.ll_buy);
			sel = (LinearLayout) contentView.getTag(R.id.ll_sell);
			mother = (LinearLayout) contentView.getTag(R.id.ll_fc);
			hangqing = (LinearLayout) contentView.getTag(R.id.ll_hq);

			tvBuy = (TextView) contentView.getTag(R.id.tv_buy);
			tvSel = (TextView) contentView.getTag(R.id.tv_sell);
			tvChai = (TextView) contentView.getTag(R.id.tv_fc);
			tvHq = (TextView) contentView.getTag(R.id.tv_hq);

			ivBuy = (ImageView) contentView.getTag(R.id.iv_buy);
			ivSel = (ImageView) contentView.getTag(R.id.iv_sell);
			ivChai = (ImageView) contentView.getTag(R.id.iv_fc);
			ivHq = (ImageView) contentView.getTag(R.id.iv_hq);
		}

		// 根据市场和份额类别设置快捷菜单
		Hashtable<String, String> tableRow = getRowData(row);

		final String fundRiskLevel = Functions.nonNull(tableRow.get("1021"));// 市场类别
		final String fundRiskFlag = Functions.nonNull(tableRow.get("6116"));// 份额类别, 1为母份额

		// Chooses labels by market ("1021") and share class ("6116"). When no branch matches, for
		// example share class "1" in another market, the reused popup keeps the labels and quote
		// visibility from the previous click.
		if (fundRiskLevel.equals("2") && fundRiskFlag.equals("1")) {
			hangqing.setVisibility(View.GONE);
			tvBuy.setText("申购");
			ivBuy.setBackgroundResource(R.drawable.fund_gou);
			tvSel.setText("赎回");
			ivSel.setBackgroundResource(R.drawable.fund_shu);
			tvChai.setText("分拆");
			ivChai.setBackgroundResource(R.drawable.fund_chai);
		} else if (fundRiskLevel.equals("3") && fundRiskFlag.equals("1")) {
			tvBuy.setText("买入");
			ivBuy.setBackgroundResource(R.drawable.wt_buy);
			tvSel.setText("卖出");
			ivSel.setBackgroundResource(R.drawable.wt_sell);
			tvChai.setText("分拆");
			ivChai.setBackgroundResource(R.drawable.fund_chai);
			tvHq.setText("行情");
			ivHq.setBackgroundResource(R.drawable.wt_hq);
			hangqing.setVisibility(View.VISIBLE);
		} else if (fundRiskFlag.equals("2") || fundRiskFlag.equals("3")) {
			tvBuy.setText("买入");
			ivBuy.setBackgroundResource(R.drawable.wt_buy);
			tvSel.setText("卖出");
			ivSel.setBackgroundResource(R.drawable.wt_sell);
			tvChai.setText("合并");
			ivChai.setBackgroundResource(R.drawable.fund_he);
			tvHq.setText("行情");
			ivHq.setBackgroundResource(R.drawable.wt_hq);
			hangqing.setVisibility(View.VISIBLE);
		}

		// A single listener serves all four entries, tells them apart by view id, repeats the
		// row's case test and dismisses the popup after any click.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				int viewId = v.getId();
				// The code comes from "1090" and the account from "1019"; only the sell path
				// passes the account.
				String scode = Functions.nonNull(tableRow.get("1090"));
				String saccount = Functions.nonNull(tableRow.get("1019"));
				if (viewId == R.id.ll_buy) {
					if (fundRiskLevel.equals("2") && fundRiskFlag.equals("1")) {
						bundle.putString("scode", scode);
						bundle.putString("tag", "shengou");
						startScreen(StructuredFundShengouOrShuhui.class, bundle);
					} else if ((fundRiskLevel.equals("3") && fundRiskFlag
							.equals("1"))
							|| fundRiskFlag.equals("2")
							|| fundRiskFlag.equals("3")) {
						bundle.putString("scode", scode);
						bundle.putInt("type", 0);
						bundle.putBoolean("typefund", fundType);
						startScreen(StructuredFundCommonActivity.class, bundle);
					}
				} else if (viewId == R.id.ll_sell) {
					if (fundRiskLevel.equals("2") && fundRiskFlag.equals("1")) {
						bundle.putString("scode", scode);
						bundle.putString("tag", "shuhui");
						startScreen(StructuredFundShengouOrShuhui.class, bundle);
					} else if ((fundRiskLevel.equals("3") && fundRiskFlag
							.equals("1"))
							|| fundRiskFlag.equals("2")
							|| fundRiskFlag.equals("3")) {
						bundle.putString("scode", scode);
						bundle.putString("saccount", saccount);
						bundle.putInt("type", 1);
						bundle.putBoolean("typefund", fundType);
						startScreen(StructuredFundCommonActivity.class, bundle);
					}
				} else if (viewId == R.id.ll_fc) {
					if ((fundRiskLevel.equals("2") && fundRiskFlag
							.equals("1"))
							|| (fundRiskLevel.equals("3") && fundRiskFlag
							.equals("1"))) {
						// 拆分
						Vector<String[]> listmother = getMotherFunds(fundRows);
						Collections.sort(listmother, CODE_COMPARATOR);
						bundle.putSerializable("fundmother", listmother);

						Vector<String[]> listson = getSonFunds(fundRows);
						Collections.sort(listson, CODE_COMPARATOR);
						bundle.putSerializable("fundson", listson);

						bundle.putInt("codePos", 3);
						bundle.putInt("codeNamePos", 4);
						bundle.putInt("accountTypePos", 5);
						bundle.putInt("motherCodePos", 1);
						bundle.putInt("motherNamePos", 2);
						bundle.putInt("havePos", 8);
						bundle.putInt("accountCodePos", 0);

						// Index 1 of the matching fundRows entry ("6111") is the mother code;
						// fundRows is filled in the same order as the reordered response rows.
						bundle.putString("scodeMother", fundRows.get(row)[1]);
						bundle.putString("tag", "chaifen");
						startScreen(StructuredFundSplitOrMerge.class, bundle);
					} else if (fundRiskFlag.equals("2") || fundRiskFlag.equals("3")) {
						// 合并
						Vector<String[]> listson = getSonFunds(fundRows);
						Collections.sort(listson, CODE_COMPARATOR);
						bundle.putSerializable("fundson", listson);

						bundle.putInt("codePos", 3);
						bundle.putInt("codeNamePos", 4);
						bundle.putInt("accountTypePos", 5);
						bundle.putInt("motherCodePos", 1);
						bundle.putInt("motherNamePos", 2);
						bundle.putInt("havePos", 8);
						bundle.putInt("accountCodePos", 0);

						bundle.putString("scodeMother", fundRows.get(row)[1]);
						bundle.putString("tag", "hebing");
						startScreen(StructuredFundSplitOrMerge.class, bundle);
					}
				} else if (viewId == R.id.ll_hq) {
					// The quote screen gets a one-stock list at index 0. Market "3" adds the
					// prefix SH and market "2" adds SZ; any other market uses the bare code.
					ConfigManager.getInstance().getStockList().clear();
					String stockName = fundRows.get(row)[4];
					String code = scode;
					if (fundRiskLevel.equals("3")) {
						code = "SH" + scode;
					} else if (fundRiskLevel.equals("2")) {
						code = "SZ" + scode;
					}
					StockVo stockVo = new StockVo(stockName, code, 1, false);
					ConfigManager.getInstance().addStock(stockVo);
					ConfigManager.getInstance().setCurrentIndex(0);
					bundle.putParcelable("stock_vo", stockVo);
					startScreen(StockChartScreen.class, bundle);
				}
				if (quickEntrustPopup != null)
					quickEntrustPopup.dismiss();
			}
		};
		buy.setOnClickListener(listener);
		sel.setOnClickListener(listener);
		mother.setOnClickListener(listener);
		hangqing.setOnClickListener(listener);

		// 根据当前行是否接近屏幕底部, 处理表格的滑动
		int rowY = tableLayout.getHeight() - tableLayout.getHeaderHeight() - (tableLayout.getContentHeight() * (row + 1) + tableLayout.getScrllY());
		if (rowY < tableLayout.getContentHeight()) {
			if (row == tableLayout.getDataModel().size() - 1) {
				pendingScrollOffset = rowY - tableLayout.getContentHeight();
			}
			tableLayout.setScrollOffset(0, rowY - tableLayout.getContentHeight());
			tableLayout.invalidate();
			rowY = tableLayout.getContentHeight();
		}
		quickEntrustPopup.showAsDropDown(tableLayout, 0, -rowY - 30);
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void initColumns() {
		// 初始化表格顶部
		View capitalLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.trade_structured_fund_capital, null);
		// Adds the capital header and binds its views; this also creates fundRows, which
		// onColumnsReady needs.
		addContentView(capitalLayout);
		initViews(capitalLayout);

	}

	@Override
	public void onVisible() {
		// Runs again on each visibility, and its response triggers the table reload.
		queryFunds();
	}

	/**
	 * 查询资金信息
	 */
	public void queryFunds() {
		// When the user is not logged in nothing is sent, so the table reload in handleResponse
		// does not run either.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}

		TradePacket tp = TradeUtils.createPacket("11104");
		tp.setField("1028", "0");
		tp.setField("1234", "0");
		CryptoPacket cp = new CryptoPacket(tp.toBytes());
		CryptoPacket[] packages = { cp };

		request = new TradeRequest(packages);
		registRequestListener(request);
		sendRequest(request, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The base class handles the response first, and the response is then treated as a
		// TradeResponse2.
		super.handleResponse(request, response);
		TradeResponse2 tr = (TradeResponse2) response;
		CryptoPacket rcp = tr.getTradePack();
		if (rcp == null)// 解包错误
		{
			return;
		}
		// 会话有效时才处理
		if (request == this.request && CryptoPacket.checkConnected(rcp, getActivity())) {
			TradePacket itp = TradePacket.parse(rcp.getPayload());
			// The table reload is requested before the success check, so the holdings refresh even
			// when the fund query fails.
			requestData(true);
			boolean success = itp.isSuccess();
			if (!success) {
				Toast toast = Toast.makeText(getActivity(),
						itp.getErrorMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			int rows = itp.getRowCount();
			String canUsedMoney = "";// 可用资金
			String canGetMoney = "";// 可取资金
			// Uses the first row whose "1415" equals "1", or row 0 when none does; with 3 rows
			// where only row 2 matches, row 2 is read. When there are no rows, both cash texts
			// keep their old values.
			if (rows > 0) {
				int item = 0;
				for (int i = 0; i < rows; i++) {
					String temp = itp.getValue(i, "1415");
					if (temp != null && temp.equals("1")) {
						item = i;
						break;
					}
				}
				canUsedMoney = itp.getValue(item, "1078");// 可用资金
				canGetMoney = itp.getValue(item, "1079");// 可取资金
				canUsedMoneyText.setText(canUsedMoney == null ? "" : canUsedMoney);// 可用资金
				canGetMoneyText.setText(canGetMoney == null ? "" : canGetMoney);// 可取资金
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		int viewId = v.getId();

		// Type codes per menu: 0 is buy, 1 is sell, 2 is revoke and 4 is query. Unlike the popup,
		// the menus pass no code.
		if (viewId == R.id.fund_menu_mairu) {// 买入
			bundle.putInt("type", 0);
			bundle.putBoolean("typefund", fundType);
			startScreen(StructuredFundCommonActivity.class, bundle);

		} else if (viewId == R.id.fund_menu_maichu) {// 卖出
			bundle.putInt("type", 1);
			bundle.putBoolean("typefund", fundType);
			startScreen(StructuredFundCommonActivity.class, bundle);

		} else if (viewId == R.id.fund_menu_chedan) {// 撤单
			bundle.putInt("type", 2);
			bundle.putBoolean("typefund", fundType);
			startScreen(StructuredFundCommonActivity.class, bundle);

		} else if (viewId == R.id.fund_menu_chaxun) {// 查询
			bundle.putInt("type", 4);
			bundle.putBoolean("typefund", fundType);
			startScreen(StructuredFundCommonActivity.class, bundle);

		} else if (viewId == R.id.fund_menu_hebing_structured) {// 合并
			// The menu merge passes no "scodeMother", unlike the popup merge.
			Vector<String[]> listson = getSonFunds(fundRows);
			Collections.sort(listson, CODE_COMPARATOR);
			bundle.putSerializable("fundson", listson);

			bundle.putInt("codePos", 3);
			bundle.putInt("codeNamePos", 4);
			bundle.putInt("accountTypePos", 5);
			bundle.putInt("motherCodePos", 1);
			bundle.putInt("motherNamePos", 2);
			bundle.putInt("havePos", 8);
			bundle.putInt("accountCodePos", 0);

			bundle.putString("tag", "hebing");
			startScreen(StructuredFundSplitOrMerge.class, bundle);
		} else if (viewId == R.id.fund_menu_chaifen_structured) {// 拆分
			Vector<String[]> listmother = getMotherFunds(fundRows);
			Collections.sort(listmother, CODE_COMPARATOR);
			bundle.putSerializable("fundmother", listmother);

			Vector<String[]> listson = getSonFunds(fundRows);
			Collections.sort(listson, CODE_COMPARATOR);
			bundle.putSerializable("fundson", listson);

			bundle.putInt("codePos", 3);
			bundle.putInt("codeNamePos", 4);
			bundle.putInt("accountTypePos", 5);
			bundle.putInt("motherCodePos", 1);
			bundle.putInt("motherNamePos", 2);
			bundle.putInt("havePos", 8);
			bundle.putInt("accountCodePos", 0);

			bundle.putString("tag", "chaifen");
			startScreen(StructuredFundSplitOrMerge.class, bundle);
		} else if (viewId == R.id.fund_menu_shengou_structured) {// 申购
			// Subscribe opens the tab screen without a bundle, while redeem passes the "shuhui"
			// tag.
			startScreen(StructuredFundEntrustTabMain.class);
		} else if (viewId == R.id.fund_menu_shuhui_structured) {// 赎回
			bundle.putString("tag", "shuhui");
			startScreen(StructuredFundShengouOrShuhui.class, bundle);
		}
	}

	/**
	 * A row is a son fund when index 6 ("6116") is anything but "1", including "-" when the field
	 * was missing.
	 */
	public Vector<String[]> getSonFunds(Vector<String[]> vector) {
		Vector<String[]> son = new Vector<>();

		for (int i = 0; i < vector.size(); i++) {
			String s[] = vector.get(i);
			if (!s[6].equals("1")) {
				son.add(s);
			}
		}
		return son;
	}

	/**
	 * Complement of getSonFunds, so every row lands in exactly one of the two lists.
	 */
	public Vector<String[]> getMotherFunds(Vector<String[]> vector) {
		Vector<String[]> mother = new Vector<>();
		for (int i = 0; i < vector.size(); i++) {
			String s[] = vector.get(i);
			if (s[6].equals("1")) {
				mother.add(s);
			}
		}
		return mother;
	}

	private void initViews(View capitalLayout) {
		totalFundText = (TextView) capitalLayout.findViewById(R.id.total_fund);
		totalBalanceText = (TextView) capitalLayout.findViewById(R.id.total_balance);
		canUsedMoneyText = (TextView) capitalLayout.findViewById(R.id.can_used_money);
		canGetMoneyText = (TextView) capitalLayout.findViewById(R.id.can_get_money);
		menuBuy = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_mairu);
		menuSell = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_maichu);
		menuRevoke = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_chedan);
		menuQuery = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_chaxun);
		menuMerge = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_hebing_structured);
		menuSplit = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_chaifen_structured);
		menuSubscribe = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_shengou_structured);
		menuRedeem = (LinearLayout) capitalLayout.findViewById(R.id.fund_menu_shuhui_structured);

		//更改文字
		if(AppConfig.getFlag() == 8606){
			TextView valueFund = (TextView)capitalLayout.findViewById(R.id.value_fund);
			valueFund.setText("市值");
			TextView yinkuiFund = (TextView)capitalLayout.findViewById(R.id.yingkui_fund);
			yinkuiFund.setText("盈亏");
		}


		menuBuy.setOnClickListener(this);
		menuSell.setOnClickListener(this);
		menuRevoke.setOnClickListener(this);
		menuQuery.setOnClickListener(this);
		menuMerge.setOnClickListener(this);
		menuSplit.setOnClickListener(this);
		menuSubscribe.setOnClickListener(this);
		menuRedeem.setOnClickListener(this);
		// 初始化产品代码行列表，用于上层拼装数据的
		fundRows = new Vector<String[]>();
	}

	@Override
	public TradePacket addRequestParams(TradePacket tp) {
		tp.setField("1206", "");
		tp.setField("1277", "");
		tp.setField("1972", "");
		tp.setField("2315", "0");

		return tp;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] tags,
			String[] values) {
		// The adapter position is used as the row index into getRowData and fundRows.
		showQuickEntrustPopup(position);
	}

	@Override
	public void onColumnsReady(TradePacket response, String[] keys, int rows) {
		// 列表数据中获取总资产和盈亏
		totalMarketValue = 0;
		totalProfit = 0;
		// 按代码降序排序, 代码相同时按份额类别升序
		List<Hashtable<String, String>> data = Arrays.asList(response.getRows());
		for (int i = 0; i < data.size() - 1; i++) {
			for (int j = (i + 1); j < data.size(); j++) {
				String pchi1 = Functions.nonNull(data.get(i).get("6111"));
				String imp1 = Functions.nonNull(data.get(i).get("6116"));
				String pchi2 = Functions.nonNull(data.get(j).get("6111"));
				String imp2 = Functions.nonNull(data.get(j).get("6116"));
				if (!pchi1.equals("") && !pchi2.equals("")) {
					if (DataUtils.parseDoubleSafe(pchi2) - Double.valueOf(pchi1) == 0.0) {
						if (DataUtils.parseDoubleSafe(imp2) - DataUtils.parseDoubleSafe(imp1) < 0) {
							Hashtable<String, String> data_bak = data.get(i);
							data.set(i, data.get(j));
							data.set(j, data_bak);
						}
					} else if (DataUtils.parseDoubleSafe(pchi2) - Double.valueOf(pchi1) > 0) {
						Hashtable<String, String> data_bak = data.get(i);
						data.set(i, data.get(j));
						data.set(j, data_bak);
					}

				}

			}
		}
		// Regroups the rows so that whole code groups are ordered by their summed market value.
		List<Hashtable<String, String>> myList = sortByCodeAndValue(data);
		Hashtable<String, String>[] rowsData = new Hashtable[myList.size()];
		for (int i=0;i<myList.size();i++){
			rowsData[i] = myList.get(i);
		}
		response.setRows(rowsData);

		fundRows.removeAllElements();

		// Reads the first rows entries of the reordered response. Each value is trimmed, and any
		// failure to read a field stores "-".
		for (int i = 0; i < rows; i++) {
			// 缓存基金名称、类型等信息供合并拆分时使用
			String info[] = new String[columnKeys.length];
			for (int col = 0; col < columnKeys.length; col++) {
				try {
					info[col] = response.getValue(i, columnKeys[col]).trim();
				} catch (Exception e) {
					info[col] = "-";
				}
			}
			fundRows.add(info);
		}
	}

	/**
	 * Needs rows with the same "6111" to be adjacent, as the earlier swap sort leaves them.
	 * Distinct codes are found where neighbours differ, and each code's "1065" values are summed.
	 * Codes are then sorted by sum descending, and each group's rows are emitted in their existing
	 * order. For example, code A with values 100 and 50 (sum 150) and code B with 200 gives B's
	 * rows first. A null input returns null.
	 */
	public List<Hashtable<String, String>> sortByCodeAndValue(List<Hashtable<String, String>> data) {
		if (data == null)
			return null;
		List<Hashtable<String, String>> data_first = new ArrayList<Hashtable<String, String>>();
		String[] code_col = new String[data.size()];
		Map<String, Double> sortMap = new HashMap<String, Double>();
		// 找出所有的 pch 代码
		int pch_num = 0;
		code_col[0] = Functions.nonNull(data.get(0).get("6111"));
		for (int a = 0; a < data.size(); a++) {
			if (a < data.size() - 1) {
				String r_num = Functions.nonNull(data.get(a).get("6111"));
				String r_next_num = Functions.nonNull(data.get(a + 1).get("6111"));
				if (!r_num.equals(r_next_num)) {
					// code
					pch_num++;
					code_col[pch_num] = Functions.nonNull(data.get(a + 1).get("6111"));
				}
			}
		}
		for (int b = 0; b < pch_num + 1; b++) {
			// 要加入的value
			double v_add = 0;
			for (int c = 0; c < data.size(); c++) {
				// 相同的数据
				String r_num = Functions.nonNull(data.get(c).get("6111"));
				if (code_col[b].equals(r_num)) {
					v_add += DataUtils.parseDoubleSafe(Functions.nonNull(data.get(c).get("1065")));
				}
			}
			sortMap.put(code_col[b], v_add);
		}
		List<Map.Entry<String, Double>> spc_value_list = new ArrayList(sortMap.entrySet());
		// 排序列表
		Collections.sort(spc_value_list, new Comparator<Map.Entry<String, Double>>() {
			@Override
			public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
				// 降序排序
				return (o2.getValue()).compareTo(o1.getValue());
			}
		});
		for (int e = 0; e < spc_value_list.size(); e++) {
			// pchi
			String code_s = spc_value_list.get(e).getKey();
			for (int f = 0; f < data.size(); f++) {
				String r_code = Functions.nonNull(data.get(f).get("6111"));
				if (code_s.equals(r_code)) {
					data_first.add(data.get(f));
				} else if (f == data.size() - 1) {
					break;
				}
			}
		}
		return data_first;
	}

	@Override
	public String formatCell(String key, String cellText) {
		// Only adds to the totals, treating an empty cell as 0. The cell text is not changed here.
		if ("1065".equals(key)) {// "市值"
			totalMarketValue += Float.parseFloat(TextUtils.isEmpty(cellText) ? "0" : cellText);
		}else if ("1064".equals(key)) {// "参考盈亏"
			totalProfit += Float.parseFloat(TextUtils.isEmpty(cellText) ? "0" : cellText);
		}

		return null;
	}

	@Override
	public List<TableLayoutGroup.TableRow2> filterRows(List<TableLayoutGroup.TableRow2> rows,
			TradePacket response) {
		// Pattern ".##" keeps at most two decimals and no leading zero, so 0.5 shows ".5" and
		// 1234.567 shows "1234.57".
		DecimalFormat df = new DecimalFormat(".##");
		totalFundText.setText(String.valueOf(df.format(totalMarketValue)));
		totalBalanceText.setText(String.valueOf(df.format(totalProfit)));
		// The base class result is not used; the list is returned as given.
		super.filterRows(rows, response);
		return rows;
	}

	@Override
	public int getBuySellColor(TradePacket response, int row, int col) {
		// Every cell is coloured by the row's "1064" value whatever the column: positive is red,
		// negative uses bule_color, and zero or empty is black.
		String numValue = response.getValue(row, "1064");
		String tt = TextUtils.isEmpty(numValue) ? "0" : numValue;
		double hold = Double.parseDouble(tt);
		if (hold == 0) {
			return Color.BLACK;
		} else if (hold > 0) {
			return Color.RED;
		} else {
			return getResources().getColor(R.color.bule_color);
		}
	}

}
