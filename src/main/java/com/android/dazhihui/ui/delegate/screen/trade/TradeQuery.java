/*
 * Fetches one kind of trading record from the trade server, picked by the integer "category"
 * intent extra, page by page, and shows the records either in a TableLayoutGroup (table mode,
 * showMode 0) or in a ListView fed by QueryAdapter (list mode). init binds the views, lets
 * setupByCategory choose title, captions, column names, field keys, the default date range and the
 * display mode, wires the listeners, and sends the first query. sendQuery builds a TradePacket for
 * the category with an offset and page size, plus a date range or currency where the category
 * needs them, and remembers the TradeRequest it sends. handleResponse acts only on the answer to
 * that remembered request: it updates totalCount and hasMore, then appends rows to the table or to
 * the rows/rowColors vectors that the adapter reads. More pages are requested by the table's
 * loadingDown callback in table mode and by the scroll listener in list mode; the query button
 * clears what is loaded and starts again from offset zero.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.trade.config.TradeConstants;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Also acts as the header's child-click and title listener: createTitleObj supplies the title text
 * and OnChildClick closes the screen.
 */
public class TradeQuery extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private LinearLayout dateLayout;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private LinearLayout tableLayout;
	private LinearLayout currencyLayout;
	private Spinner currencySpinner;
	private TableLayoutGroup tableGroup;
	private TextView startDateView, endDateView;
	private Button queryButton;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private ListView listView;
	private ImageView emptyImage;
	private ImageView buySellImage;

	private String[] labels;
	/**
	 * List-mode header captions, one set per category; each set has exactly four entries because
	 * setupByCategory writes labels[0] through labels[3] into the four header text views.
	 */
	private final String[] entrustCurrentTitles = new String[] { "委托时间", "价格/均价", "数量/成交", "状态" };
	private final String[] dealCurrentTitles = new String[] { "成交时间", "成交价", "成交量", "成交金额" };
	private final String[] entrustHistoryTitles = new String[] { "委托日期", "价格/均价", "数量/成交", "状态" };
	private final String[] dealHistoryTitles = new String[] { "成交日期", "成交价", "成交量", "成交金额" };
	private final String[] allotmentTitles = new String[] { "配号日期", "证券", "起始配号", "配号数量" };
	private final String[] lotteryTitles = new String[] { "中签日期", "证券名称", "证券代码", "中签股数" };

	/**
	 * List-mode column names and the response field keys read for them; each FieldIds array is
	 * index-aligned with its Columns array, and QueryAdapter places values into text views by
	 * these positions, so reordering a key moves its value to another view.
	 */
	private final String[] entrustCurrentColumns = new String[] { "证券名称", "委托时间", "价格", "均价", "数量",
			"成交", "状态" };
	private final String[] entrustCurrentFieldIds = new String[] { "1037", "1039", "1041", "1048", "1040", "1047",
			"1043" };

	private final String[] dealCurrentColumns = new String[] { "证券名称", "成交时间", "成交价", "成交量", "成交金额" };
	private final String[] dealCurrentFieldIds = new String[] { "1037", "1046", "1048", "1047", "1049" };

	private final String[] entrustHistoryColumns = new String[] { "证券名称", "委托日期", "价格", "均价", "数量", "成交",
			"状态" };
	private final String[] entrustHistoryFieldIds = new String[] { "1037", "1038", "1041", "1048", "1040", "1047",
			"1043" };

	private final String[] dealHistoryColumns = new String[] { "证券名称", "成交日期", "成交价", "成交量", "成交金额" };
	private final String[] dealHistoryFieldIds = new String[] { "1037", "1045", "1048", "1047", "1049" };

	private final String[] allotmentColumns = new String[] { "配号日期", "证券名称", "证券代码", "起始配号", "配号数量" };
	private final String[] allotmentFieldIds = new String[] { "1045", "1037", "1036", "1057", "1058" };

	private final String[] lotteryColumns = new String[] { "中签日期", "证券名称", "证券代码", "中签数量" };
	private final String[] lotteryFieldIds = new String[] { "1279", "1037", "1036", "1047" };

	/**
	 * Holds -1 before the first response; afterwards it is the value read from key 1289 on every
	 * successful response.
	 */
	private int totalCount = -1;

	/**
	 * Page size for table mode only: 20 for the first or a reloaded page, 10 for each later page
	 * that loadingDown requests. List mode always asks for 20.
	 */
	private int pageSize = 20;

	/**
	 * Table-mode offset of the next request; list mode uses rows.size() instead.
	 */
	private int pageOffset = 0;

	/**
	 * Request code read from the intent extra "category"; it selects the title, columns, packet
	 * fields and row layout. It stays 0 when the intent has no extras, which matches no switch
	 * case.
	 */
	private int category;

	/** The list show mode this category is shown in: 11150 and 11152 have no list row layout and stay in table mode (0). */
	private int showMode;

	/**
	 * Header title chosen by setupByCategory and copied into the header config by createTitleObj;
	 * null for an unknown category.
	 */
	private String title;

	/**
	 * Column captions and the index-aligned response keys; in table mode handleResponse indexes
	 * fieldKeys by headerNames positions, so fieldKeys must be at least as long as headerNames.
	 */
	private String[] headerNames;

	private String[] fieldKeys;

	/**
	 * Created only in list mode (showMode not 0).
	 */
	private QueryAdapter adapter;

	/**
	 * Most recent request sent; handleResponse ignores responses to any other request, so a slow
	 * answer to an older query is dropped once a newer one has gone out.
	 */
	private TradeRequest request = null;

	/**
	 * DatePicker months are zero-based, hence the +1. The date is stored as a yyyyMMdd string
	 * built arithmetically: month 3 and day 7 add 300 and 7, so the text ends in 0307 and
	 * single-digit parts come out zero-padded.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;

			startDateView.setText(startYear + "-" + startMonth + "-" + startDay);
			startDateText = "" + (startYear * 10000 + startMonth * 100 + startDay);
		}
	};

	/**
	 * Same conversion for the end of the range; neither date listener sends a query, the new range
	 * is used on the next press of the query button.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;

			endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
			endDateText = "" + (endYear * 10000 + endMonth * 100 + endDay);
		}
	};

	/**
	 * Month is one-based here; the dialogs subtract 1 when they are reopened.
	 */
	private int startYear, startMonth, startDay;
	
	private String startDateText;

	private int endYear, endMonth, endDay;

	private String endDateText;

	/**
	 * Updated only while totalCount is -1: true when the last response filled a whole page,
	 * meaning more records may follow.
	 */
	private boolean hasMore;

	/**
	 * List-mode rows and their text colors are appended in step, so index i of both vectors
	 * describes the same record. QueryAdapter reads these fields on every call, so the fresh
	 * vectors assigned in resetList are seen by the adapter.
	 */
	private Vector<String[]> rows;
	private Vector<Integer> rowColors;
	/**
	 * Needed by QueryAdapter's constructor and getView, so it is assigned before the adapter is
	 * built.
	 */
	private LayoutInflater inflater;

	public TradeQuery() {
		Calendar.getInstance();
	}
	
	/**
	 * Spinner entries for category 11152; sendQuery turns the selected name into a currency code
	 * with TradeUtils.getCurrencyCode.
	 */
	public static final String[] CURRENCY_NAMES = new String[]{"人民币","美元", "港币"};

	/**
	 * Order matters: views must be bound before setupByCategory touches them, and setupByCategory
	 * must decide showMode and create the adapter before bindListeners checks showMode. The first
	 * query shows a progress dialog.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_query_layout);
		bindViews();
		setupByCategory();
		bindListeners();

		sendQuery(true);
	}

	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
		tableLayout = (LinearLayout) findViewById(R.id.ll_table);
		currencyLayout = (LinearLayout)findViewById(R.id.ll_bz);
		currencySpinner = (Spinner)findViewById(R.id.sp_bz);
		tableGroup = (TableLayoutGroup) findViewById(R.id.ll_old_table);
		startDateView = (TextView) findViewById(R.id.tv_start_date);
		endDateView = (TextView) findViewById(R.id.tv_end_date);
		queryButton = (Button) findViewById(R.id.btn_query);
		label1 = (TextView) findViewById(R.id.tv_1);
		label2 = (TextView) findViewById(R.id.tv_2);
		label3 = (TextView) findViewById(R.id.tv_3);
		label4 = (TextView) findViewById(R.id.tv_4);
		listView = (ListView) findViewById(R.id.lv);
		emptyImage = (ImageView) findViewById(R.id.img_nothing);
		buySellImage = (ImageView) findViewById(R.id.img_buyorsell);
	}
	

	
	/**
	 * Reads the category, picks showMode, fills title, captions, column names and field keys, sets
	 * today as both ends of the range for date-based categories, then configures either the table
	 * or the list.
	 */
	private void setupByCategory() {
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			category = data.getInt("category");
		}
		// For every other category the mode comes from AppConfig; 0 means table mode and any other
		// value builds the list, though only value 1 later gets a scroll listener.
		showMode = (category == 11150 || category == 11152) ? 0 : AppConfig.getListShowMode();
		switch (category) {
		case 11134:
			title = "当日委托";
			dateLayout.setVisibility(View.GONE);
			buySellImage.setVisibility(View.INVISIBLE);
			labels = entrustCurrentTitles;
			headerNames = entrustCurrentColumns;
			// Table mode takes column names and keys from StockRequestFields under the code one
			// above the category; list mode keeps the fixed arrays, whose order the row layouts in
			// QueryAdapter depend on.
			if (showMode == 0) {
				String[][] nameAndKey = StockRequestFields.lookupCodeLists("11135");
				headerNames = nameAndKey[0];
				fieldKeys = nameAndKey[1];
			} else {
				fieldKeys = entrustCurrentFieldIds;
			}
			break;
		case 11140:
			title = "当日成交";
			dateLayout.setVisibility(View.GONE);
			buySellImage.setVisibility(View.INVISIBLE);
			labels = dealCurrentTitles;
			headerNames = dealCurrentColumns;
			if (showMode == 0) {
				String[][] nameAndKey = StockRequestFields.lookupCodeLists("11141");
				headerNames = nameAndKey[0];
				fieldKeys = nameAndKey[1];
			} else {
				fieldKeys = dealCurrentFieldIds;
			}
			break;
		case 11136:
			title = "历史委托";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.INVISIBLE);
			labels = entrustHistoryTitles;
			headerNames = entrustHistoryColumns;
			if (showMode == 0) {
				String[][] nameAndKey = StockRequestFields.lookupCodeLists("11137");
				headerNames = nameAndKey[0];
				fieldKeys = nameAndKey[1];
			} else {
				fieldKeys = entrustHistoryFieldIds;
			}
			break;
		case 11142:
			title = "历史成交";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.INVISIBLE);
			labels = dealHistoryTitles;
			headerNames = dealHistoryColumns;
			if (showMode == 0) {
				String[][] nameAndKey = StockRequestFields.lookupCodeLists("11143");
				headerNames = nameAndKey[0];
				fieldKeys = nameAndKey[1];
			} else {
				fieldKeys = dealHistoryFieldIds;
			}
			break;
		case 11148:
			title = "新股配号";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			labels = allotmentTitles;
			headerNames = allotmentColumns;
			if (showMode == 0) {
				String[][] nameAndKey = StockRequestFields.lookupCodeLists("11149");
				headerNames = nameAndKey[0];
				fieldKeys = nameAndKey[1];
			} else {
				fieldKeys = allotmentFieldIds;
			}
			break;
		case 11152:
			title = "交割单";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			// This category always runs in table mode, so the looked-up columns are used
			// unconditionally.
			String[][] nameAndKey1 = StockRequestFields.lookupCodeLists("11153");
			headerNames = nameAndKey1[0];
			fieldKeys = nameAndKey1[1];
			break;
		case 11150:
			title = "资金流水";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			String[][] nameAndKey2 = StockRequestFields.lookupCodeLists("11151");
			headerNames = nameAndKey2[0];
			fieldKeys = nameAndKey2[1];
			break;
		case 12024:
			title = "新股中签";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			labels = lotteryTitles;
			headerNames = lotteryColumns;
			if (showMode == 0) {
				String[][] nameAndKey = StockRequestFields.lookupCodeLists("12025");
				headerNames = nameAndKey[0];
				fieldKeys = nameAndKey[1];
			} else {
				fieldKeys = lotteryFieldIds;
			}
			break;
		default:
			break;
		}
		// title is already set at this point, and createTitleObj copies it into the header config.
		header.setup(this, this);

		// Date-range categories start with today as both ends; the yyyyMMdd string from
		// TradeUtils.getCurrentDate is split by character position, so it needs at least eight
		// digits or parsing throws.
		if (category == 11142 || category == 11136
				|| category == 11148 || category == 12024
				|| category == 11150 || category == 11152) {
			startDateText = TradeUtils.getCurrentDate();
			startYear = Integer.parseInt(startDateText.substring(0, 4));
			startMonth = Integer.parseInt(startDateText.substring(4, 6));
			startDay = Integer.parseInt(startDateText.substring(6, 8));
			startDateView.setText(startYear + "-" + startMonth + "-" + startDay);
			endDateText = TradeUtils.getCurrentDate();
			endYear = Integer.parseInt(endDateText.substring(0, 4));
			endMonth = Integer.parseInt(endDateText.substring(4, 6));
			endDay = Integer.parseInt(endDateText.substring(6, 8));
			endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
		}

		// The currency picker appears only when TradeConstants.tag is "1"; sendQuery applies the
		// same test before reading the spinner, so both places must agree or the spinner would be
		// read without its adapter.
		if (category == 11152) {
			if (TradeConstants.tag.equals("0")) {
				currencyLayout.setVisibility(View.GONE);
			} else if (TradeConstants.tag.equals("1")) {
				currencyLayout.setVisibility(View.VISIBLE);
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,CURRENCY_NAMES); 
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				currencySpinner.setAdapter(aa);
			}
		}

		// Table mode: the TableLayoutGroup is shown and styled, and the list container is hidden.
		if (showMode == 0) {
			tableGroup.setVisibility(View.VISIBLE);
			tableLayout.setVisibility(View.GONE);
			// An unknown category leaves both arrays null; a single blank column keeps the table
			// usable.
			if (headerNames == null || fieldKeys == null) {
				headerNames = new String[] { "" };
				fieldKeys = new String[] { "" };
			}
			tableGroup.setHeaderColumn(headerNames);
			tableGroup.setPullDownLoading(false);
			tableGroup.setColumnClickable(null);
			tableGroup.setContinuousLoading(true);
			tableGroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
			tableGroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			tableGroup.setDrawHeaderSeparateLine(false);
			tableGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
			tableGroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
			tableGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
			tableGroup.setLeftPadding(25);
			tableGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			tableGroup.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
			tableGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
			tableGroup.setFirstColumnColorDifferent(true);
			// loadingDown asks for the next 10 rows starting after the rows already shown. With a
			// known total of 45 and 40 rows shown, offset 40 and size 10 are sent; once 45 are
			// shown loading finishes. Without a total, hasMore from the last response decides.
			tableGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
				@Override
				public void loadingDown(int totalSize) {
					if (totalCount == -1) {
						if (hasMore) {
							pageSize = 10;
							pageOffset = totalSize;
							sendQuery(false);
						} else {
							tableGroup.finishLoading();
						}
					} else {
						if (totalSize >= totalCount) {
							tableGroup.finishLoading();
						} else {
							pageSize = 10;
							pageOffset = totalSize;
							sendQuery(false);
						}
					}
				}

				// Pull-up reloads from the top with a 20-row page.
				@Override
				public void loadingUp() {
					pageSize = 20;
					pageOffset = 0;
					sendQuery(false);
				}
			});

			// Row, column, plate and header clicks are accepted but do nothing.
			tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
				@Override
				public void onTableRowClick(TableLayoutGroup.TableRow2 rowHolder, int stockIndex) {
				}

				@Override
				public void onTablePlateClick(TableLayoutGroup.TableRow2 titleRow) {
				}

				@Override
				public void onTableColumnClick(TableLayoutGroup.TableRow2 rowHolder, int stockIndex, int clickIndex) {
				}

				@Override
				public void onTableHeaderClick(int index) {
				}
			});
		} else {
			// List mode: four header captions, empty row vectors and an adapter with its footer;
			// the footer is added before setAdapter, which older ListView versions require.
			tableGroup.setVisibility(View.GONE);
			tableLayout.setVisibility(View.VISIBLE);
			if (labels != null) {
				label1.setText(labels[0]);
				label2.setText(labels[1]);
				label3.setText(labels[2]);
				label4.setText(labels[3]);
			}
			this.rows = new Vector<String[]>();
			this.rowColors = new Vector<Integer>();
			this.inflater = LayoutInflater.from(this);
			this.adapter = new QueryAdapter(this.category);
			listView.addFooterView(adapter.getFooterView());
			listView.setAdapter(adapter);
			emptyImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The query button and both date rows share one click listener that tells them apart by view
	 * id.
	 */
	private void bindListeners() {
		QueryClickListener queryClickListener = new QueryClickListener();
		queryButton.setOnClickListener(queryClickListener);
		startDateLayout.setOnClickListener(queryClickListener);
		endDateLayout.setOnClickListener(queryClickListener);

		// Only list-mode value 1 gets a scroll listener; table mode pages through loadingDown.
		if (showMode == 1) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// When scrolling stops on the last item (the footer while it is attached), the
					// next 20 rows are fetched: without a total only if hasMore is set, otherwise
					// only while fewer rows are loaded than the adapter's copy of the total.
					if (scrollState == SCROLL_STATE_IDLE) {
						if (totalCount == -1) {
							if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
								sendQuery(false);
							}
						} else if (view.getLastVisiblePosition() == view.getCount() - 1) {
							if (rows.size() < adapter.getTotalCount()) {
								sendQuery(false);
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	class QueryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Clears the loaded rows first so the new request starts at offset 0 with the current
			// date range.
			if (id == R.id.btn_query) {
				resetList();
				sendQuery(true);
			} else if (id == R.id.ll_start_date) {
				// Dialog months are zero-based, so the stored one-based month is reduced by one.
				new DatePickerDialog(TradeQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
						startYear, startMonth - 1, startDay).show();
			} else if (id == R.id.ll_end_date) {
				new DatePickerDialog(TradeQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
						endYear, endMonth - 1, endDay).show();
			}
		}
	}

	/**
	 * Table mode resets paging and clears the table. List mode replaces the row vectors, which
	 * makes the next offset rows.size() zero, and removes then re-adds the footer so it is
	 * attached once even after finished paging took it away.
	 */
	private void resetList() {
		if (showMode == 0) {
			pageOffset = 0;
			pageSize = 20;
			tableGroup.clearData();
		} else {
			this.rows = new Vector<String[]>();
			this.rowColors = new Vector<Integer>();
			listView.removeFooterView(adapter.getFooterView());
			listView.addFooterView(adapter.getFooterView());
		}
	}

	/**
	 * Does nothing when not logged in. Every case writes the offset under key 1206 and the page
	 * size under 1277; the date-range categories also put startDateText and endDateText under 1022
	 * and 1023.
	 */
	private void sendQuery(boolean showDialog) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}

		int offset, size;
		if (showMode == 0) {
			offset = pageOffset;
			size = pageSize;
		} else {
			// The list offset follows the rows already appended: after two full pages rows.size()
			// is 40, so the next request starts at 40.
			offset = rows.size();
			size = 20;
		}

		TradePacket scPkt = TradeUtils.createPacket(category + "");
		switch (category) {
		case 11134:
			scPkt.setInt("1206", offset);
			scPkt.setInt("1277", size);
			scPkt.setString("1036", "");
			scPkt.setString("1026", "2");
			break;
		case 11140:
			scPkt.setInt("1206", offset);
			scPkt.setInt("1277", size);
			scPkt.setString("1036", "");
			scPkt.setString("1026", "2");
			scPkt.setInt("1217", 1);
			break;
		case 11136:
		case 11142:
		case 11148:
			scPkt.setString("1022", startDateText);
			scPkt.setString("1023", endDateText);
			scPkt.setInt("1206", offset);
			scPkt.setInt("1277", size);
			break;
		case 11152:
			// currency code 9 unless a currency can be picked in the spinner
			int currencyType = 9;
			// The spinner position indexes CURRENCY_NAMES directly; the code returned by
			// getCurrencyCode must parse as an integer or NumberFormatException is thrown.
			if (TradeConstants.tag.equals("1")) {
				int selectedItemPosition = currencySpinner.getSelectedItemPosition();
				currencyType = Integer.parseInt(TradeUtils.getCurrencyCode(CURRENCY_NAMES[selectedItemPosition]));
			}
			scPkt.setString("1022", startDateText);
			scPkt.setString("1023", endDateText);
			scPkt.setInt("1206", offset);
			scPkt.setInt("1277", size);
			scPkt.setString("1028", "" + currencyType);
			break;
		case 12024:
			scPkt.setString("1022", startDateText);
			scPkt.setString("1023", endDateText);
			scPkt.setInt("1206", offset);
			scPkt.setInt("1277", size);
			break;
		case 11150:
			scPkt.setString("1022", startDateText);
			scPkt.setString("1023", endDateText);
			scPkt.setInt("1206", offset);
			scPkt.setInt("1277", size);
			scPkt.setInt("1028", 0);
			break;
		}

		// The packet bytes are sent wrapped in a single CryptoPacket.
		CryptoPacket[] pks = new CryptoPacket[1];
		pks[0] = new CryptoPacket(scPkt.getBytes());

		TradeRequest req = new TradeRequest(pks);
		// Stored before sending so handleResponse can recognise the answer to this request.
		this.request = req;
		registRequestListener(req);
		sendRequest(req, showDialog);
	}

	/**
	 * Processes only the response to the latest request; an error result shows a centred toast and
	 * leaves totalCount, hasMore and the rows unchanged.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);

		if (response == null) {
			return;
		}

		CryptoPacket _cp;
		TradePacket tp;

		if (request == this.request) {
			_cp = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(_cp, this)) {
				tp = TradePacket.parse(_cp.getPayload());
				if (!tp.isSuccess()) {
					Toast toast = Toast.makeText(this, tp.getErrorMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				int count = tp.getRecordCount();
				// -1 means no total was given, so paging relies on full pages
				totalCount = tp.getInt("1289");

				// Without a total, a full page means more may follow: in table mode the size that
				// was asked for (20 first, 10 later), in list mode 20. A 10-row page after a
				// 20-row first page in table mode therefore still sets hasMore.
				if (totalCount == -1) {
					if (showMode == 0) {
						if (count == pageSize) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					} else {
						if (count == 20) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					}
				}

				if (showMode == 0) {
					int rows = tp.getRecordCount();
					// Only an empty first load shows the no-record background; an empty later page
					// leaves the existing rows as they are.
					if (rows == 0 && tableGroup.getDataModel().size() == 0) {
						tableGroup.setBackgroundResource(R.drawable.norecord);
					} else {
						tableGroup.setBackgroundColor(getResources().getColor(R.color.white));
						if (rows > 0) {
							List<TableLayoutGroup.TableRow2> tbRows = new ArrayList<TableLayoutGroup.TableRow2>();
							TableLayoutGroup.TableRow2 stockModel;
							// Each record becomes a TableRow2 whose values follow fieldKeys order;
							// a value that cannot be read shows "--", and every value is passed
							// through TradeUtils.formatValue with its key.
							for (int i = 0; i < rows; i++) {
								stockModel = new TableLayoutGroup.TableRow2();
								String[] values = new String[headerNames.length];
								int[] colors = new int[headerNames.length];
								for (int j = 0; j < headerNames.length; j++) {
									try {
										values[j] = tp.getString(i, fieldKeys[j]).trim();
										if (values[j] == null) {
											values[j] = "--";
										}
									} catch (Exception e) {
										values[j] = "--";
									}
									int color;
									// All cells of a record get the same color from key 1026:
									// black when the key is absent, red for "0", the bule_color
									// resource for anything else.
									String getNum = tp.getString(i, "1026");
									if (getNum == null) {
										color = Color.BLACK;
									} else if (getNum.equals("0")) {
										color = Color.RED;
									} else {
										color = getResources().getColor(R.color.bule_color);
									}
									values[j] = TradeUtils.formatValue(fieldKeys[j], values[j]);
									colors[j] = color;
								}

								stockModel.data = values;
								stockModel.colors = colors;
								tbRows.add(stockModel);
							}
							// The batch is handed over together with the offset it was requested
							// from.
							tableGroup.refreshData(tbRows, pageOffset);
						}
					}
				} else {
					// Copied into the adapter so the scroll listener can compare the loaded count
					// with the total.
					adapter.setTotalCount(totalCount);
					// An empty first page shows the empty image, drops the footer and returns
					// before any adapter refresh.
					if (count == 0 && rows.size() == 0) {
						emptyImage.setVisibility(View.VISIBLE);
						listView.removeFooterView(adapter.getFooterView());
						return;
					} else {
						emptyImage.setVisibility(View.INVISIBLE);
					}
					// The footer is removed once this page brings the loaded count up to the
					// total: with a total of 45, 40 loaded and 5 received, 45 >= 45 removes it.
					if (rows.size() + count >= totalCount) {
						listView.removeFooterView(adapter.getFooterView());
					}
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							String[] vals = new String[fieldKeys.length];
							for (int j = 0; j < vals.length; j++) {
								// Missing fields become empty strings, so every row array has
								// fieldKeys.length entries.
								vals[j] = tp.getString(i, fieldKeys[j]) == null ? "" : tp.getString(i, fieldKeys[j]);
							}
							// Unlike table mode, an absent key 1026 also gets bule_color; only "0"
							// gives red, and QueryAdapter picks the buy icon from that red.
							int color = Color.BLACK;
							String getNum = tp.getString(i, "1026");
							if (getNum != null && getNum.equals("0")) {
								color = Color.RED;
							} else {
								color = getResources().getColor(R.color.bule_color);
							}

							// Historical deals replace the amount column with price times volume,
							// positions 2 and 3 of dealHistoryFieldIds, computed by
							// multiplyAmount.
							if (category == 11142) {
								vals[4] = multiplyAmount(vals[2], vals[3]).toString();
							}

							rows.add(vals);
							rowColors.add(new Integer(color));
						}
					}

					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Multiplies two decimal strings and rounds to two places away from zero: "1.001" times "1"
	 * gives 1.01, and "-1.001" times "1" gives -1.01. Non-numeric text makes the BigDecimal
	 * constructor throw NumberFormatException.
	 */
	public BigDecimal multiplyAmount(String multiplicand, String multiplicator) {
		BigDecimal c = new BigDecimal(multiplicand);
		BigDecimal d = new BigDecimal(multiplicator);
		return c.multiply(d).setScale(2, BigDecimal.ROUND_UP);
	}

	/**
	 * Serves the activity's rows and rowColors to the ListView and picks a row layout by category;
	 * its totalCount is a copy of the server total set in handleResponse.
	 */
	class QueryAdapter extends BaseAdapter {
		private int totalCount = 0;
		private View footerView;

		public QueryAdapter(int type) {
			// The footer is inflated once; resetList, handleResponse and setupByCategory add and
			// remove this same instance.
			footerView = inflater.inflate(R.layout.trade_list_footer, null);
		}

		public View getFooterView() {
			return footerView;
		}

		public void setTotalCount(int totalCount)
		{
			this.totalCount = totalCount;
		}

		public int getTotalCount()
		{
			return totalCount;
		}

		/**
		 * Counts data rows only; the ListView adds the footer on its own.
		 */
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * View recycling: a new row view is inflated with its holder stored as the tag, while a
		 * reused view hands back its holder. Each category has one fixed layout and holder type,
		 * so a recycled view always carries the holder type its category expects.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			if (category == 11134 || category == 11136) {
				SevenColumnBuySellHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.trade_query_wt_item, null);
					holder = new SevenColumnBuySellHolder();
					holder.column1 = (TextView) view.findViewById(R.id.tv_1);
					holder.column2 = (TextView) view.findViewById(R.id.tv_2);
					holder.column3 = (TextView) view.findViewById(R.id.tv_3);
					holder.column4 = (TextView) view.findViewById(R.id.tv_4);
					holder.column5 = (TextView) view.findViewById(R.id.tv_5);
					holder.column6 = (TextView) view.findViewById(R.id.tv_6);
					holder.column7 = (TextView) view.findViewById(R.id.tv_7);
					holder.buySellImage = (ImageView) view.findViewById(R.id.img_buyorsell);
					view.setTag(holder);
				} else {
					holder = (SevenColumnBuySellHolder) view.getTag();
				}
				// The seven values follow the order of entrustCurrentFieldIds or
				// entrustHistoryFieldIds.
				holder.column1.setText(rows.get(position)[0]);
				holder.column2.setText(rows.get(position)[1]);
				holder.column3.setText(rows.get(position)[2]);
				holder.column4.setText(rows.get(position)[3]);
				holder.column5.setText(rows.get(position)[4]);
				holder.column6.setText(rows.get(position)[5]);
				holder.column7.setText(rows.get(position)[6]);

				holder.column1.setTextColor(rowColors.get(position));
				holder.column2.setTextColor(rowColors.get(position));
				holder.column3.setTextColor(rowColors.get(position));
				holder.column4.setTextColor(rowColors.get(position));
				holder.column5.setTextColor(rowColors.get(position));
				holder.column6.setTextColor(rowColors.get(position));
				holder.column7.setTextColor(rowColors.get(position));

				// Red, set in handleResponse when key 1026 is "0", selects the wt_buy_small icon;
				// any other color selects wt_sell_small.
				if (rowColors.get(position) == Color.RED) {
					holder.buySellImage.setBackgroundResource(R.drawable.wt_buy_small);
				} else {
					holder.buySellImage.setBackgroundResource(R.drawable.wt_sell_small);
				}
			} else if (category == 11140 || category == 11142) {
				FiveColumnBuySellHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.trade_query_cj_item, null);
					holder = new FiveColumnBuySellHolder();
					holder.column1 = (TextView) view.findViewById(R.id.tv_1);
					holder.column2 = (TextView) view.findViewById(R.id.tv_2);
					holder.column3 = (TextView) view.findViewById(R.id.tv_3);
					holder.column4 = (TextView) view.findViewById(R.id.tv_4);
					holder.column5 = (TextView) view.findViewById(R.id.tv_5);
					holder.buySellImage = (ImageView) view.findViewById(R.id.img_buyorsell);
					view.setTag(holder);
				} else {
					holder = (FiveColumnBuySellHolder) view.getTag();
				}
				holder.column1.setText(rows.get(position)[0]);
				holder.column2.setText(rows.get(position)[1]);
				holder.column3.setText(rows.get(position)[2]);
				holder.column4.setText(rows.get(position)[3]);
				holder.column5.setText(rows.get(position)[4]);

				holder.column1.setTextColor(rowColors.get(position));
				holder.column2.setTextColor(rowColors.get(position));
				holder.column3.setTextColor(rowColors.get(position));
				holder.column4.setTextColor(rowColors.get(position));
				holder.column5.setTextColor(rowColors.get(position));

				if (rowColors.get(position) == Color.RED) {
					holder.buySellImage.setBackgroundResource(R.drawable.wt_buy_small);
				} else {
					holder.buySellImage.setBackgroundResource(R.drawable.wt_sell_small);
				}
			} else if (category == 11148) {
				FiveColumnHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.trade_query_xgps_item, null);
					holder = new FiveColumnHolder();
					holder.column1 = (TextView) view.findViewById(R.id.tv_1);
					holder.column2 = (TextView) view.findViewById(R.id.tv_2);
					holder.column3 = (TextView) view.findViewById(R.id.tv_3);
					holder.column4 = (TextView) view.findViewById(R.id.tv_4);
					holder.column5 = (TextView) view.findViewById(R.id.tv_5);
					view.setTag(holder);
				} else {
					holder = (FiveColumnHolder) view.getTag();
				}
				holder.column1.setText(rows.get(position)[0]);
				holder.column2.setText(rows.get(position)[1]);
				holder.column3.setText(rows.get(position)[2]);
				holder.column4.setText(rows.get(position)[3]);
				holder.column5.setText(rows.get(position)[4]);
			} else if (category == 12024) {
				FourColumnHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.trade_query_xgzq_item, null);
					holder = new FourColumnHolder();
					holder.column1 = (TextView) view.findViewById(R.id.tv_1);
					holder.column2 = (TextView) view.findViewById(R.id.tv_2);
					holder.column3 = (TextView) view.findViewById(R.id.tv_3);
					holder.column4 = (TextView) view.findViewById(R.id.tv_4);
					view.setTag(holder);
				} else {
					holder = (FourColumnHolder) view.getTag();
				}
				holder.column1.setText(rows.get(position)[0]);
				holder.column2.setText(rows.get(position)[1]);
				holder.column3.setText(rows.get(position)[2]);
				holder.column4.setText(rows.get(position)[3]);
			}
			return view;
		}
	}

	/**
	 * View holders caching the text views of one row layout, named by how many columns they hold.
	 */
	private class FourColumnHolder {
		TextView column1;
		TextView column2;
		TextView column3;
		TextView column4;
	}

	private class FiveColumnHolder {
		TextView column1;
		TextView column2;
		TextView column3;
		TextView column4;
		TextView column5;
	}

	private class SevenColumnBuySellHolder {
		TextView column1;
		TextView column2;
		TextView column3;
		TextView column4;
		TextView column5;
		TextView column6;
		TextView column7;
		ImageView buySellImage;
	}

	private class FiveColumnBuySellHolder {
		TextView column1;
		TextView column2;
		TextView column3;
		TextView column4;
		TextView column5;
		ImageView buySellImage;
	}

	/**
	 * After a skin change the header is redrawn as well.
	 */
	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refresh();
	}

	/**
	 * Header buttons carry an Integer tag; tag 0 closes the screen, and other buttons are ignored
	 * while the click is still reported as handled.
	 */
	@Override
	public boolean OnChildClick(View v) {
		int btnId = (Integer) v.getTag();
		switch (btnId) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Keeps the header instance passed in, replacing the one found by id in bindViews.
	 */
	@Override
	public void getTitle(DzhHeader title) {
		this.header = title;
	}

	/**
	 * Fills the header config with this screen's title and its own listener.
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.listener = this;
		config.title = title;
	}
}
