/*
 * Shows a paged list of rows for a chosen date range, each row with an end date, stock name, code,
 * a starting number and a count. initViews seeds both dates from TradeUtils.getDate with offsets
 * -30 and 0, and init then sends a first query. The date pickers, the query button, header tag 3
 * and pulling from the end of the list all lead to requestData, which sends the current dates, row
 * offset and page size. handleResponse turns each row of the matching reply into a
 * NewStockQueryModel appended to models, and PlacementQueryAdapter renders them. After the first
 * setData the adapter holds the models list itself, so clearing models and notifying empties the
 * screen before a new query.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 配号查询页面
 * 
 */
public class NewStockPhcx extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	private DzhHeader header;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private Button queryButton;
	TextView startDateText;
	TextView endDateText;
	/**
	 * Holds the two offsets that initViews passes to TradeUtils.getDate; it is set and read only
	 * there.
	 */
	private TradeQueryScreen.QueryConfig dateParams = null;
	/**
	 * startDate and endDate are eight-digit yyyymmdd strings sent as request keys 1022 and 1023;
	 * comparing them as integers orders them by date, because the year outranks the month and the
	 * month outranks the day.
	 */
	String startDate = "";
	String endDate = "";
	DzhRefreshListView refreshListView;
	/**
	 * Accumulates rows across pages; once handed to adapter.setData it is the adapter's own list,
	 * so any change here shows on the next notify.
	 */
	List<NewStockQueryModel> models = new ArrayList<NewStockQueryModel>();
	/**
	 * pageSize is the row count asked for per request (key 1277), while defaultPageSize is what
	 * each pull adds to startPos; both are 20, so pages follow on with no gap or overlap.
	 */
	public int pageSize = 20;
	/**
	 * Zero-based row offset sent as key 1206; a new query or a header refresh sets it back to 0.
	 */
	int startPos = 0;
	/**
	 * Year, month and day of each bound, with a 1-based month; the pickers are opened with month
	 * minus 1 because DatePickerDialog counts months from 0.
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
	private PlacementQueryAdapter adapter;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ll_start_date:
				// Reopens the picker at the currently chosen start date, turning the stored
				// 1-based month back into the picker's 0-based index.
				DatePickerDialog startDatePickerDialog = new DatePickerDialog(NewStockPhcx.this,
						AlertDialog.THEME_HOLO_LIGHT, startDateListener,
						startYear, startMonth - 1, startDay);
				startDatePickerDialog.show();
				break;
			case R.id.ll_end_date:
				DatePickerDialog endDatePickerDialog = new DatePickerDialog(NewStockPhcx.this,
						AlertDialog.THEME_HOLO_LIGHT, endDateListener,
						endYear, endMonth - 1, endDay);
				endDatePickerDialog.show();
				break;
			case R.id.btn_query:
				if ("".equals(startDate) || "".equals(endDate)) {
					Toast toast = Toast.makeText(NewStockPhcx.this,
							"时间不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				if (Integer.parseInt(startDate) > Integer.parseInt(endDate)) {
					Toast toast = Toast.makeText(NewStockPhcx.this,
							"起始时间不能大于结束时间", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// A new query starts from the first row; the list is emptied and the adapter
				// notified first so old rows vanish before the reply arrives, since reply rows are
				// appended to models.
				startPos = 0;
				models.clear();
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
			// The picker's month index is 0-based, so 1 is added. For month index 2 and day 5,
			// month*100+day is 305, and adding year*10000 gives an eight-digit yyyymmdd value.
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			// The label is not zero-padded, so month 3 shows as 3, while startDate keeps all eight
			// digits.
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
		// initViews must run first because the listeners and the tip use the views it finds, and
		// initTip creates the adapter that handleResponse uses, so it has to come before the first
		// requestData.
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
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Moves on by one page and keeps the existing rows. After the first page,
						// the first pull sends offset 20 and the next sends 40, and each reply is
						// appended.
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

		// The result of getDate is read as yyyymmdd: characters 0–4 are the year, 4–6 the month
		// and 6–8 the day, so it must have at least eight characters; parseInt drops a leading
		// zero in the month or day.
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
		adapter = new PlacementQueryAdapter(this);
		listView.setAdapter(adapter);
		String totalTipInfo = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n6个月内将不允许参与新股申购。";
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				totalTipInfo);
		String tipInfo = "6个月内将不允许参与新股申购。";
		// tipInfo is the tail of totalTipInfo, so indexOf finds it and the red span runs to the
		// end of the text; SPAN_EXCLUSIVE_INCLUSIVE would also colour text appended at that end.
		int index = totalTipInfo.indexOf(tipInfo);
		spannableStringBuilder.setSpan(
				new ForegroundColorSpan(Color.RED),
				index,
				index + tipInfo.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText.setText(spannableStringBuilder);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 8232;
		config.listener = this;
		config.title = "配号查询";
		config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		// The tag is unboxed to an int, so the header view must carry an Integer tag. Tag 0 closes
		// the screen, and any tag other than 0 or 3 does nothing but is still reported as handled.
		int id = (Integer) view.getTag();
		switch (id) {
		case 0:
			finish();
			break;
		case 3:
			// Refresh clears the list and requests again from the first page.
			startPos = 0;
			models.clear();
			adapter.notifyDataSetChanged();
			requestData();
			break;
		}
		return true;
	}

	final void requestData() {
		// Without a login no request is sent and the list stays as it is.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		// A tradeType of 1 selects one function code and any other value selects the other; the
		// fields put into the packet are the same either way.
		String str = "" + (TradeUtils.tradeType == 1 ? "12510" : "11148");
		TradePacket requestBase = TradeUtils.createPacket(str);
		requestBase.putString("1022", startDate).putString("1023", endDate).putInt("1206", startPos)
				.putInt("1277", pageSize);
		CryptoPacket[] reqs = new CryptoPacket[] { new CryptoPacket(requestBase.build()) };
		// Keeping the request in this.request lets handleResponse skip replies to older requests,
		// such as a page sent before a refresh replaced it.
		request = new TradeRequest(reqs);
		registRequestListener(request);
		sendRequest(request, true);
	}

	private TradeRequest request = null;

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Stops the pull indicator for every reply before any check, so a null or unrelated
		// response still ends it.
		refreshListView.onRefreshComplete(true);

		if (response == null) {
			return;
		}

		if (request == this.request) {
			int i = 0;
			TradeResponse2 baseResult = (TradeResponse2) response;
			CryptoPacket result = baseResult.getPacket();
			if (!CryptoPacket.checkConnected(result, this)) {
				return;
			}
			TradePacket moniter = TradePacket.parse(result.getPayload());
			// On a failed reply the rows already shown stay, the empty-record background is set
			// and the server's message is shown as a toast.
			if (!moniter.isSuccess()) {
				listView.setBackgroundResource(R.drawable.norecord);
				adapter.notifyDataSetChanged();
				Toast toast = Toast.makeText(this, moniter.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			int len = moniter.getRowCount();
			totalCount = moniter.getInt("1289");
			if (len == 0) {
				listView.setBackgroundResource(R.drawable.norecord);
				adapter.notifyDataSetChanged();
			} else {
				// Each reply row becomes one model appended to models, so pages pile up in the
				// order their replies arrive.
				for (i = 0; i < len; i++) {
					NewStockQueryModel model = new NewStockQueryModel();
					model.setFinishDate(moniter.getString(i, "1045"));
					model.setStockName(moniter.getString(i, "1037"));
					model.setStockCode(moniter.getString(i, "1036"));
					model.setBeginPh(moniter.getString(i, "1057"));
					model.setPhNum(moniter.getString(i, "1058"));
					models.add(model);
				}
				// Passing models makes it the adapter's list, which is what later makes
				// models.clear() in this screen empty the view.
				adapter.setData(models);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		refreshListView.onRefreshComplete(true);
	}

	/** The placement rows: end date, name, code, first number and count of numbers. */
	static class PlacementQueryAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list, so getCount is 0 until setData is called.
		 */
		private List<NewStockQueryModel> records = new ArrayList<NewStockQueryModel>();

		PlacementQueryAdapter() {
		}

		/**
		 * The screen argument is not kept, and records stays as the empty list.
		 */
		PlacementQueryAdapter(NewStockPhcx screen) {
		}

		void setData(List<NewStockQueryModel> records) {
			this.records = records;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when no recycled view is offered; a reused view has all five
				// cells set again, so no stale text remains.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_xgph_item, parent, false);
			}
			String[] cells = cells(records.get(position));
			// ids and cells pair by index, so a subclass that overrides cells changes what each
			// view shows without touching getView.
			int[] ids = {R.id.finishDate, R.id.tv_name, R.id.tv_code, R.id.beginPh, R.id.num};
			for (int i = 0; i < ids.length; i++) {
				((TextView) convertView.findViewById(ids[i])).setText(cells[i]);
			}
			return convertView;
		}

		/** The row's cells: date, name, code, then the two figures of the query. */
		String[] cells(NewStockQueryModel record) {
			return new String[]{record.getFinishDate(), record.getStockName(), record.getStockCode(),
					record.getBeginPh(), record.getPhNum()};
		}
	}
}
