/*
 * Shows a paged list of vote records for one stock account, fetched from the trade server and
 * displayed either as a card list or as a table. Intent extras supply the stock code, market type
 * and account, and these are loaded on the first pre-draw of the input field, after which the
 * first query goes out. Each query builds a TradePacket from the account, a 5-character code, a
 * yyyyMMdd date range and a start index with page size, and keeps the sent request so that only
 * its reply is used. Replies are placed at requestStart in both views, and more pages are fetched
 * by pulling the list or scrolling the table. Choosing a row opens the vote declaration screen or
 * hands its fields back to the caller.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.ggtnew.VoteDeclareNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 投票信息界面
 */
public class VoteInfo extends DelegateBaseActivity implements DzhHeader.TitleProvider, DzhHeader.OnChildClickListener {

	private TableLayoutGroup tableLayout;
	private DzhHeader header;
	/**
	 * headerNames and columnKeys are parallel arrays from the same lookup, so index j names a
	 * column and gives the key used to read it from a reply.
	 */
	private String[] headerNames;
	private String[] columnKeys;
	private String stockCode;
	/**
	 * Set only when the reply carries no total; true when the last page came back exactly pageSize
	 * rows long, which is then the only signal that more data may follow.
	 */
	private boolean hasMore;
	protected int nextIndex = 20;// 下一次请求起始位置
	/**
	 * Row count of the latest reply; zero while the table model is still empty selects the
	 * no-record background.
	 */
	protected int rowCount = 0;
	// -1：默认值，用不到totalCount, >=0:用来判断是否加载完毕
	protected int totalCount = -1;
	private LinearLayout searchLayout;
	private TextView startDateText;
	private TextView endDateText;
	private int startYear, startMonth, startDay, endYear, endMonth, endDay;
	private EditText inputEdit;
	private DzhRefreshListView refreshListView;
	private int selectedRow;// 当前被选中行位置
	private TableLayoutGroup.TableRow2 selectedRowData;// 当前被选中行的所有数据
	private ListView listView;
	private QueryListAdapter adapter;
	/**
	 * Guards loadIntentData so that it runs on the first pre-draw pass only.
	 */
	private boolean preDrawDone = false;
	private int shShType;
	private String accountType;
	private String accountCode;
	/**
	 * Range bounds are 8-digit yyyyMMdd strings; the request fields, the fixed substrings in
	 * updateDateText and the string comparison in queryVotes all rely on that form.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Last request sent; the response, timeout and exception handlers compare against it by
	 * identity, so once a newer request exists, replies to older ones are ignored.
	 */
	private TradeRequest request;
	private ViewMode viewMode = ViewMode.ORIGINAL;
	/**
	 * Paging window for the next query: the first page asks for 20 rows from 0, later pages for 10
	 * rows from the next index, and resetList restores the first-page values.
	 */
	private int pageSize = 20;
	private int requestStart = 0;

	// 查询时间的界面
	private TextView weekView, oneMonthView, threeMonthView;
	private int weekOffset = 0;// 周偏移量，为0时使用默认偏移
	private int monthOffset = 0;// 月偏移量，为0时使用默认偏移
	private int threeMonthOffset = 0;// 三个月偏移量，为0时使用默认偏移
	private LinearLayout dateLayout;
	private TextView dateShowView;
	int periodType = -1;// 0周，1月，2三个月
	private ImageView dateImage;

