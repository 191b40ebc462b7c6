/*
 * Shows the user's structured-fund holdings and cash figures, and opens the trade, split/merge and
 * subscribe/redeem screens from a bottom menu. On view creation or show() it sends an account
 * request. When that answer arrives, it shows the available and withdrawable cash and then sends
 * the holdings query. Each holding from the holdings answer becomes two arrays: rawRows holds
 * every column of the 12903 layout, and displayRows holds the fields in fieldNames. A text color
 * is also kept for each display row. Both vectors are sorted by their flag column, then grouped by
 * mother code, with groups ordered by summed market value, largest first.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StructuredFundTabFragment extends DelegateFragment implements View.OnClickListener {
	ListView fundListView;// List View
	/**
	 * Column codes from the 12903 layout, loaded in onCreateView; each rawRows array has one cell
	 * per code, in the same order.
	 */
	String[] rawColumns;// 要显示的列，所有列

	/**
	 * Position of field 1065 in rawColumns, set while parsing the holdings answer; used as the
	 * amount column when grouping rawRows.
	 */
	private int rawMarketValueIndex;// 当前市值列
	/**
	 * Position of 1065 in fieldNames, the amount column when grouping displayRows.
	 */
	private int fieldMarketValueIndex;// 当前市值字段

	/**
	 * One array per holding, laid out like fieldNames, with slot 3 replaced by the computed
	 * percentage; swapped for the grouped vector after each answer.
	 */
	Vector<String[]> displayRows;// 要显示的字段数组
	Vector<String[]> rawRows;// 项目所有属性的数组
	/**
	 * Mother-code totals in GroupSumComparator order; this order decides the group order in
	 * groupAndSumByColumn.
	 */
	private ArrayList<Map.Entry<String, Double>> sortedEntries; // 按金额排序。其中Double为浮点类型
	/**
	 * Static so the static comparators can read them; handleResponse and findColumnIndexes set
	 * them before any sort that uses them.
	 */
	static int codeIndex;// 股票代码列
	static int motherCodeIndex;// 母基金代码
	static int flagIndex;// 表示母基金，子基金，还是分级
	int codeNameIndex;// 基金名称
	int havePos;// 持有份额
	int accountTypeIndex;// 上海账户还是深圳账户
	int accountCodeIndex;// 基金代码
	int motherNameIndex;// 母基金名称
	/**
	 * Sized to the row count, since there cannot be more distinct keys than rows; only slots 0 to
	 * groupCount are filled.
	 */
	private String[] distinctKeys; // 存放按mother code排序后的子基金的各不同项
	private Map<String, Double> groupSums; // 存放按mother code排序后的子基金的各项“总市值”汇总
	private Vector<String[]> groupedRows; // 按mother code排序后的结果向量
	/**
	 * Index of the last filled slot of distinctKeys, so there are groupCount + 1 keys.
	 */
	private int groupCount;
	private double groupSum;
	private Vector<String[]> rowsNotFlagged;
	private Vector<String[]> rowsFlagged;
	LayoutInflater layoutInflater;
	/**
	 * Field codes of displayRows in column order; the adapter shows the first eight, and index 3
	 * is overwritten with the computed percentage when both of its inputs are numeric.
	 */
	private String[] fieldNames = { "1091", "1065", "1064", "shouyilv", "1060", "1061", "1062", "1181", "6111",
			"6116" };// 响应中读取的字段
	/**
	 * Positions in fieldNames, found on each answer; fieldFlagIndex is what OrderComparatorReverse
	 * reads.
	 */
	static int fieldMotherCodeIndex;// 母基金代码
	static int fieldFlagIndex;// 表示母基金，子基金，还是分级

	Context context;// 上下文Context
	/**
	 * -1 means no row is selected; the adapter toggles it and highlights the matching row, and a
	 * new holdings answer or show() clears it.
	 */
	int selectedPosition = -1;// 点击的item的position，默认为-1
	/**
	 * One color per display row in the same order; the adapter reads both by position, so the two
	 * must stay the same length.
	 */
	Vector<Integer> rowColors;// 每行文字的颜色
	/**
	 * Becomes true once the fragment is made visible; while true, onResume sends no account
	 * request, and nothing here sets it back to false.
	 */
	private boolean hasPendingRefresh = false;
	protected int recordCount = 0;// 基金只数
	/**
	 * Sums of fields 1065 and 1064 over the rows of the latest answer.
	 */
	protected float totalMarketValue = 0;// 总市值
	protected float totalBalance = 0;// 总持仓
	/**
	 * Read from field 1289; used only with recordCount to decide whether the empty image appears.
	 */
	protected int pageCount = 0;// 分页页码数量
	private View rootView;// 页面布局
	private TextView totalFundView;// 总资产
	private TextView totalBalanceView;// 总持仓
	private TextView canUsedMoneyView;// 可用资金
	private TextView canGetMoneyView;// 可取资金
	private LinearLayout menuMairu;// 菜单项：买入
	private LinearLayout menuMaichu;// 菜单项：卖出
	private LinearLayout menuChedan;// 菜单项：撤单
	private LinearLayout menuChaxun;// 菜单项：查询
	private LinearLayout menuHebing;// 菜单项：合并
	private LinearLayout menuChaifen;// 菜单项：拆分
	private LinearLayout menuShengou;// 菜单项：申购
	private LinearLayout menuShuhui;// 菜单项：赎回
	public static final Comparator<String[]> COMPARATOR_BY_CODE = new CodeComparator();// 比较器
	public static final Comparator<String[]> COMPARATOR_BY_ORDER = new OrderComparator();// 比较器
	public static final Comparator<String[]> COMPARATOR_BY_ORDER_REVERSE = new OrderComparatorReverse();// 比较器
	private ImageView emptyImage;// 没有结果时的显示
	RelativeLayout rootLayout;// 最外层布局
	/**
	 * handleResponse tells answers apart by comparing request objects, so an answer to an older,
	 * replaced request matches neither field.
	 */
	private TradeRequest queryRequest;// 整个请求报文
	private TradeRequest accountRequest = null;// 账户信息请求
	private String totalMarketValueText;// 总市值
	private String totalBalanceText;// 总持仓
	FundListAdapter fundAdapter;
	/**
	 * Sent as the typefund extra to each TradeCommonStock screen opened from the menu.
	 */
	Boolean fundTypeFlag = false;
	Handler handler = new MHandle(this);// 自定义Handler

	public StructuredFundTabFragment() {
	}

	/**
	 * The no-arg constructor leaves fundTypeFlag false.
	 */
	public StructuredFundTabFragment(boolean fundTypeFlag) {
		this.fundTypeFlag = fundTypeFlag;
	}

	/**
	 * Builds an 11104 packet with fields 1028 and 1234 set to 0, wraps it in a CryptoPacket and
	 * sends it; nothing is sent when not logged in. handleResponse starts the holdings query when
	 * the answer comes back.
	 */
	public void requestAccount() {
		if (TradeUtils.isLoggedIn()) {
			TradePacket tradeQuest = TradeUtils.createPacket("11104").put("1028", "0").put("1234", "0");
			CryptoPacket[] packets = { new CryptoPacket(tradeQuest.encode()) };
			accountRequest = new TradeRequest(packets);
			registRequestListener(accountRequest);
			sendRequest(accountRequest, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fund_structyred_tab_fragment, container, false);
		totalFundView = (TextView) rootView.findViewById(R.id.total_fund);
		totalBalanceView = (TextView) rootView.findViewById(R.id.total_balance);
		canUsedMoneyView = (TextView) rootView.findViewById(R.id.can_used_money);
		canGetMoneyView = (TextView) rootView.findViewById(R.id.can_get_money);
		menuMairu = (LinearLayout) rootView.findViewById(R.id.fund_menu_mairu);
		menuMaichu = (LinearLayout) rootView.findViewById(R.id.fund_menu_maichu);
		menuChedan = (LinearLayout) rootView.findViewById(R.id.fund_menu_chedan);
		menuChaxun = (LinearLayout) rootView.findViewById(R.id.fund_menu_chaxun);
		menuHebing = (LinearLayout) rootView.findViewById(R.id.fund_menu_hebing_structured);
		menuChaifen = (LinearLayout) rootView.findViewById(R.id.fund_menu_chaifen_structured);
		menuShengou = (LinearLayout) rootView.findViewById(R.id.fund_menu_shengou_structured);
		menuShuhui = (LinearLayout) rootView.findViewById(R.id.fund_menu_shuhui_structured);
		emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
		fundListView = (ListView) rootView.findViewById(R.id.fund_list_homepage);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

		menuMairu.setOnClickListener(this);
		menuMaichu.setOnClickListener(this);
		menuChedan.setOnClickListener(this);
		menuChaxun.setOnClickListener(this);
		menuHebing.setOnClickListener(this);
		menuChaifen.setOnClickListener(this);
		menuShengou.setOnClickListener(this);
		menuShuhui.setOnClickListener(this);
		// The adapter reads displayRows through the fragment, not through a copy, so later
		// reassignments in handleResponse reach the list on the next refresh.
		selectedPosition = -1;
		rowColors = new Vector<Integer>();// 颜色容器
		displayRows = new Vector<String[]>();// 需要显示的数据结果
		rawRows = new Vector<String[]>();// 原始数据结果
		fundAdapter = new FundListAdapter(this, getActivity());
		fundListView.setAdapter(fundAdapter);
		// Element 1 of the lookup is the column code list; it must be set before any holdings
		// answer, because parsing indexes into it.
		rawColumns = StockRequestFields.lookupCodeLists("12903")[1];// 12903：分级基金项目
		// Starts the chain: account info first, holdings query after its answer.
		requestAccount();
		return rootView;
	}

	/** 过滤掉所有母基金项目，不管子基金还是分级 */
	public Vector<String[]> filterNotFlagged(Vector<String[]> rows) {
		// Keeps rows whose flag cell is anything other than "1", in input order; flagIndex must
		// already point at the flag column.
		rowsNotFlagged = new Vector<String[]>();
		for (int i = 0; i < rows.size(); i++) {
			if (!rows.get(i)[flagIndex].equals("1")) {
				rowsNotFlagged.add(rows.get(i));
			}
		}
		return rowsNotFlagged;
	}

	/** 按同一母基金进行分组，金额作为汇总 */
	public Vector<String[]> groupAndSumByColumn(Vector<String[]> vectorRows, int columnIndex, int amountIndex) {
		// Works in three passes: collect the key of each run of equal adjacent keys, sum
		// amountIndex over all rows for each key, then emit rows key by key, largest sum first.
		// Example: keys A,A,B with amounts 5,3,10 give A=8 and B=10, so the output is the B row
		// followed by both A rows in input order. A key found in two separate runs is merged by
		// the map and emitted once. Amount cells must parse as doubles.
		if (vectorRows == null) {
			return null;
		}
		groupedRows = new Vector<String[]>();// 存放按mother code排序后的子基金的结果向量
		distinctKeys = new String[vectorRows.size()];// 存放某一列向量的各不同项
		groupSums = new HashMap<String, Double>();
		groupCount = 0;
		// Seeds the first key from row 0; the loop adds a key each time the next row's key
		// differs.
		distinctKeys[groupCount] = vectorRows.get(0)[columnIndex];
		for (int i = 0; i < vectorRows.size(); i++) {
			if (i < vectorRows.size() - 1)
				if (!(vectorRows.get(i)[columnIndex]).equals(vectorRows.get(i + 1)[columnIndex])) {// 如果相邻两项子基金的code不相同
					groupCount++;
					distinctKeys[groupCount] = vectorRows.get(i + 1)[columnIndex];// 分别记录0、1、2、3下标...
				}
		}

		// Each key rescans every row, so the work grows with keys times rows.
		for (int i = 0; i < groupCount + 1; i++) {
			groupSum = 0.0;
			for (int j = 0; j < vectorRows.size(); j++) {
				if (distinctKeys[i].equals(vectorRows.get(j)[columnIndex]))// 如果相同，金额累加
					groupSum += Double.parseDouble(vectorRows.get(j)[amountIndex]);
			}
			groupSums.put(distinctKeys[i], groupSum);// key、value标记每一项子基金的各分级金额汇总
		}
		sortedEntries = new ArrayList<Map.Entry<String, Double>>(groupSums.entrySet());// 蒋Map转换为List
		Collections.sort(sortedEntries, new GroupSumComparator());// 排序List

		// Gathers the rows of one key, keeping their input order within the group.
		for (int i = 0; i < sortedEntries.size(); i++) {
			String mapKey = sortedEntries.get(i).getKey();
			for (int j = 0; j < vectorRows.size(); j++) {
				if (mapKey.equals(vectorRows.get(j)[columnIndex])) {
					groupedRows.add(vectorRows.get(j));
				} else {
					if (j == vectorRows.size() - 1)
						break;
				}
			}
		}
		return groupedRows;
	}

	/** 初始化列的序号 */
	public void findColumnIndexes() {
		// Finds four positions in rawColumns by code; a repeated code keeps the last match, and a
		// missing code leaves the previous value. onClick runs it just before these positions go
		// into the bundle.
		for (int i = 0; i < rawColumns.length; i++) {
			if (rawColumns[i].equals("1090")) {
				codeIndex = i;
			}// 列：股票代码、买入代码
			if (rawColumns[i].equals("1091")) {
				codeNameIndex = i;
			}// 列：基金名称
			if (rawColumns[i].equals("1021")) {
				accountTypeIndex = i;
			}
			if (rawColumns[i].equals("1019")) {
				accountCodeIndex = i;
			}// 列：基金代码
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void show() {
		super.show();
		// Nothing is sent before onCreateView has run; the selection is cleared because the list
		// will be rebuilt.
		if (rootView != null) {
			selectedPosition = -1;
			requestAccount();
		}
	}

	/** 过滤掉非母基金项目，不管子基金还是分级 */
	public Vector<String[]> filterFlagged(Vector<String[]> rows) {
		// Complement of filterNotFlagged: keeps rows whose flag cell equals "1".
		rowsFlagged = new Vector<String[]>();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i)[flagIndex].equals("1")) {
				rowsFlagged.add(rows.get(i));
			}
		}
		return rowsFlagged;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only true is copied, so hiding the fragment later does not clear the flag.
		if (isVisibleToUser) {
			hasPendingRefresh = isVisibleToUser;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 分级基金请求
	public void queryFundList(boolean isRequest) {
		// Builds a 12902 query with fields 1206, 1277 and 1972 empty and 2315 set to 0, and passes
		// isRequest through to sendRequest; nothing is sent when not logged in.
		if (TradeUtils.isLoggedIn()) {
			TradePacket tradeQuest = TradeUtils.createPacket("12902");

			tradeQuest = tradeQuest.put("1206", "").put("1277", "").put("1972", "").put("2315", "0");
			CryptoPacket[] packets = { new CryptoPacket(tradeQuest.encode()) };
			queryRequest = new TradeRequest(packets);
			this.registRequestListener(queryRequest);
			this.sendRequest(queryRequest, isRequest);
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// The cast expects every answer routed here to be a TradeResponse2.
		TradeResponse2 baseResponse = (TradeResponse2) response;

		// 获得响应结果的数据包
		CryptoPacket packet = baseResponse.getPacket();
		if (packet == null) {
			return;
		}
		if (request == queryRequest) {// 如果请求结果为分级基金持仓查询
			// Lists are emptied and the adapter notified before parsing, so an error or empty
			// answer leaves an empty list, not stale rows.
			selectedPosition = -1;
			rawRows.removeAllElements();// 清空数据
			rowColors.removeAllElements();
			displayRows.removeAllElements();
			fundAdapter.notifyDataSetChanged();
			TradePacket responseHelper = TradePacket.parse(packet.getPayload());
			if (!responseHelper.isOk()) {// 没有获得结果
				showMessage(responseHelper.getMessage());
				return;
			}
			recordCount = responseHelper.getRowCount();
			pageCount = responseHelper.getInt("1289");// 获得返回数据包中的“页码”
			// With no rows, the list is hidden and the empty image shown only when the page count
			// is also not positive; in either case, the totals and cash views keep their old text.
			if (recordCount == 0) {
				if ((recordCount <= 0) && (pageCount <= 0)) {
					fundListView.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
				}
				return;
			}
			fundListView.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			if (recordCount > 0) {
				totalMarketValue = 0;// 总市值
				totalBalance = 0;// 总持仓
				String mMarketValue = null;
				String mOpenprice = null;
				// Positions in the fixed fieldNames array, so the result is the same on every
				// answer.
				for (int i = 0; i < fieldNames.length; i++) {// 显示数据中的字段下标
					if (fieldNames[i].equals("6111")) {
						fieldMotherCodeIndex = i;// 母基金代码
					}
					if (fieldNames[i].equals("6116")) {
						fieldFlagIndex = i;// 母基金标识
					}
					if (fieldNames[i].equals("1065")) {
						fieldMarketValueIndex = i;// 当前市值
					}
				}
				// Positions by code in rawColumns; a code absent from rawColumns keeps its earlier
				// value.
				for (int i = 0; i < rawColumns.length; i++) {// 请求分列数据包中各列数据的下标
					if (rawColumns[i].equals("6111")) {
						motherCodeIndex = i;// 母基金代码
					}
					if (rawColumns[i].equals("6128")) {
						motherNameIndex = i;// 母基金名称
					}
					if (rawColumns[i].equals("1090")) {
						codeIndex = i;
					}
					if (rawColumns[i].equals("6116")) {
						flagIndex = i;// 母基金标识
					}
					if (rawColumns[i].equals("1065")) {
						rawMarketValueIndex = i;// 当前市值
					}
					if (rawColumns[i].equals("1060")) {
						havePos = i;// 持有份额
					}
				}
				for (int i = 0; i < recordCount; i++) {// 存放原始数据、要显示的数据
					String[] fieldShowing = new String[fieldNames.length];// 需求显示数据的结存
					String[] fieldRaw = new String[rawColumns.length];// 所有数据的结存

					for (int j = 0; j < fieldNames.length; j++) {
						fieldShowing[j] = responseHelper.getString(i, fieldNames[j]) == null ? "" : // 如果是null，显示为空
								responseHelper.getString(i, fieldNames[j]);
						if (fieldNames[j].equals("1181")) {
							mMarketValue = responseHelper.getString(i, fieldNames[j]) == null ? "" : // 如果是null，显示为空
									responseHelper.getString(i, fieldNames[j]);
						}
						if (fieldNames[j].equals("1062")) {
							mOpenprice = responseHelper.getString(i, fieldNames[j]) == null ? "" : // 如果是null，显示为空
									responseHelper.getString(i, fieldNames[j]);
						}
						// Tried after each field step, using the latest 1181 and 1062 text: (1181
						// − 1062) / 1062 × 100, with at most two decimals, goes into slot 3.
						// Example: 1.2 and 1.0 give about 20.000005, shown as "20%". A zero 1062
						// gives infinity or NaN, and slot 3 keeps the value read.
						if (DataUtils.isFloatString(mMarketValue) && DataUtils.isFloatString(mOpenprice)) {
							float f = ((Float.parseFloat(mMarketValue)) - (Float.parseFloat(mOpenprice))) / (Float // 保留2位小数的百分比
									.parseFloat(mOpenprice))
									* 100;
							NumberFormat numberFormat = new DecimalFormat(".##");
							if (!Float.isInfinite(f) && !Float.isNaN(f)) {
								fieldShowing[3] = numberFormat.format(f) + "%";
							}
						}
					}

					for (int j = 0; j < rawColumns.length; j++) {
						if (rawColumns[j].equals("1065")) {
							// Totals are added while the raw columns are scanned, so a field
							// counts only if its code appears in rawColumns. A missing or
							// non-numeric value counts as zero.
							totalMarketValue += DataUtils.parseFloatSafe(responseHelper.getString(i, "1065"));// 总市值累加
							Functions.log("mMarketValue    " + DataUtils.parseFloatSafe(responseHelper.getString(i, "1065")));
						}
						if (rawColumns[j].equals("1064")) {
							totalBalance += DataUtils.parseFloatSafe(responseHelper.getString(i, "1064"));// 总持仓累加
						}
						// A null field makes trim() throw, so a missing cell becomes "-".
						try {
							fieldRaw[j] = responseHelper.getString(i, rawColumns[j]).trim() == null ? "" : // 如果是null，显示为空
									responseHelper.getString(i, rawColumns[j]);
						}
						// 异常返回时，显示为“-”
						catch (Exception e) {
							fieldRaw[j] = "-";
						}
					}
					// Both arrays for row i are added together, so the two vectors have the same
					// length and order until the sorts below.
					rawRows.add(fieldRaw);
					displayRows.add(fieldShowing);
				}

				// Formats with at most two decimals and no forced leading zero: 1234.567 shows as
				// "1234.57", and 0.5 shows as ".5".
				NumberFormat numberFormat = new DecimalFormat(".##");
				totalMarketValueText = numberFormat.format(totalMarketValue);// 转换为固定格式
				totalBalanceText = numberFormat.format(totalBalance);
				totalFundView.setText(String.valueOf(totalMarketValueText));// 赋值“总市值”
				totalBalanceView.setText(String.valueOf(totalBalanceText));// 赋值“总持仓”

				// The two vectors are sorted by their own flag columns in opposite directions and
				// grouped separately, so row i of rawRows and row i of displayRows need not be the
				// same holding.
				Collections.sort(rawRows, COMPARATOR_BY_ORDER);
				Collections.sort(displayRows, COMPARATOR_BY_ORDER_REVERSE);
				rawRows = groupAndSumByColumn(rawRows, motherCodeIndex, rawMarketValueIndex);
				displayRows = groupAndSumByColumn(displayRows, fieldMotherCodeIndex, fieldMarketValueIndex);

				// Color comes from cell 2 (field 1064): zero gives black, positive gives red, and
				// negative gives the bule_color resource; null or "--" count as zero.
				for (int i = 0; i < displayRows.size(); i++) {
					int money;// 文字颜色
					String showMoney = displayRows.get(i)[2];
					if (showMoney == null || showMoney.equals("--")) {
						showMoney = "0";
					}
					double doubleMoney = Double.parseDouble(showMoney);
					if (doubleMoney == 0.0) {
						money = Color.BLACK;// 等于0，显示黑色字体
					} else if (doubleMoney > 0) {
						money = Color.RED;// 大于0，显示红色字体
					} else {
						money = this.getResources().getColor(R.color.bule_color);// 小于0，显示蓝色字体
					}

					rowColors.add(new Integer(money));
				}
				fundAdapter.notifyDataSetChanged();// 通知ListView刷新显示
			}
		}

		// The holdings query goes out before the result is checked, so it is sent even when the
		// account answer carries an error; nothing runs if checkConnected returns false.
		if (request == accountRequest) {
			if (CryptoPacket.checkConnected(packet, getActivity())) {
				TradePacket responseHelper = TradePacket.parse(packet.getPayload());
				queryFundList(true);

				if (!responseHelper.isOk()) {// 请求结果为空时
					Toast toast = Toast.makeText(getActivity(), responseHelper.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				// 1078：可用资金，1079：可取资金
				int j = 0;
				int recordsCount = responseHelper.getRowCount();// 资金账户的记录数
				if (recordsCount > 0) {
					// Picks the first record whose 1415 value is "1", or record 0 if none matches.
					// Example: values 0,1,1 select record 1.
					for (int i = 0; i < recordsCount; i++) {
						String accountType = responseHelper.getString(i, "1415");
						if (accountType != null) {
							if (accountType.equals("1")) {
								j = i;
								break;
							}
						}
					}
					String userValue = responseHelper.getString(j, "1078");
					String getValue = responseHelper.getString(j, "1079");
					canUsedMoneyView.setText(userValue == null ? "" : userValue);
					canGetMoneyView.setText(getValue == null ? "" : getValue);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The four trade items differ only in type (0, 1, 2, 4). Split and merge pass rawRows
		// subsets sorted by code, plus the column positions needed to read them. Subscribe and
		// redeem pass only a tag.
		int id = view.getId();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (id == R.id.fund_menu_mairu) {
			bundle.putInt("type", 0);
			bundle.putBoolean("typefund", fundTypeFlag);
			((BaseActivity) this.getActivity()).startScreen(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_maichu) {
			bundle.putInt("type", 1);
			bundle.putBoolean("typefund", fundTypeFlag);
			((BaseActivity) this.getActivity()).startScreen(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_chedan) {
			bundle.putInt("type", 2);
			bundle.putBoolean("typefund", fundTypeFlag);
			((BaseActivity) this.getActivity()).startScreen(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_chaxun) {
			bundle.putInt("type", 4);
			bundle.putBoolean("typefund", fundTypeFlag);
			((BaseActivity) this.getActivity()).startScreen(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_hebing_structured) {
			Vector<String[]> rowsNotFlag = new Vector<String[]>();
			rowsNotFlag = filterNotFlagged(rawRows);
			// The sort reads codeIndex, which the last holdings answer set.
			Collections.sort(rowsNotFlag, COMPARATOR_BY_CODE);
			bundle.putSerializable("fundson", rowsNotFlag);
			// motherCodeIndex, motherNameIndex and havePos are not refreshed here; they come from
			// the last non-empty holdings answer and stay 0 until one arrives.
			findColumnIndexes();
			bundle.putInt("codePos", codeIndex);
			bundle.putInt("codeNamePos", codeNameIndex);
			bundle.putInt("accountTypePos", accountTypeIndex);
			bundle.putInt("motherCodePos", motherCodeIndex);
			bundle.putInt("motherNamePos", motherNameIndex);
			bundle.putInt("havePos", havePos);
			bundle.putInt("accountCodePos", accountCodeIndex);
			bundle.putString("tag", "hebing");
			intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.fund_menu_chaifen_structured) {
			// Split passes both mother rows (flag "1") and the other rows, each sorted by code.
			Vector<String[]> rowsFlag = new Vector<String[]>();// 母基金
			Vector<String[]> rowsNotFlag = new Vector<String[]>();// 子基金
			rowsFlag = filterFlagged(rawRows);
			Collections.sort(rowsFlag, COMPARATOR_BY_CODE);
			bundle.putSerializable("fundmother", rowsFlag);
			rowsNotFlag = filterNotFlagged(rawRows);
			Collections.sort(rowsNotFlag, COMPARATOR_BY_CODE);
			bundle.putSerializable("fundson", rowsNotFlag);
			findColumnIndexes();
			bundle.putInt("codePos", codeIndex);
			bundle.putInt("codeNamePos", codeNameIndex);
			bundle.putInt("accountTypePos", accountTypeIndex);
			bundle.putInt("motherCodePos", motherCodeIndex);
			bundle.putInt("motherNamePos", motherNameIndex);
			bundle.putInt("havePos", havePos);
			bundle.putInt("accountCodePos", accountCodeIndex);
			bundle.putString("tag", "chaifen");
			intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.fund_menu_shengou_structured) {
			bundle.putString("tag", "shengou");
			intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.fund_menu_shuhui_structured) {
			bundle.putString("tag", "shuhui");
			intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// No request is sent if the fragment is hidden, if it has already been made visible (see
		// hasPendingRefresh), if AccountManager is busy, or if the user is logged out.
		if (!this.isHidden() && !hasPendingRefresh) {
			AccountManager accountManager = AccountManager.getInstance(getActivity());
			if (!accountManager.isBusy() && TradeUtils.isLoggedIn()) {
				requestAccount();
			}
		}
	}

	/** 按基金代码比较 */
	private static final class CodeComparator implements Comparator<String[]> {
		/**
		 * Lexicographic order of the cell at codeIndex, a rawColumns position, so it fits rawRows.
		 */
		@Override
		public int compare(String[] lhsLine, String[] rhsLine) {
			final String lhsCode = lhsLine[codeIndex];
			final String rhsCode = rhsLine[codeIndex];
			return lhsCode.compareTo(rhsCode);
		}
	}

	/** 按母基金标识降序比较 */
	private static final class OrderComparator implements Comparator<String[]> {
		/**
		 * Descending string order of the cell at flagIndex, a rawColumns position, so "2" sorts
		 * before "1".
		 */
		@Override
		public int compare(String[] lhsLine, String[] rhsLine) {
			final String lhsCode = lhsLine[flagIndex];
			final String rhsCode = rhsLine[flagIndex];
			return rhsCode.compareTo(lhsCode);
		}
	}

	/** 按母基金标识升序比较 */
	private static final class OrderComparatorReverse implements Comparator<String[]> {
		/**
		 * Ascending order of the cell at fieldFlagIndex, a fieldNames position, so it fits the
		 * displayRows layout.
		 */
		@Override
		public int compare(String[] lhsLine, String[] rhsLine) {
			final String lhsCode = lhsLine[fieldFlagIndex];
			final String rhsCode = rhsLine[fieldFlagIndex];
			return lhsCode.compareTo(rhsCode);
		}
	}

	/** 按汇总值金额大小进行汇总结果排序 */
	private final class GroupSumComparator implements Comparator<Map.Entry<String, Double>> {

		/**
		 * Larger sum first: returns 1 when the second value is larger, else -1, so it never
		 * returns 0.
		 */
		@Override
		public int compare(Map.Entry<String, Double> genreid1, Map.Entry<String, Double> genreid2) {
			double data1 = genreid1.getValue().doubleValue();
			double data2 = genreid2.getValue().doubleValue();
			return data2 > data1 ? 1 : -1;
		}
	}

	// 持有Fragment弱引用的Handler
	static class MHandle extends Handler {
		/**
		 * Holds only a weak reference, so this handler does not by itself keep the fragment
		 * reachable.
		 */
		WeakReference<StructuredFundTabFragment> mActivity;

		MHandle(StructuredFundTabFragment activity) {
			mActivity = new WeakReference<StructuredFundTabFragment>(activity);
		}
	}

	/** 持仓列表：每行8列，颜色随盈亏；点一行选中（再点取消），底部菜单按选中行操作 */
	static class FundListAdapter extends BaseAdapter {
		private final StructuredFundTabFragment fragment;
		private final LayoutInflater inflater;

		FundListAdapter(StructuredFundTabFragment fragment, Context context) {
			this.fragment = fragment;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads displayRows, rowColors and selectedPosition through the fragment on each call,
			// so reassigned vectors take effect at the next notifyDataSetChanged.
			return fragment.displayRows.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.displayRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fund_structure_cc_item, null);
			}
			// Fills the eight text views from the first eight cells, leaving the rest blank when a
			// row is shorter, and colors the whole row from rowColors.
			int[] ids = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8 };
			String[] row = fragment.displayRows.get(position);
			for (int i = 0; i < ids.length; i++) {
				TextView text = (TextView) convertView.findViewById(ids[i]);
				text.setText(i < row.length ? row[i] : "");
				text.setTextColor(fragment.rowColors.get(position).intValue());
			}
			// Reused views are reset here: the inner menu is hidden and the background is
			// recomputed from selectedPosition.
			convertView.findViewById(R.id.ll_festmenufund).setVisibility(View.GONE);
			View table = convertView.findViewById(R.id.tl_fund);
			table.setBackgroundColor(fragment.selectedPosition == position ? 0xFFE8F0FF : Color.TRANSPARENT);
			table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected row clears the selection; tapping any other row selects
					// it. Example: tap 3 gives 3, tap 3 again gives -1, then tap 5 gives 5.
					fragment.selectedPosition = fragment.selectedPosition == position ? -1 : position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
