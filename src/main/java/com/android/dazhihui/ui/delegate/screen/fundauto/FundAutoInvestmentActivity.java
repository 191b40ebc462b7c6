/*
 * Lists the user's fund auto-investment plans in one of two modes, chosen by the "type" extra:
 * active plans (0 or absent) or stopped plans (1), which add a date-range filter. init builds the
 * views, listeners and header, then requestRecords sends a 12086 trade packet; handleResponse
 * fills fundList from the reply rows and FundAutoAdapter draws that list. startDate and endDate,
 * held as yyyyMMdd strings, are shared by the range tabs, the date picker result and
 * requestRecords, so a change to them only takes effect with a new request. A return from the
 * detail screen, or an EventBus flag checked in onResume, triggers a reload.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.EventBusHelper;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FundAutoInvestmentActivity extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener,
		View.OnClickListener {
	/** 标题头 */
	private DzhHeader header;
	/** 定投记录列表 */
	private ListView listView;
	/** 无记录页面 */
	private LinearLayout noRecordLayout;
	/**
	 * Bottom bar, hidden by initByType when investType is 1.
	 */
	private LinearLayout bottomLayout;
	/** 已终止的定投 */
	private TextView stoppedInvestmentView;
	/** 定投按钮 */
	private Button investmentButton;
	/**
	 * Created in initAdapter and used by getView to inflate each row, so it must exist before the
	 * list first draws.
	 */
	private LayoutInflater inflater;
	/**
	 * Reads fundList directly, so callers change fundList first and then call
	 * notifyDataSetChanged.
	 */
	private FundAutoAdapter adapter;
	/** 定投记录查询请求 */
	private TradeRequest tradeRequest;
	/** 1表示已终止的定投，默认是定投 */
	private int investType;
	/** 近一周 */
	private TextView weekView;
	/** 近一月 */
	private TextView oneMonthView;
	/** 近三月 */
	private TextView threeMonthView;
	/** 显示日期View */
	private TextView dateShowView;
	/**
	 * Date selection area; initByType shows it only when investType is 1.
	 */
	private RelativeLayout selectDateLayout;
	/** 日期的线性布局 */
	private LinearLayout dateLayout;
	/** 日期选择框 */
	private ImageView dateImage;

	/**
	 * Backs both the adapter and the item-click handler, which index it by list position;
	 * handleResponse replaces its contents on each successful reply.
	 */
	private ArrayList<FundAutoModel> fundList = new ArrayList<FundAutoModel>();
	/** 开始日期 */
	private String startDate = "";
	/** 结束日期 */
	private String endDate = "";
	/** 周偏移量 */
	private int weekOffset = 0;
	/** 月偏移量 */
	private int oneMonthOffset = 0;
	/** 三月偏移量 */
	private int threeMonthOffset = 0;
	/** 选择时间范围0,近一周、1近一月、2近三月 */
	int selectedRange = -1;
	/** 不为空且已标记时，在onResume中重新查询列表 */
	FundAutoFlag pendingRefresh;

	/**
	 * Sets the default range to seven days counting today (offset -6 through 0) and highlights the
	 * week tab, but selectedRange stays -1, so the first tap on the week tab still sends a query.
	 * updateDateText needs dateShowView and dateLayout, so it runs after they are looked up.
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.dzh_header);
		listView = (ListView) findViewById(R.id.listView);
		noRecordLayout = (LinearLayout) findViewById(R.id.norecord);
		bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
		stoppedInvestmentView = (TextView) findViewById(R.id.tv_stopped_investment);
		investmentButton = (Button) findViewById(R.id.btn_investment);
		selectDateLayout = (RelativeLayout) findViewById(R.id.rl_selectDate);

		weekView = (TextView) findViewById(R.id.week);
		oneMonthView = (TextView) findViewById(R.id.one_month);
		threeMonthView = (TextView) findViewById(R.id.three_month);
		// 事件
		DateRangeClickListener listener = new DateRangeClickListener();
		weekView.setOnClickListener(listener);
		oneMonthView.setOnClickListener(listener);
		threeMonthView.setOnClickListener(listener);
		dateImage = (ImageView) findViewById(R.id.img_date);
		dateImage.setOnClickListener(this);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		dateShowView = (TextView) findViewById(R.id.date_show_tv);
		// 默认一周
		startDate = TradeUtils.getDate(-6);
		endDate = TradeUtils.getDate(0);
		weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
		weekView.setTextColor(Color.WHITE);
		updateDateText();
	}

	/**
	 * Runs after initByType, so investType is already read from the intent when the header is set
	 * up with this activity as its listener.
	 */
	private void initAdapter() {
		header.setup(this, this);
		inflater = LayoutInflater.from(this);
		adapter = new FundAutoAdapter();
		listView.setAdapter(adapter);
	}
	/** 更新日期 */
	private void updateDateText() {
		// startDate and endDate must hold at least eight characters in yyyyMMdd form or parseInt
		// and substring throw; parsing to int drops leading zeros, so month 03 shows as 3.
		int startYear = Integer.parseInt(startDate.substring(0, 4));
		int startMonth = Integer.parseInt(startDate.substring(4, 6));
		int startDay = Integer.parseInt(startDate.substring(6, 8));
		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(4, 6));
		int endDay = Integer.parseInt(endDate.substring(6, 8));
		dateShowView.setText(startYear + "年" + startMonth + "月" + startDay + "日——" + endYear + "年" + endMonth + "月" + endDay + "日");
		dateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Used after the date picker returns a custom range: shows the same text as updateDateText,
	 * then clears the highlight on all three tabs because the range matches none of them.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateDateAndTabs() {
		int startYear = Integer.parseInt(startDate.substring(0, 4));
		int startMonth = Integer.parseInt(startDate.substring(4, 6));
		int startDay = Integer.parseInt(startDate.substring(6, 8));
		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(4, 6));
		int endDay = Integer.parseInt(endDate.substring(6, 8));
		dateShowView.setText(startYear + "年" + startMonth + "月" + startDay + "日——" + endYear + "年" + endMonth + "月" + endDay + "日");
		dateLayout.setVisibility(View.VISIBLE);
		weekView.setBackgroundResource(0);
		weekView.setTextColor(R.color.fundtxtcolor);
		oneMonthView.setBackgroundResource(0);
		oneMonthView.setTextColor(R.color.fundtxtcolor);
		threeMonthView.setBackgroundResource(0);
		threeMonthView.setTextColor(R.color.fundtxtcolor);
	}

	/**
	 * An item click passes that row's model and investType to the detail screen with request code
	 * 0, which onActivityResult checks before reloading.
	 */
	private void setListeners() {
		stoppedInvestmentView.setOnClickListener(this);
		investmentButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FundAutoModel companyInfo = fundList.get(position);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putParcelable("data", companyInfo);
				b.putInt("type", investType);
				intent.putExtras(b);
				intent.setClass(FundAutoInvestmentActivity.this, FundAutoDetailActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Reads "type" from the intent extras (0 when absent) and sends the first query: stopped plans
	 * over the default week range, or active plans otherwise. It must run after initViews, which
	 * looks up the views it toggles and sets the week range.
	 */
	private void initByType() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			investType = bundle.getInt("type");
		}
		if (investType == 1) {
			bottomLayout.setVisibility(View.GONE);
			selectDateLayout.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.VISIBLE);
			requestRecords(true);
		} else {
			selectDateLayout.setVisibility(View.GONE);
			dateLayout.setVisibility(View.GONE);
			requestRecords(false);
		}
	}

	/**
	 * Header child clicks carry their index as an Integer tag; index 0 closes the screen and other
	 * indexes do nothing here.
	 */
	@Override
	public boolean OnChildClick(View v) {
		Integer index = (Integer) v.getTag();
		if (index == 0)
			finish();
		return false;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context mContext, DzhHeader.TitleConfig titleObj) {
		String title = investType == 1 ? "已终止的定投" : "我的定投";
		titleObj.style = 40;
		titleObj.title = title;
		titleObj.listener = this;
	}

	/**
	 * Stores the header that DzhHeader hands back, replacing the one looked up in initViews.
	 */
	@Override
	public void getTitle(DzhHeader v) {
		header = v;
	}

	/**
	 * Only the reply to the latest tradeRequest is parsed; requestRecords replaces that field on
	 * each call, so a reply to an earlier query is ignored. On success each row becomes a
	 * FundAutoModel keyed by numeric field ids (1090 code, 1091 name, 2282 set value, 6315
	 * accumulated value, the rest copied as they are). A row count of zero shows the no-record
	 * layout, and a failure shows the packet message and keeps the current list.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		TradeResponse2 tradeResponse2 = (TradeResponse2) response;
		CryptoPacket cryptoPacket = tradeResponse2.getTradePack();
		// If checkConnected fails, nothing is parsed and the list is left as it was.
		if (CryptoPacket.checkConnected(cryptoPacket, this)) {
			TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
			if (request == tradeRequest) {
				if (packet.isSuccess()) {
					int count = packet.getRowCount();
					if (count > 0) {
						listView.setVisibility(View.VISIBLE);
						noRecordLayout.setVisibility(View.GONE);
						// Cleared before refilling so rows from the previous query or range do not
						// linger.
						fundList.clear();
						for (int i = 0; i < count; i++) {
							FundAutoModel model = new FundAutoModel();
							model.setFundCode(Functions.nonNull(packet.getString(i, "1090")));
							model.setFundName(Functions.nonNull(packet.getString(i, "1091")));
							model.setField1115(Functions.nonNull(packet.getString(i, "1115")));
							model.setField1042(Functions.nonNull(packet.getString(i, "1042")));
							model.setField1038(Functions.nonNull(packet.getString(i, "1038")));
							model.setStartDate(Functions.nonNull(packet.getString(i, "1022")));
							model.setEndDate(Functions.nonNull(packet.getString(i, "1023")));
							model.setInvestmentValue(Functions.nonNull(packet.getString(i, "2282")));
							model.setAlreadyInvestValue(Functions.nonNull(packet.getString(i, "6315")));
							model.setField1397(Functions.nonNull(packet.getString(i, "1397")));
							model.setField1398(Functions.nonNull(packet.getString(i, "1398")));
							model.setField1093(Functions.nonNull(packet.getString(i, "1093")));
							model.setField6317(Functions.nonNull(packet.getString(i, "6317")));
							model.setField6318(Functions.nonNull(packet.getString(i, "6318")));
							model.setField6319(Functions.nonNull(packet.getString(i, "6319")));
							model.setField1208(Functions.nonNull(packet.getString(i, "1208")));
							fundList.add(model);
						}
						adapter.notifyDataSetChanged();
					} else {
						// 无记录
						listView.setVisibility(View.GONE);
						noRecordLayout.setVisibility(View.VISIBLE);
						// The list view is hidden at this point, and no adapter refresh is issued
						// after the clear.
						fundList.clear();
					}
				} else {
					promptTrade(packet.getMessage());
				}
			}
		}
	}

	/**
	 * Order matters: views are looked up before listeners attach to them, initByType sends the
	 * first query using the range set in initViews, and the EventBus registration here pairs with
	 * the unregister in onDestroy.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.fund_auto_investment_activity);
		initViews();
		setListeners();
		initByType();
		initAdapter();
		EventBusHelper.register(this);
	}

	/** FundAutoAddActivity posts the flag when a plan is added, so the list reloads on return. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FundAutoFlag flag) {
		// Only stores the flag; the reload waits for onResume, so it happens once the screen is
		// visible again.
		pendingRefresh = flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 from the detail screen reloads the list this screen shows, keeping the
		// stopped-plans screen's date filter.
		if (resultCode == 0 && requestCode == 0) {
			fundList.clear();
			adapter.notifyDataSetChanged();
			requestRecords(investType == 1);
		} else if (resultCode == 1) {
			// The date picker, opened with request code 1, answers with result code 1 and
			// yyyy-MM-dd strings under "startdate" and "enddate"; only the result code is checked
			// here.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Reset so that a later tap on any range tab is not skipped as already selected.
				selectedRange = -1;
				String sDate = bundle.getString("startdate");
				String eDate = bundle.getString("enddate");
				// Converted to yyyyMMdd before requestRecords and updateDateAndTabs read them.
				startDate = formatDate(sDate);
				endDate = formatDate(eDate);
				requestRecords(true);
				updateDateAndTabs();
			}
		}
	}

	/**
	 * Handles the stopped-plans link, the add-plan button and the date icon; the stopped-plans
	 * link opens a new instance of this screen with type 1 instead of switching mode in place.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Bundle bundle = new Bundle();
		if (id == R.id.tv_stopped_investment) {
			bundle.putInt("type", 1);
			startScreen(FundAutoInvestmentActivity.class, bundle);
		} else if (id == R.id.btn_investment) {
			bundle.putBoolean("flag", true);
			bundle.putBoolean("type", true);
			startScreen(FundProductInfoActivity.class, bundle);
		} else if (id == R.id.img_date) {
			// Request code 1; the picked range comes back through onActivityResult with result
			// code 1.
			Intent intent = new Intent();
			intent.setClass(this, HistoryDateSelecteActivity.class);
			intent.putExtra("parm_sDate", DataUtils.formatDateShort(startDate));
			intent.putExtra("parm_eDate", DataUtils.formatDateShort(endDate));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Consumes pendingRefresh once when it is enabled: it reloads with the active-plan query,
		// then clears the flag so a later resume does not reload again.
		if (pendingRefresh != null && pendingRefresh.getEnabled()) {
			fundList.clear();
			adapter.notifyDataSetChanged();
			requestRecords(false);
			pendingRefresh = null;
		}
	}

	/** 将yyyy-MM-dd格式的日期转换为yyyyMMdd */
	private String formatDate(String date) {
		// Builds the number arithmetically, so unpadded parts still give eight digits with a
		// four-digit year: month 3 and day 5 become 0305 at the end. Input with fewer than two '-'
		// separators throws ArrayIndexOutOfBoundsException.
		String[] split = date.split("-");
		return String.valueOf(Functions.toInt(split[0]) * 10000 + Functions.toInt(split[1]) * 100 + Functions.toInt(split[2]));
	}

	private void requestRecords(boolean isStop) {
		// Field 1010 is 2 for stopped plans over startDate to endDate, or 1 for active plans over
		// a fixed wide span that ignores the chosen dates. The new request replaces tradeRequest
		// before it is sent, which is how handleResponse recognises the reply.
		TradePacket packet = TradeUtils.createPacket("12086");
		if (isStop) {
			packet.put("1010", "2");
			packet.put("1022", startDate);
			packet.put("1023", endDate);
		} else {
			packet.put("1010", "1");
			packet.put("1022", "19800101");
			packet.put("1023", "20991230");
		}
		CryptoPacket[] cp = { new CryptoPacket(packet.getData()) };
		tradeRequest = new TradeRequest(cp);
		tradeRequest.setTag(isStop);// true代表已终止的定投
		registRequestListener(tradeRequest);
		sendRequest(tradeRequest, true);
	}

	/**
	 * Cached in each row view's tag so recycled rows skip the findViewById calls.
	 */
	class FundAutoItemHolder {
		TextView fundName;
		TextView fundCode;
		TextView investmentValue;
		TextView alreadyInvestValue;
		TextView haveEnd;
	}

	/**
	 * Item ids are just list positions; all data comes from fundList at call time.
	 */
	class FundAutoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fundList.size();
		}

		@Override
		public Object getItem(int position) {
			return fundList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FundAutoItemHolder viewHolder;
			if (convertView == null) {
				viewHolder = new FundAutoItemHolder();
				convertView = inflater.inflate(R.layout.fund_auto_item, null);
				viewHolder.fundName = (TextView) convertView.findViewById(R.id.tv_fundName);
				viewHolder.fundCode = (TextView) convertView.findViewById(R.id.tv_fundCode);
				viewHolder.investmentValue = (TextView) convertView.findViewById(R.id.tv_investment_value);
				viewHolder.alreadyInvestValue = (TextView) convertView.findViewById(R.id.tv_already_invest_value);
				viewHolder.haveEnd = (TextView) convertView.findViewById(R.id.tv_have_end);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FundAutoItemHolder) convertView.getTag();
			}
			// 已终止的定投(只有是已终止的定投才会显示"已终止"标签)
			if (investType == 1) {
				// The label is only ever set visible, never hidden, and every row on a screen gets
				// the same treatment because investType is set only in initByType.
				viewHolder.haveEnd.setVisibility(View.VISIBLE);
			}
			FundAutoModel model = fundList.get(position);
			viewHolder.fundName.setText(model.getFundName());// 基金名称
			viewHolder.fundCode.setText(model.getFundCode());// 基金代码
			viewHolder.investmentValue.setText(model.getInvestmentValue());// 定投设置值
			viewHolder.alreadyInvestValue.setText(model.getAlreadyInvestValue());// 定投累计值
			return convertView;
		}
	}

	/** 近一周、近一月、近三月点击事件 */
	class DateRangeClickListener implements View.OnClickListener {
		/**
		 * A tap on the tab that is already selected (selectedRange 0, 1 or 2) does nothing.
		 * Otherwise the range starts at today plus the tab's offset, or -6, -30 or -90 days when
		 * the offset is 0, and ends today. The handler then restyles all three tabs and queries
		 * stopped plans again; with -6 the week range covers seven days including today.
		 */
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.week) {
				// 当前已是近一周
				if (selectedRange == 0) {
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
				selectedRange = 0;
				requestRecords(true);
			} else if (id == R.id.one_month) {
				// 当前已是近一月
				if (selectedRange == 1) {
					return;
				}
				if (oneMonthOffset != 0) {
					startDate = TradeUtils.getDate(oneMonthOffset);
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
				selectedRange = 1;
				requestRecords(true);
			} else if (id == R.id.three_month) {
				// 当前已是近三月
				if (selectedRange == 2) {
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
				selectedRange = 2;
				requestRecords(true);
			}
		}
	}

}