	/**
	 * DatePicker months are zero-based, hence the +1 here and the -1 when a picker is opened. The
	 * int sum is computed before the string append, so month 3 and day 4 add 304 to year*10000,
	 * giving an 8-digit value for four-digit years.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
			startDate = startYear * 10000 + (startMonth * 100) + startDay + "";
		}
	};
	/**
	 * Same conversion as the start listener, writing the end of the range.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
			endDate = endYear * 10000 + (endMonth * 100) + endDay + "";
		}
	};

	/**
	 * Consumes every touch that reaches the activity itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Inflates the period selector into searchLayout, wires the three period buttons and the
	 * calendar icon, and preselects the week period by passing offsets -6 and 0 to
	 * TradeUtils.getDate for start and end. initViews calls it only when it makes the search
	 * layout visible.
	 */
	private void initSearchLayout() {

		View v = LayoutInflater.from(this).inflate(R.layout.fund_trade_search_layout, searchLayout);

		weekView = (TextView) v.findViewById(R.id.week);
		oneMonthView = (TextView) v.findViewById(R.id.one_month);
		threeMonthView = (TextView) v.findViewById(R.id.three_month);

		PeriodClickListener periodClickListener = new PeriodClickListener();

		weekView.setOnClickListener(periodClickListener);
		oneMonthView.setOnClickListener(periodClickListener);
		threeMonthView.setOnClickListener(periodClickListener);

		dateImage = (ImageView) v.findViewById(R.id.img_date);
		dateImage.setOnClickListener(clickListener);

		dateLayout = (LinearLayout) v.findViewById(R.id.ll_date);
		dateShowView = (TextView) v.findViewById(R.id.date_show_tv);

		startDate = TradeUtils.getDate(-6);
		endDate = TradeUtils.getDate(0);
		// 默认为周查询
		periodType = 0;
		weekView.setBackgroundResource(R.drawable.card_item_history_date_selector);
		weekView.setTextColor(Color.WHITE);

		updateDateText();
	}

