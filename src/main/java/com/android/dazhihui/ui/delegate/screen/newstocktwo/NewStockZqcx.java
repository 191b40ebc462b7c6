/*
 * Lists a paged set of rows for a date range, each with a date, stock name, code, a price and a
 * quantity; the query button or header refresh reloads it, and pulling from the end of the list
 * extends it. The flow matches NewStockPhcx: initViews seeds both dates from TradeUtils.getDate
 * offsets -30 and 0, and init sends the first query. requestData sends the dates, offset and page
 * size, and handleResponse appends the parsed rows to models. WinningQueryAdapter reuses the
 * placement adapter's row layout and supplies only a different set of cells.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 中签查询页面
 * 
 */
public class NewStockZqcx extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	DzhRefreshListView refreshListView;
	private DzhHeader header;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private Button queryButton;
	TextView startDateText;
	TextView endDateText;
	private TradeQueryScreen.QueryConfig dateParams = null;
	/**
	 * yyyymmdd strings built by the date listeners or taken from TradeUtils.getDate; they go out
	 * as keys 1022 and 1023, and the query button compares them as integers.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Rows from every page received since the last clear; after the first adapter.setData it is
	 * the very list the adapter displays.
	 */
	List<NewStockQueryModel> models = new ArrayList<NewStockQueryModel>();
	/**
	 * pageSize goes out as key 1277 and defaultPageSize steps startPos on each pull; with both at
	 * 20, pulls fetch consecutive pages.
	 */
	public int pageSize = 20;
	int startPos = 0;
	/**
	 * The month fields hold 1-based calendar months, which is why the dialogs are given month - 1.
	 */
	int startYear;
	int startMonth;
	int startDay;
	int endYear;
	int endMonth;
	int endDay;
	protected int totalCount = 0;
	int defaultPageSize = 20;
	private TextView tipText;
	private ListView listView;
	private WinningQueryAdapter adapter;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ll_start_date:
				DatePickerDialog startDatePickerDialog = new DatePickerDialog(NewStockZqcx.this,
						AlertDialog.THEME_HOLO_LIGHT, startDateListener,
						startYear, startMonth - 1, startDay);
				startDatePickerDialog.show();
				break;
			case R.id.ll_end_date:
				DatePickerDialog endDatePickerDialog = new DatePickerDialog(NewStockZqcx.this,
						AlertDialog.THEME_HOLO_LIGHT, endDateListener, endYear,
						endMonth - 1, endDay);
				endDatePickerDialog.show();
				break;
			case R.id.btn_query:
				if ("".equals(startDate) || "".equals(endDate)) {
					Toast toast = Toast.makeText(NewStockZqcx.this, "时间不能为空",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Both values are eight-digit yyyymmdd, so integer order is date order; an equal
				// start and end passes.
				if (Integer.parseInt(startDate) > Integer.parseInt(endDate)) {
					Toast toast = Toast.makeText(NewStockZqcx.this,
							"起始时间不能大于结束时间", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Emptying models and notifying before requestData clears the view at once,
				// because reply rows are appended to models rather than replacing it.
				models.clear();
				startPos = 0;
				adapter.notifyDataSetChanged();
				requestData();
				break;
			}
		}
	};

	DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			// Converts the 0-based picker month. With month index 0 and day 9, month*100+day is
			// 109, so year*10000+109 ends in 0109 and the value keeps eight digits.
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			// The label shows month and day without leading zeros.
			startDateText.setText(startYear + "-" + startMonth + "-"
					+ startDay);
			startDate = (startYear * 10000 + startMonth * 100 + startDay) + "";
		}
	};

	DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
			endDate = (endYear * 10000 + endMonth * 100 + endDay) + "";
		}
	};

	@Override
	public void init(Bundle savedInstanceState) {
		// The views must exist before the listeners and tip are set up, and initTip creates the
		// adapter that handleResponse uses, so the first requestData comes last.
		setContentView(R.layout.trade_stock_xgzq);
		initViews();
		initListeners();
		initTip();
		requestData();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		refreshListView = (DzhRefreshListView) findViewById(R.id.listView);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull asks for the rows after those already loaded, for example
						// offset 20 and then 40, and the reply is appended to the current list.
						startPos = startPos + defaultPageSize;
						requestData();
					}
				});
		listView = refreshListView.getRefreshableView();
		tipText = (TextView) findViewById(R.id.phTip);

		dateParams = new TradeQueryScreen.QueryConfig();
		dateParams.startOffset = -30;// 起始日期
		dateParams.endOffset = 0;// 结束日期

		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
		queryButton = (Button) findViewById(R.id.btn_query);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		endDateText = (TextView) findViewById(R.id.tv_end_date);

		// getDate's result is split as yyyymmdd by fixed positions, so it must have at least eight
		// characters; parseInt turns a padded month or day such as 03 into 3.
		startDate = TradeUtils.getDate(dateParams.startOffset);
		startYear = Integer.parseInt(startDate.substring(0, 4));
		startMonth = Integer.parseInt(startDate.substring(4, 6));
		startDay = Integer.parseInt(startDate.substring(6, 8));
		startDateText.setText(startYear + "-" + startMonth + "-" + startDay);

		endDate = TradeUtils.getDate(dateParams.endOffset);
		endYear = Integer.parseInt(endDate.substring(0, 4));
		endMonth = Integer.parseInt(endDate.substring(4, 6));
		endDay = Integer.parseInt(endDate.substring(6, 8));
		endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
	}

	private void initListeners() {
		queryButton.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
	}

	private void initTip() {
		adapter = new WinningQueryAdapter(this);
		listView.setAdapter(adapter);
		String totalTipInfo = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n6个月内将不允许参与新股申购。";
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				totalTipInfo);
		String tipInfo = "6个月内将不允许参与新股申购。";
		// The highlighted sentence ends the tip, so the red span runs from its start to the end of
		// the text.
		int index = totalTipInfo.indexOf(tipInfo);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
				index, index + tipInfo.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText.setText(spannableStringBuilder);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 8232;
		config.listener = this;
		config.title = "中签查询";
		config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 leaves the page; tag 3 clears the list and queries again from the first row.
		int id = (Integer) view.getTag();
		switch (id) {
		case 0:
			finish();
			break;
		case 3:
			models.clear();
			startPos = 0;
			adapter.notifyDataSetChanged();
			requestData();
			break;
		}
		return true;
	}

	final void requestData() {
		// Nothing is sent without a login, and the list is left unchanged.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		// The function code depends only on whether tradeType is 1; the date, offset and page-size
		// fields are the same for both codes.
		String str = "" + (TradeUtils.tradeType == 1 ? "12522" : "12024");
		TradePacket requestBase = TradeUtils.createPacket(str);
		requestBase.putString("1022", startDate).putString("1023", endDate).putInt("1206", startPos)
				.putInt("1277", pageSize);
		CryptoPacket[] reqs = new CryptoPacket[] { new CryptoPacket(requestBase.build()) };
		// Stored so that handleResponse acts only on the reply to the latest request sent.
		request = new TradeRequest(reqs);
		registRequestListener(request);
		sendRequest(request, true);
	}

	private TradeRequest request = null;

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Ends the pull indicator for every reply, including null ones and replies to other
		// requests.
		refreshListView.onRefreshComplete(true);

		if (response == null) {
			return;
		}

		// Replies to any request other than the latest are skipped, so a slow page cannot land
		// after a refresh.
		if (request == this.request) {
			int i = 0;
			TradeResponse2 baseResult = (TradeResponse2) response;
			CryptoPacket result = baseResult.getPacket();
			if (!CryptoPacket.checkConnected(result, this)) {
				return;
			}
			TradePacket moniter = TradePacket.parse(result.getPayload());
			// A failed reply keeps the current rows, sets the empty-record background and shows
			// the server's message as a toast.
			if (!moniter.isSuccess()) {
				listView.setBackgroundResource(R.drawable.norecord);
				adapter.notifyDataSetChanged();
				Toast toast = Toast.makeText(this, moniter.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			totalCount = moniter.getInt("1289");
			int len = moniter.getRowCount();
			// An empty reply adds nothing; rows from earlier pages stay, and only the background
			// changes.
			if (len == 0) {
				listView.setBackgroundResource(R.drawable.norecord);
				adapter.notifyDataSetChanged();
			} else {
				for (i = 0; i < len; i++) {
					NewStockQueryModel model = new NewStockQueryModel();
					// Each row's values are copied by key into a new model; the price from key
					// 1048 and the quantity from key 1047 fill the adapter's last two cells.
					model.setZqDate(moniter.getString(i, "1279"));
					model.setStockName(moniter.getString(i, "1037"));
					model.setStockCode(moniter.getString(i, "1036"));
					model.setZqNum(moniter.getString(i, "1047"));
					model.setZqPrice(moniter.getString(i, "1048"));
					models.add(model);
				}
				// Hands over the shared list, so later clears of models also empty the adapter.
				adapter.setData(models);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		refreshListView.onRefreshComplete(true);
	}

	/** The winning rows: date, name, code, price and quantity won, in the placement query's rows. */
	static class WinningQueryAdapter extends NewStockPhcx.PlacementQueryAdapter {
		/**
		 * Java calls the base class's no-argument constructor here, so records starts empty and
		 * the screen argument is not kept.
		 */
		WinningQueryAdapter(NewStockZqcx screen) {
		}

		@Override
		String[] cells(NewStockQueryModel record) {
			// Price comes before quantity, so in the shared row layout the price lands in the view
			// that holds the starting number and the quantity in the count view.
			return new String[]{record.getZqDate(), record.getStockName(), record.getStockCode(),
					record.getZqPrice(), record.getZqNum()};
		}
	}
}
