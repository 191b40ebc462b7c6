/*
 * Shows one fund auto-investment plan passed in through the intent, lists its investment records
 * and lets the user change or stop the plan. init wires the views, fills the plan fields from the
 * extras, then sends a first record query. Its response triggers a second query, and both append
 * into the shared records list. Only after the second response is the list sorted and shown, or
 * replaced by the empty-state view. Changing the plan opens FundAutoAddActivity and writes its
 * result back into fundModel and the views. Stopping asks for confirmation first and closes the
 * screen once the server returns a message.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FundAutoDetailActivity extends DelegateBaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener, View.OnClickListener {
	/** 头部 */
	private DzhHeader mHeader;
	
	/** 基金名称 */
	private TextView tv_fundName;
	
	/** 基金代码 */
	private TextView tv_fundCode;
	
	/** 已到期标识 */
	private TextView tv_have_end;
	
	/** 投资方式 */
	private TextView tv_investment_value;
	
	/** 已定投 */
	private TextView tv_already_invest_value;
	
	/** 投资额 */
	private TextView tv_invest_val;
	
	/** 扣款周期 */
	private TextView tv_cycle_val;
	
	/** 终止条件 */
	private TextView tv_end_val;
	
	/** 定投记录 */
	private ListView listView;
	
	private LinearLayout norecord;
	
	private View bottom_divider;
	
	private LinearLayout ll_bottom;
	
	/** 变更 */
	private TextView tv_change;
	
	/** 停止 */
	private TextView tv_stop;
	
	/** 1：到期计划 */
	private int type;
	
	/**
	 * Plan read from the "data" extra; the header fields, both record queries, the stop request
	 * and the change screen all read it, and onActivityResult updates it in place.
	 */
	private FundAutoModel fundModel;
	
	private LayoutInflater inflater;
	
	private RecordAdapter adapter;
	
	/**
	 * The three request fields are kept so handleResponse can tell replies apart by object
	 * identity.
	 */
	private TradeRequest stopRequest;
	
	private TradeRequest recordListRequest;
	
	private TradeRequest recordListRequestAlt;
	
	/**
	 * Shared by the adapter, the item click listener and both record responses; entries from both
	 * queries are appended here and never cleared.
	 */
	private ArrayList<FundAutoRecordModel> records = new ArrayList<FundAutoRecordModel>();
	
    /**
     * Orders records by time string, latest first; only getTime is compared, not the date. A null
     * or empty-time left item returns -1 before the right item is checked. With lhs "093000" and
     * rhs "150000", "150000".compareTo("093000") is positive, so rhs sorts ahead.
     */
    public Comparator<FundAutoRecordModel> recordComparator = new Comparator<FundAutoRecordModel>() {
		
		@Override
		public int compare(FundAutoRecordModel lhs, FundAutoRecordModel rhs) {
			if (lhs == null || TextUtils.isEmpty(lhs.getTime())) {
				return -1;
			} else {
				if (rhs == null || TextUtils.isEmpty(rhs.getTime())) {
					return 1;
				} else {
					return rhs.getTime().compareTo(lhs.getTime());
				}
			}
		}
	};
    
	/**
	 * The order matters: loadExtras writes into views that findViews looked up, and requestRecords
	 * needs the fundModel that loadExtras set.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.fund_auto_detail);
		findViews();
		setListeners();
		loadExtras();
		setupViews();
		requestRecords(fundModel.getFundCode());
	}
	
	private void findViews() {
		mHeader = (DzhHeader) findViewById(R.id.dzh_header);
		tv_fundName = (TextView) findViewById(R.id.tv_fundName);
		tv_fundCode = (TextView) findViewById(R.id.tv_fundCode);
		tv_have_end = (TextView) findViewById(R.id.tv_have_end);
		TextView tv_investment = (TextView) findViewById(R.id.tv_investment);
		tv_investment_value = (TextView) findViewById(R.id.tv_investment_value);
		TextView tv_already_invest = (TextView) findViewById(R.id.tv_already_invest);
		tv_already_invest_value = (TextView) findViewById(R.id.tv_already_invest_value);
		TextView tv_invest = (TextView) findViewById(R.id.tv_invest);
		tv_invest_val = (TextView) findViewById(R.id.tv_invest_val);
		TextView tv_cycle = (TextView) findViewById(R.id.tv_cycle);
		tv_cycle_val = (TextView) findViewById(R.id.tv_cycle_val);
		TextView tv_end = (TextView) findViewById(R.id.tv_end);
		tv_end_val = (TextView) findViewById(R.id.tv_end_val);
		listView = (ListView) findViewById(R.id.listView);
		norecord = (LinearLayout) findViewById(R.id.norecord);
		bottom_divider = findViewById(R.id.bottom_divider);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_stop = (TextView) findViewById(R.id.tv_stop);
	}
	
	/**
	 * The inflater and adapter are created here, before any response arrives, because getView uses
	 * the inflater.
	 */
	private void setupViews() {
		mHeader.setup(this, this);
	    inflater = LayoutInflater.from(this);
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
	}
	
	private void setListeners() {
		tv_change.setOnClickListener(this);
		tv_stop.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                // Only records the adapter marks with a visible arrow ("已成" or "废单") open a detail
                // screen; other statuses ignore the tap.
                FundAutoRecordModel model = records.get(position);
                if ("已成".equals(model.getStatus()) || "废单".equals(model.getStatus())) {
                	Bundle bundle = new Bundle();
    				// The detail screen gets the plan as "content" and the tapped record as
    				// "data".
    				bundle.putParcelable("content", fundModel);
    				bundle.putParcelable("data", model);
    				startScreen(RecordDetailActivity.class, bundle);
                }
			}
		});
	}
	
	@Override
	protected void changeLookFace(com.android.dazhihui.ui.screen.LookFace lookFace) {
		super.changeLookFace(lookFace);
		mHeader.refreshLookFace();
	};

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "定投详情";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		mHeader = header;
	}

	/**
	 * Back is the only tag handled; the method returns false in every case.
	 */
	@Override
	public boolean OnChildClick(View view) {
		int id = (Integer) view.getTag();
		switch (id) {
		case DzhHeader.TAG_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * With no extras nothing is filled in and fundModel stays null, so the requestRecords call in
	 * init depends on the "data" extra being present.
	 */
	private void loadExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fundModel = extras.getParcelable("data");
			type = extras.getInt("type");
			// For plans of type 1, the expired marker is shown and the bottom change and stop bar
			// and its divider are hidden, so neither action can be taken.
			if (type == 1) { //到期计划
				tv_have_end.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.GONE);
				bottom_divider.setVisibility(View.GONE);
			}
			tv_fundName.setText(fundModel.getFundName());
			tv_fundCode.setText(fundModel.getFundCode());
			tv_investment_value.setText(fundModel.getInvestMode());
			tv_already_invest_value.setText(fundModel.getInvestedCount());
			tv_invest_val.setText(fundModel.getInvestAmount());
			tv_cycle_val.setText(formatCycle(fundModel.getCycle(), fundModel.getCycleDay()));
			tv_end_val.setText(formatCondition(fundModel.getEndCondition()));
		}
	}
	
	/**
	 * Maps the cycle code and day to display text. Given "周" with "3" it returns "每周-周三"; weekly
	 * values other than 1 to 5 fall through to "". Given "月" with "15" it returns "每月-15日"; any
	 * other cycle returns "".
	 */
	private String formatCycle(String cycle, String date) {
		if ("周".equals(cycle)) {
			int time = Functions.toInt(date);
			if (time == 1) {
				return "每周-周一";
			} else if (time == 2) {
				return "每周-周二";
			} else if (time == 3) {
				return "每周-周三";
			} else if (time == 4) {
				return "每周-周四";
			} else if (time == 5) {
				return "每周-周五";
			}
		} else if ("月".equals(cycle)) {
			return "每月-" + date + "日";
		}
		return "";
	}
	
	/** yyyyMMdd 格式化为 yyyy-MM-dd */
	private String formatDate(String date) {
		// Strings shorter than 8 characters come back unchanged. Characters past the eighth are
		// dropped, so "12345678" becomes "1234-56-78".
		if (date.length() < 8)
			return date;
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}
	
	/**
	 * First record query, sent from init. Field 1022 takes the plan's start date and 1023 takes
	 * TradeUtils.getDate(0). Its reply does not update the list; it starts requestRecordsHistory.
	 */
	private void requestRecords(String proCode) {
		TradePacket packet = TradeUtils.createPacket("12706");
		packet.setField("1022", fundModel.getStartDate());
		packet.setField("1023", TradeUtils.getDate(0));
		packet.setField("1026", "4");
		packet.setField("6002", proCode);
		packet.setField("1206", "");
		packet.setField("1277", "");
		packet.setField("2315", "2");
		CryptoPacket[] request = { new CryptoPacket(packet.build()) };
		recordListRequest = new TradeRequest(request);
		registRequestListener(recordListRequest);
		sendRequest(recordListRequest, true);
	}
	
	/**
	 * Second record query, sent only from the recordListRequest response. It sets both 1022 and
	 * 1023 to TradeUtils.getDate(0). Its reply is the one that refreshes the list.
	 */
	private void requestRecordsHistory(String proCode) {
		TradePacket packet = TradeUtils.createPacket("12702");
		packet.setField("1022", TradeUtils.getDate(0));
		packet.setField("1023", TradeUtils.getDate(0));
		packet.setField("1026", "4");
		packet.setField("6002", proCode);
		packet.setField("1206", "");
		packet.setField("1277", "");
		packet.setField("2315", "2");
		CryptoPacket[] request = { new CryptoPacket(packet.build()) };
		recordListRequestAlt = new TradeRequest(request);
		registRequestListener(recordListRequestAlt);
		sendRequest(recordListRequestAlt, true);
	}
	
	/**
	 * Builds the end-condition text from a resource format string and the one fundModel field that
	 * matches the condition. Unknown conditions give "".
	 */
	private String formatCondition(String condition) {
		if ("设定结束日期".equals(condition)) {
			return String.format(getResources().getString(R.string.condition_time), fundModel.getEndDate());
		} else if ("累计金额上限".equals(condition)) {
			return String.format(getResources().getString(R.string.condition_money), fundModel.getMoneyLimit());
		} else if ("累计成功次数".equals(condition)) {
			return String.format(getResources().getString(R.string.condition_issue), fundModel.getSuccessLimit());
		}
		return "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes back from the change screen opened in onClick. Any other code leaves
		// the screen unchanged.
		if (resultCode == 1) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				FundAutoModel result = extras.getParcelable("data");
				fundModel.setInvestAmount(result.getInvestAmount());
				tv_invest_val.setText(result.getInvestAmount());
				fundModel.setCycle(result.getCycle());
				// The cycle view here shows the same formatCycle text that loadExtras displays.
				tv_cycle_val.setText(formatCycle(result.getCycle(), result.getCycleDay()));
				fundModel.setCycleDay(result.getCycleDay());
				String condition = result.getEndCondition();
				fundModel.setEndCondition(condition);
				// Only the limit field that belongs to the new condition is copied. The others
				// keep their old values on fundModel but are not shown, because formatCondition
				// reads only the matching one.
				if ("设定结束日期".equals(condition)) {
					fundModel.setEndDate(result.getEndDate());
				} else if ("累计金额上限".equals(condition)) {
					fundModel.setMoneyLimit(result.getMoneyLimit());
				} else if ("累计成功次数".equals(condition)) {
					fundModel.setSuccessLimit(result.getSuccessLimit());
				}
				tv_end_val.setText(formatCondition(condition));
			}
		}
	}
	
	@Override
	public void handleResponse(NetRequest request, NetResponse netResponse) {
		super.handleResponse(request, netResponse);
		TradeResponse2 response = (TradeResponse2)netResponse;
		CryptoPacket tradePacket = response.getTradePack();
		// Nothing is handled unless checkConnected accepts the packet.
		if (CryptoPacket.checkConnected(tradePacket, this)) {
			String message = "";
			TradePacket pack = TradePacket.parse(tradePacket.getPayload());
			if (request == stopRequest) { //终止
				if (pack.isSuccess()) {
					// A successful stop with an empty 1208 text returns without any dialog. The
					// screen stays open.
					message = Functions.safeString(pack.getString(0, "1208"));
					if (TextUtils.isEmpty(message)) {
						return;
					}
					showMessageDialog(message, new ConfirmDialog.ConfirmListener() {
						
						@Override
						public void onListener() {
							// The RESULT_CANCELED result is set only after the user confirms the
							// message dialog, and the screen closes right after.
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				} else {
					promptTrade(pack.getMessage());
				}
			} else if (request == recordListRequest) { //定投记录
				// The second query goes out before this reply is checked. It is sent even when
				// this reply fails or has no rows, so the list is always finalized by the second
				// response.
				requestRecordsHistory(fundModel.getFundCode());
				if (pack.isSuccess()) { //查询成功
					int len = pack.getRowCount();
					// No rows here returns early. The list is left untouched until the second
					// response arrives.
					if (len <= 0) {
						return;
					}
					for (int i = 0; i < len; i++) {
						FundAutoRecordModel model = new FundAutoRecordModel();
						model.setDate(Functions.safeString(pack.getString(i, "1038")));
						model.setTime(Functions.safeString(pack.getString(i, "1039")));
						// "元" is appended to every amount, even when field 1044 is empty.
						model.setAmount(Functions.safeString(pack.getString(i, "1044")) + "元");
						model.setStatus(Functions.safeString(pack.getString(i, "1043")));
						model.setEntrustNo(Functions.safeString(pack.getString(i, "1042")));
						model.setSerialNo(Functions.safeString(pack.getString(i, "1273")));
						records.add(model);
					}
				} else {
					promptTrade(pack.getMessage());
				}
			} else if (request == recordListRequestAlt) { //定投记录
				if (pack.isSuccess()) { //查询成功
					int len = pack.getRowCount();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							FundAutoRecordModel model = new FundAutoRecordModel();
							model.setDate(Functions.safeString(pack.getString(i, "1038")));
							model.setTime(Functions.safeString(pack.getString(i, "1039")));
							model.setAmount(Functions.safeString(pack.getString(i, "1044")) + "元");
							model.setStatus(Functions.safeString(pack.getString(i, "1043")));
							model.setEntrustNo(Functions.safeString(pack.getString(i, "1042")));
							model.setSerialNo(Functions.safeString(pack.getString(i, "1273")));
							records.add(model);
						}
					}
				} else {
					promptTrade(pack.getMessage());
				}
				// Sorting and showing the list happen only here, after rows from both queries have
				// been appended.
				if (records.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					norecord.setVisibility(View.GONE);
					Collections.sort(records, recordComparator);
					adapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.GONE);
					norecord.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Sends the stop request using the plan's company code, fund code, entrust date and entrust
	 * number. It is called only from the confirm button of showStopDialog.
	 */
	private void sendStopRequest() {
		TradePacket packet = TradeUtils.createPacket("12084");
		packet.setField("1115", fundModel.getCompanyCode());
		packet.setField("1090", fundModel.getFundCode());
		packet.setField("1038", fundModel.getEntrustDate());
		packet.setField("1042", fundModel.getEntrustNo());
		CryptoPacket[] request = { new CryptoPacket(packet.build()) };
		stopRequest = new TradeRequest(request);
		registRequestListener(stopRequest);
		sendRequest(stopRequest, true);;
	}
	
	private void showStopDialog() {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("确认终止计划");
		dialog.setContentText("基金定投贵在坚持，您是否确定终止投资？");
		// The cancel button has no listener, so choosing it only dismisses the dialog.
		dialog.setCancelButton("继续投资", null);
        dialog.setConfirmButton("确认终止", new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onListener() {
				sendStopRequest();
			}
		});
        dialog.showIn(this);
	}
	
	/**
	 * Holds the row views found once per inflated row; getView stores it as the row's tag for
	 * reuse.
	 */
	class ViewHolder {
		TextView dateView;
		TextView moneyView;
		TextView stateView;
		ImageView arrowView;
	}
	
	class RecordAdapter extends BaseAdapter {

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
			// Item ids are just positions, so they change if records is re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fund_auto_detail_item, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
				holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FundAutoRecordModel model = records.get(position);
			holder.dateView.setText(formatDate(model.getDate()));
			holder.moneyView.setText(model.getAmount());
			// Status codes map to display text: "已成" is success and "废单" is failure, both with an
			// arrow; "已撤" is cancelled; any other value shows as pending. The arrow matches the
			// statuses the item click listener opens.
			if ("已成".equals(model.getStatus())) {
				holder.stateView.setText("定投成功");
				holder.stateView.setTextColor(getResources().getColor(R.color.fund_auto_add_success_color));
				holder.arrowView.setVisibility(View.VISIBLE);
			} else if ("废单".equals(model.getStatus())) {
				holder.stateView.setText("定投失败");
				holder.stateView.setTextColor(getResources().getColor(R.color.fund_auto_add_fail_color));
				holder.arrowView.setVisibility(View.VISIBLE);
			} else if ("已撤".equals(model.getStatus())) {
				holder.stateView.setText("已撤单");
				holder.stateView.setTextColor(getResources().getColor(R.color.textcolor_gray));
				holder.arrowView.setVisibility(View.INVISIBLE);
			} else {
				holder.stateView.setText("确认中");
				holder.stateView.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
				holder.arrowView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the add screen in change mode (type 1) with the current plan, using request code
		// 1; the edited plan returns through onActivityResult.
		case R.id.tv_change: //变更
			Intent intent = new Intent();
			intent.setClass(this, FundAutoAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", fundModel);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_stop: //停止
			showStopDialog();
			break;
		default:
			break;
		}
	}

}