	/**
	 * 设置输入框 初始化监听
	 */
	private void initInputEditor() {
		// Codes are capped at five characters. The IME search action goes through searchVotes, and
		// returning false leaves the editor's default action handling in place.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchVotes();
				}
				return false;
			}
		});
	}

	/**
	 * Empties both views and resets paging to the first page: 20 rows from index 0, with the
	 * list's next index at 20. Callers run it before queryVotes when starting a fresh search.
	 */
	private void resetList() {
		tableLayout.clearData();
		adapter.clear();

		nextIndex = 20;
		requestStart = 0;
		pageSize = 20;
		tableLayout.postInvalidate();
	}

	/**
	 * 查询投票信息
	 */
	private void queryVotes() {
		// Missing account data stops the query with a toast. Under flag 8653 null values become
		// empty strings instead, and the query goes on.
		if (accountType == null || accountCode == null) {
			if (8653 == AppConfig.getFlag()) {
				accountType = accountType == null ? "" : accountType;
				accountCode = accountCode == null ? "" : accountCode;
			} else {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			}
		}
		// Both dates are same-length digit strings, so string order equals date order. The check
		// applies only while the date selector is visible.
		if (searchLayout.getVisibility() == View.VISIBLE && startDate.compareTo(endDate) > 0) {
			promptTrade("　　起始日期不能比结束日期晚。");
			return;
		}
		// An entry of any length other than five is sent as an empty code, e.g. a three-character
		// partial entry.
		stockCode = inputEdit.getText().toString();
		if (stockCode == null || stockCode.length() != 5) {
			stockCode = "";
		}
		TradePacket tPacket;
		// Flags 8646 and 8706 use a different function number; initViews picks the matching column
		// list for the same flags.
		if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8706) {
			tPacket = TradeUtils.createPacket("12988");
		} else {
			tPacket = TradeUtils.createPacket("12814");
		}

		tPacket.putString("1021", accountType);
		tPacket.putString("1019", accountCode);
		tPacket.putString("1036", stockCode); // 股票代码
		// Start index and page size come from the paging fields set by resetList, loadingUp,
		// loadingDown or the pull-to-refresh listener.
		tPacket.putInt("1206", requestStart);
		tPacket.putInt("1277", pageSize);
		tPacket.putString("1022", startDate);
		tPacket.putString("1023", endDate);
		char type = '3';
		tPacket.putString("2315", String.valueOf(type));

		request(tPacket);
	}

	/**
	 * Adds the market type, wraps the packet bytes in a single CryptoPacket and keeps the new
	 * request in the field, which makes any reply still pending for an earlier request be ignored.
	 */
	private void request(TradePacket tp) {
		applyMarketType(shShType, tp);
		CryptoPacket[] crypto = new CryptoPacket[1];
		crypto[0] = new CryptoPacket(tp.toBytes());
		request = new TradeRequest(crypto);
		registRequestListener(request);
		sendRequest(request);
	}

	/**
	 * 更新时间的显示方式
	 */
	private void updateDateText() {

		// Parses the yyyyMMdd strings by fixed substrings, so both must be at least eight
		// characters. parseInt drops leading zeros, so a month part of 05 shows as 5.
		dateLayout.setVisibility(View.VISIBLE);
		int startYear1 = Integer.parseInt(startDate.substring(0, 4));
		int startMonth1 = Integer.parseInt(startDate.substring(4, 6));
		int startDay1 = Integer.parseInt(startDate.substring(6, 8));

		int endYear1 = Integer.parseInt(endDate.substring(0, 4));
		int endMonth1 = Integer.parseInt(endDate.substring(4, 6));
		int endDay1 = Integer.parseInt(endDate.substring(6, 8));

		dateShowView.setText(startYear1 + "年" + startMonth1 + "月" + startDay1 + "日" + "——" + endYear1 + "年" + endMonth1 + "月" + endDay1 + "日");

	}

	/**
	 * Used after a custom range comes back from the date screen. It shows the range and removes
	 * the highlight from all three period buttons, since none of them matches a custom range.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateDateTextAndColors() {
		// 更改日期的显示日期文字，并且按钮取消选定状态
		int startYear1 = Integer.parseInt(startDate.substring(0, 4));
		int startMonth1 = Integer.parseInt(startDate.substring(4, 6));
		int startDay1 = Integer.parseInt(startDate.substring(6, 8));

		int endYear1 = Integer.parseInt(endDate.substring(0, 4));
		int endMonth1 = Integer.parseInt(endDate.substring(4, 6));
		int endDay1 = Integer.parseInt(endDate.substring(6, 8));

		dateShowView.setText(startYear1 + "年" + startMonth1 + "月" + startDay1 + "日" + "——" + endYear1 + "年" + endMonth1 + "月" + endDay1 + "日");
		dateLayout.setVisibility(View.VISIBLE);
		weekView.setBackgroundResource(0);
		weekView.setTextColor(R.color.fundtxtcolor);
		oneMonthView.setBackgroundResource(0);
		oneMonthView.setTextColor(R.color.fundtxtcolor);
		threeMonthView.setBackgroundResource(0);
		threeMonthView.setTextColor(R.color.fundtxtcolor);
	}

	/**
	 * 选择日期事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// btn_query restarts the list from the first page. The two date rows open pickers
			// seeded from the stored start or end fields. The calendar icon opens
			// HistoryDateSelecteActivity with both dates in short form and request code 1, and its
			// result returns through onActivityResult.
			int res = v.getId();
			if (res == R.id.btn_query) {
				resetList();
				queryVotes();
			} else if (res == R.id.ll_start_date) {
				DatePickerDialog picker = new DatePickerDialog(VoteInfo.this, DatePickerDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth - 1, startDay);
				picker.show();
			} else if (res == R.id.ll_end_date) {
				DatePickerDialog picker = new DatePickerDialog(VoteInfo.this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth - 1, endDay);
				picker.show();
			} else if (res == R.id.img_date) {
				Intent intent = new Intent();
				intent.setClass(VoteInfo.this, HistoryDateSelecteActivity.class);
				intent.putExtra("parm_sDate", DataUtils.formatDateShort(startDate));
				intent.putExtra("parm_eDate", DataUtils.formatDateShort(endDate));
				startActivityForResult(intent, 1);
			}

		}
	};

	/**
	 * Header tag 0 closes the screen. Tag 2 stores 1 minus the current mode value, so 0 becomes 1
	 * and 1 becomes 0, reads the mode back from the global config, swaps the header icon and shows
	 * the matching view. Other tags do nothing, and false is returned in every case.
	 */
	@Override
	public boolean OnChildClick(View v) {
		int flag = (Integer) v.getTag();
		if (flag == 0) {// 返回
			finish();
		} else if (flag == 2) {// 列表/图表切换
			com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - this.viewMode.getValue());
			viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();

			if (viewMode == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setMoreImage(getResources().getDrawable(R.drawable.list));
			}
			applyViewMode(viewMode);
		}
		return false;
	}

	/**
	 * 列表/表格模式切换视图样式
	 * 
	 * @param vm 显示模式
	 */
	public void applyViewMode(ViewMode vm) {
		// ORIGINAL shows the pull-to-refresh card list and hides the table; any other mode does
		// the reverse. The null checks skip views not yet assigned.
		if (vm == ViewMode.ORIGINAL) {// 切换列表显示
			if (null != tableLayout) {
				tableLayout.setVisibility(View.GONE);
			}
			if (null != refreshListView) {
				refreshListView.setVisibility(View.VISIBLE);
			}
		} else {// 切换图表显示
			if (null != tableLayout) {
				tableLayout.setVisibility(View.VISIBLE);
			}
			if (null != refreshListView) {
				refreshListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}

	/**
	 * Flag 8615 gets the title naming vote proposals and all others get the plain title. Header
	 * clicks come back to OnChildClick through the listener set here.
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig headerObj) {
		String tipText = null;
		headerObj.style = 40;
		if (AppConfig.getFlag() == 8615)
			tipText = "投票议案信息";
		else
			tipText = "投票信息";
		headerObj.title = tipText;
		headerObj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The refresh animation is ended first, whatever the outcome, and only the reply to the
		// latest request is then processed.
		super.handleResponse(request, response);
		TradeResponse2 tResponse = (TradeResponse2) response;
		CryptoPacket p = tResponse.getCryptoPacket();

		refreshListView.onRefreshComplete(true);
		if (CryptoPacket.checkConnected(p, this)) {
			if (request == this.request) {
				TradePacket tp = TradePacket.parse(p.getPayload());
				if (tp.isOk()) {
					rowCount = tp.getRowCount();
					// 如果没有数据
					if (rowCount == 0 && tableLayout.getDataModel().size() <= 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
						listView.setBackgroundResource(R.drawable.norecord);
						return;
					}

					tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
					listView.setBackgroundColor(getResources().getColor(R.color.white));

					List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<TableLayoutGroup.TableRow2>();
					// Each row's color array is shared by the table row and the adapter's color
					// table.
					int[][] colors = new int[rowCount][];
					if (rowCount > 0) {
						// totalCount is re-read from the reply header on every page. A value of -1
						// switches paging to the full-page test, e.g. pageSize 10 with 10 rows
						// returned sets hasMore, while 7 rows clears it.
						totalCount = tp.getHeaderInt("1289");
						// 如果没有总数字段，需要程序逻辑处理
						if (totalCount == -1) {
							if (rowCount == pageSize) {// 有更多数据
								hasMore = true;
							} else {
								hasMore = false;
							}
						}

						for (int i = 0; i < rowCount; i++) {
							TableLayoutGroup.TableRow2 t = new TableLayoutGroup.TableRow2();
							String[] data = new String[headerNames.length];
							int[] rColor = new int[headerNames.length];
							for (int j = 0; j < headerNames.length; j++) {
								// A missing or failing field becomes "-" before formatting, so one
								// bad column still leaves the row in place.
								try {
									data[j] = tp.getString(i, columnKeys[j]).trim();
								} catch (Exception e) {
									data[j] = "-";
								}
								data[j] = TradeUtils.formatValue(columnKeys[j], data[j]);
								rColor[j] = getResources().getColor(R.color.list_header_text_color);
							}
							t.data = data;
							t.colors = rColor;
							dataModel.add(t);
							colors[i] = rColor;
						}
						// Rows go to the record store, the table and the card adapter at
						// requestStart, the index this query asked for.
						saveRowData(tp, requestStart);
						tableLayout.refreshData(dataModel, requestStart);
						adapter.setRowColors(colors);
						adapter.appendItems(tp, requestStart);
					}
				} else {
					promptTrade(tp.getMessage());
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// Only the current request's refresh animation is stopped; no retry is made.
		super.handleTimeout(request);
		if (request == this.request) {
			refreshListView.onRefreshComplete(true);
		}
	}

	@Override
	public void init(Bundle bundle) {
		// initViews must run before initInputEditor, which uses the inputEdit found there. Data
		// loading waits for the first pre-draw pass registered in initViews.
		setContentView(R.layout.hgt_voteinfo_layout);
		initViews();
		initInputEditor();
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		// As with a timeout, only the current request's refresh animation is stopped.
		super.netException(request, e);
		if (request == this.request) {
			refreshListView.onRefreshComplete(true);
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the date screen's result, sent as result code 1 rather than the platform OK code
		// of -1. periodType becomes -1 so that any later period button press reloads instead of
		// returning early. Dates arrive dash-separated and toDateValue converts them.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			periodType = -1;

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String s = bundle.getString("startdate");
				String e = bundle.getString("enddate");
				startDate = toDateValue(s);
				endDate = toDateValue(e);

				updateDateTextAndColors();

				reloadVotes();
			}
		}
	}

	/**
	 * 判断帐号是否存在并且搜索
	 */
	private void searchVotes() {
		// queryVotes' account check is repeated here. Types "17" and "21" also need a non-empty
		// account list in GgtTradeMenu. After that the keyboard is hidden and the list restarts
		// from the first page.
		if (accountType == null || accountCode == null) {
			if (8653 == AppConfig.getFlag()) {
				accountType = accountType == null ? "" : accountType;
				accountCode = accountCode == null ? "" : accountCode;
			} else {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			}
		}
		if (accountType.equals("17")) {
			if (GgtTradeMenu.type17Items == null || GgtTradeMenu.type17Items.length == 0) {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			}
		} else if (accountType.equals("21")) {
			if (GgtTradeMenu.type21Items == null || GgtTradeMenu.type21Items.length == 0) {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			}
		}
		stockCode = inputEdit.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		resetList();
		queryVotes();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.voteinfo_mainmenu_upbar);
		header.setup(this, this);

		inputEdit = (EditText) findViewById(R.id.voteInfo_inputCodeEdt);

		searchLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
		// Flag 8664 keeps the date selector hidden, so initSearchLayout is skipped and queryVotes
		// skips its date comparison.
		if (AppConfig.getFlag() != 8664) {
			searchLayout.setVisibility(View.VISIBLE);
			initSearchLayout();
		}

		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		inputEdit.setHint("请输入证券代码");
		inputEdit.setHintTextColor(Color.GRAY);

		refreshListView = (DzhRefreshListView) findViewById(R.id.cardlist_listview);

		tableLayout = (TableLayoutGroup) findViewById(R.id.voteInfo_framelayout);
		// The lookup returns names in row 0 and request keys in row 1. Both views and the reply
		// parsing index them together.
		String[][] headerStrs = StockRequestFields.lookupCodeLists("12815");
		if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8706) {
			headerStrs = StockRequestFields.lookupCodeLists("12989");
		}
		headerNames = headerStrs[0];
		columnKeys = headerStrs[1];
		tableLayout.setHeaderColumn(headerNames);// 表头文字数组
		tableLayout.setPullDownLoading(false);// 关闭下拉刷新
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);// 连续加载
		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));// 表头背景颜色
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));// 表头文字颜色
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		tableLayout.setLeftPadding(25);// 左边距
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));// 分割线
		tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		// Table paging: scrolling up reloads the first 20 rows without clearing them. Scrolling
		// down asks for 10 rows from the table's own next index while the total or hasMore allows,
		// and otherwise tells the table that loading has finished.
		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

			@Override
			public void loadingUp() {
				pageSize = 20;
				requestStart = 0;

				queryVotes();
			}

			@Override
			public void loadingDown(int nextIndex) {
				if (totalCount == -1) {
					// 没有总数时，用hasMore判断是否还有更多数据
					if (hasMore) {
						pageSize = 10;
						requestStart = nextIndex;
						queryVotes();
					} else {
						tableLayout.finishLoading();
					}
				} else {
					if (nextIndex < totalCount) {
						pageSize = 10;
						requestStart = nextIndex;
						queryVotes();
					} else {
						tableLayout.finishLoading();
						return;
					}
				}
			}
		});
		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

			@Override
			public void onTableRowClick(TableLayoutGroup.TableRow2 rowData, int index) {
				// The clicked row's record is fetched again by index through getRowData as a key
				// map, which openVoteDeclare reads by field key.
				selectedRow = index;
				selectedRowData = rowData;
				openVoteDeclare(getRowData(selectedRow));
			}

			@Override
			public void onTablePlateClick(TableLayoutGroup.TableRow2 rowData) {
			}

			@Override
			public void onTableHeaderClick(int colIndex) {
			}

			@Override
			public void onTableColumnClick(TableLayoutGroup.TableRow2 rowData, int index, int colIndex) {
			}
		});

		// loadIntentData runs once, on the first pre-draw after layout. The flag stops later
		// frames from repeating it, and returning true lets every draw go ahead.
		inputEdit.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!preDrawDone) {
					inputEdit.getMeasuredHeight();
					preDrawDone = true;

					loadIntentData();
				}
				return true;
			}
		});

		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

		// Typing the fifth character starts a fresh query at once and hides the keyboard; shorter
		// entries only wait.
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 5) {
					stockCode = s.toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
					resetList();
					queryVotes();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 初始化界面/和加载数据
	 */
	private void loadIntentData() {
		// Code, market type and account come from the intent extras, which must be present.
		// initRefreshList has to run here before any query, since resetList and handleResponse use
		// the adapter and list view it creates.
		Bundle getData = this.getIntent().getExtras();
		stockCode = getData.getString("code");
		shShType = getData.getInt("sh_sz_type");
		accountType = getData.getString("AccountType");
		accountCode = getData.getString("AccountCode");

		// 初始化refreshList
		initRefreshList();
		applyViewMode(ViewMode.ORIGINAL);

		// A five-character code is put in the editor, which fires the text watcher and its query.
		// The direct query below covers a null or shorter code, so the list is not requested
		// twice. A longer code triggers neither.
		if (stockCode != null && stockCode.length() == 5) {
			inputEdit.setText(stockCode);
			inputEdit.setSelection(inputEdit.getText().length());
		}
		if (stockCode == null || stockCode.length() < 5) {
			queryVotes();
		}
	}

	/**
	 * 初始化下拉刷新对象
	 */
	private void initRefreshList() {
		// Pulling from the end loads 10 rows from nextIndex and advances it; after a reset,
		// nextIndex 20 asks for rows from 20 onward and becomes 30. When no more data is expected,
		// completion is posted with a 100 ms delay instead of being called inside the callback.
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (totalCount == -1) {
					// 没有总数时，用hasMore判断是否还有更多数据
					if (hasMore) {
						pageSize = 10;
						requestStart = nextIndex;
						nextIndex += pageSize;
						queryVotes();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete(true);
							}
						}, 100);
					}
				} else {
					if (nextIndex < totalCount) {
						pageSize = 10;
						requestStart = nextIndex;
						nextIndex += pageSize;
						queryVotes();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete(true);
							}
						}, 100);
					}
				}
			}
		});
		listView = refreshListView.getRefreshableView();
		adapter = new QueryListAdapter(this);
		adapter.setColumns(headerNames, columnKeys);
		adapter.setQueryType(9);
		adapter.setIconResId(R.drawable.gotovote);
		listView.setAdapter(adapter);
		// The card's action icon opens the declare screen with that row's own data.
		adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
			@Override
			public void onActionClick(DataRow clickedRow, String[] keys, String[] values) {
				openVoteDeclare(clickedRow.getData());
			}
		});

	}

	/**
	 * 重新加载投票列表
	 */
	public void reloadVotes() {
		// Period and custom-range changes go through searchVotes, so they share its account checks
		// and list reset.
		searchVotes();
	}

	private String toDateValue(String date) {
		// Packs a dash-separated date into the 8-digit form of startDate: month 3 and day 4 add
		// 304 to year*10000, so single-digit parts need no padding.
		String[] values = date.split("-");
		return String.valueOf(Functions.parseInt(values[0]) * 10000 + Functions.parseInt(values[1]) * 100 + Functions.parseInt(values[2]));
	}

	/**
	 * A button does nothing if its period is already selected. Otherwise it sets the end offset to
	 * 0 and the start to its offset field, or to -6, -30 or -90 when that field is 0. It then
	 * highlights itself, dims the other two and reloads.
	 */
	class PeriodClickListener implements View.OnClickListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int res = v.getId();
			if (res == R.id.week) {// week
				if (periodType == 0) {
					return;
				}
				if (weekOffset != 0) {
					startDate = TradeUtils.getDate(weekOffset);
				} else {
					startDate = TradeUtils.getDate(-6);
				}

				endDate = TradeUtils.getDate(0);
				updateDateText();

				weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
				weekView.setTextColor(Color.WHITE);
				oneMonthView.setBackgroundResource(0);
				oneMonthView.setTextColor(R.color.card_item_date_bg);
				threeMonthView.setBackgroundResource(0);
				threeMonthView.setTextColor(R.color.card_item_date_bg);
				periodType = 0;
				reloadVotes();

			} else if (res == R.id.one_month) {
				if (periodType == 1) {
					return;
				}
				if (monthOffset != 0) {
					startDate = TradeUtils.getDate(monthOffset);
				} else {
					startDate = TradeUtils.getDate(-30);
				}

				endDate = TradeUtils.getDate(0);
				updateDateText();

				oneMonthView.setBackgroundResource(R.drawable.card_item_history_date_selector);
				oneMonthView.setTextColor(Color.WHITE);

				weekView.setBackgroundResource(0);
				weekView.setTextColor(R.color.card_item_date_bg);
				threeMonthView.setBackgroundResource(0);
				threeMonthView.setTextColor(R.color.card_item_date_bg);
				periodType = 1;
				reloadVotes();

			} else if (res == R.id.three_month) {
				if (periodType == 2) {
					return;
				}
				if (threeMonthOffset != 0) {
					startDate = TradeUtils.getDate(threeMonthOffset);
				} else {
					startDate = TradeUtils.getDate(-90);
				}

				endDate = TradeUtils.getDate(0);
				updateDateText();

				threeMonthView.setBackgroundResource(R.drawable.card_item_history_date_right);
				threeMonthView.setTextColor(Color.WHITE);

				weekView.setBackgroundResource(0);
				weekView.setTextColor(R.color.card_item_date_bg);
				oneMonthView.setBackgroundResource(0);
				oneMonthView.setTextColor(R.color.card_item_date_bg);
				periodType = 2;
				reloadVotes();
			}
		}
	}

	/**
	 * Reads the code and two identifier fields, with safeString covering missing keys. In the new
	 * version the declare screen opens on top; otherwise the values go back to the caller with
	 * result code 100 and this screen closes.
	 */
	private void openVoteDeclare(Hashtable<String, String> row) {
		String code = Functions.safeString(row.get("1036"));
		String md5 = Functions.safeString(row.get("6020"));
		String md5unit = Functions.safeString(row.get("6021"));
		if (AppConfig.isSupportGgtVersionNew()) {// 新版本
			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			bundle.putString("proposalCode", md5);
			bundle.putString("announceCode", md5unit);
			bundle.putInt("sh_sz_type", shShType);
			startScreen(VoteDeclareNew.class, bundle);

		} else {// 老版本
			Intent it = new Intent();
			it.putExtra("code", code);
			it.putExtra("proposalCode", md5);
			it.putExtra("announceCode", md5unit);
			setResult(100, it);
			finish();
		}

	}

    /** 字段6738：沪港通为0，深港通为1 */
    private void applyMarketType(int type, TradePacket packet) {
        // request calls this for every packet, so the market type from the intent extras goes with
        // each query.
        packet.putInt("6738", type);
    }
}
