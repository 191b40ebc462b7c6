/*
 * Shows the logged-in user's new-stock subscription records as a list, with a reminder of how much
 * money to set aside for winning allotments. requestData builds a trade packet, registers it and
 * sends it, and handleResponse turns the reply rows into NewStockData objects. It then sums the
 * pay due on rows with a winning count, sets the tip and the transfer button, sorts the rows and
 * hands them to NewStockAdapter. The adapter picks each row's stage text from the row's status
 * flag. A request goes out each time the fragment becomes visible, and also at creation when the
 * "gotoFlag" argument is true; the three buttons open follow-up screens.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.NewStockData;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewStockQueryFragment extends DelegateFragment implements View.OnClickListener  {

	private ListView stockListView;
	private NewStockAdapter adapter;
	/**
	 * Kept so handleResponse can match a reply to the latest request by identity; each requestData
	 * call replaces it, so a reply to an earlier request is skipped.
	 */
	private TradeRequest stockRequest = null;

	private View rootView;
	private boolean gotoFlag;
	
	private TextView tipView;		//提示语
	private Button zqButton;
	private Button phButton;
	private Button transferButton;
	/**
	 * Read from the "filter" argument and passed on unchanged to both query screens opened from
	 * onClick.
	 */
	private boolean filterFlag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_zqquery, null);
		findViews();
		setListeners();

		// Runs after findViews because it attaches the adapter to stockListView; the adapter
		// created here is the one handleResponse fills.
		initFromArguments();
		return rootView;
	}

	private void initFromArguments() {
		adapter = new NewStockAdapter();
		stockListView.setAdapter(adapter);

		Bundle args = getArguments();
		if (args != null) {
			gotoFlag = args.getBoolean("gotoFlag", false);
			filterFlag = args.getBoolean("filter", false);
			// Without the flag, the first request waits until the fragment is reported visible.
			if (gotoFlag) {
				requestData();
			}
		}
	}

	private void findViews() {
		stockListView = (ListView) rootView.findViewById(R.id.zqList);
		tipView = (TextView) rootView.findViewById(R.id.zqTip);
		transferButton = (Button) rootView.findViewById(R.id.btn_yz);
		phButton = (Button) rootView.findViewById(R.id.btn_ph);
		zqButton = (Button) rootView.findViewById(R.id.btn_zq);
	}

	private void setListeners() {
		transferButton.setOnClickListener(this);
		phButton.setOnClickListener(this);
		zqButton.setOnClickListener(this);

	}

	/**
	 * Each time the fragment becomes visible a fresh request is sent, so the list and tip are
	 * reloaded on every visit.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			requestData();
		}
	}

	public void requestData() {
		// When not logged in nothing is sent and the list keeps whatever it showed before.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket requestPacket = null;
		// Trade type 1 uses one request code; every other type uses the other.
		if (TradeUtils.tradeType == 1) {
			requestPacket = TradeUtils.createPacket("18418");
		} else {
			requestPacket = TradeUtils.createPacket("18416");
		}
		// Field 1552 is set only for trade types 0 and 1; any other type sends the packet without
		// it.
		if(TradeUtils.tradeType==0){
        	requestPacket.setField("1552","0");
        }else if(TradeUtils.tradeType==1){
            requestPacket.setField("1552","1");
        }
		CryptoPacket[] cryptoPacket = new CryptoPacket[1];
		cryptoPacket[0] = new CryptoPacket(requestPacket.getBytes());
		stockRequest = new TradeRequest(cryptoPacket);
		// Registered before sending so the reply is delivered to handleResponse.
		registRequestListener(stockRequest);
		sendRequest(stockRequest, false);
	}

	/**
	 * Turns an 8-character date string into "MM-dd" by taking characters 4–5 and 6–7, e.g.
	 * "12345678" becomes "56-78"; any other length is returned unchanged.
	 */
	private String formatDate(String date) {
		if (date != null && date.length() == 8) {
			date = date.substring(4, 6) + "-" + date.substring(6, 8);
		}

		return date;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}
		// The reply is assumed to be a TradeResponse2, whose payload is decrypted into a
		// TradePacket before the request check.
		TradeResponse2 response2 = ((TradeResponse2) response);
		CryptoPacket cryptoPacket = response2.getTradePack();
		TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());

		if (request == stockRequest) {
			if (packet.isSuccess()) {
				int length = packet.getRowCount();
				List<NewStockData> newStockDatas = new ArrayList<NewStockData>();
				float total = 0;		//需要预留资金
				for (int i = 0; i < length; i++) {
					NewStockData newStockData = new NewStockData();
					newStockData.setStockCode(Functions.nullToEmpty(packet.getString(i, "1036")));		//证券代码
					newStockData.setStockName(Functions.nullToEmpty(packet.getString(i, "1037")));		//证券名称
					newStockData.setBuyTime(Functions.nullToEmpty(packet.getString(i, "1285")));			//申购日期
					newStockData.setBuyPrice(Functions.nullToEmpty(packet.getString(i, "1116")));			//申购价格
					// The quantity goes through parseIntSafe and back to text, so a value like
					// "0100" is stored as "100".
					newStockData.setBuyNum("" + DataUtils.parseIntSafe(Functions.nullToEmpty(packet.getString(i, "1047"))));				//申购数量
					newStockData.setPhTime(Functions.nullToEmpty(packet.getString(i, "1056")));
					newStockData.setPhBegin(Functions.nullToEmpty(packet.getString(i, "1057")));
					newStockData.setPhNum(Functions.nullToEmpty(packet.getString(i, "1058")));
					newStockData.setZqDate(Functions.nullToEmpty(packet.getString(i, "1279")));								//中签日期
					newStockData.setZqNum("" + DataUtils.parseIntSafe(Functions.nullToEmpty(packet.getString(i, "1060"))));							//中签数量

					newStockData.setNeedPay(Functions.nullToEmpty(packet.getString(i, "6134")));

					newStockData.setCanUseMoney(Functions.nullToEmpty(packet.getString(i, "1078")));

					newStockData.setNewStockTip(Functions.nullToEmpty(packet.getString(i, "6196")));			//新股状态标识，0-未配售或未中签，1-已配售但未中签，2-已中签
					newStockData.setIsTradeDay(Functions.nullToEmpty(packet.getString(i, "6197")));

					newStockDatas.add(newStockData);

					// Uses the raw field values, not the stored strings; only rows with a winning
					// count above zero add their pay due. Example: counts 500 and 0 with pay 1000
					// and 2000 give a total of 1000.
					if(Functions.parseFloat(packet.getString(i,"1060")) > 0){
						total += Functions.parseFloat(packet.getString(i,"6134"));
					}
				}
				// The float total is appended directly, so 1000 shows as "1000.0"; the transfer
				// button appears only when something is due.
				if (total != 0) {
					tipView.setText("今天有新股中签了！请在16:00前准备可用资金" + total + "元。");
					transferButton.setVisibility(View.VISIBLE);
				} else {
					tipView.setText("今日无中签新股，不需要预留可用资金");
					transferButton.setVisibility(View.GONE);
				}
				// Sorted with buyTimeComparator before display, then the adapter's list is
				// replaced by this one.
				Collections.sort(newStockDatas,buyTimeComparator);
				adapter.setData(newStockDatas);
			} else {
				showMessage(packet.getMessage());
			}
		}
	}

	/**
	 * Compares the second item's buy time against the first's, so the order is the reverse of
	 * Functions.compare. A null item or null buy time on the first argument sorts it before the
	 * other.
	 */
	public static final Comparator<NewStockData> buyTimeComparator = new Comparator<NewStockData>() {
		@Override
		public int compare(NewStockData stock1, NewStockData stock2) {
			if (stock1 == null || stock1.getBuyTime() == null) {
				return -1;
			}
			if (stock2 == null || stock2.getBuyTime() == null) {
				return 1;
			}
			String str1 = stock1.getBuyTime();
			return Functions.compare(stock2.getBuyTime(), str1);
		}
	};

	/**
	 * Draws one row per NewStockData and reuses row views through a ViewHolder stored as the view
	 * tag.
	 */
	class NewStockAdapter extends BaseAdapter {

		private List<NewStockData> items = new ArrayList<NewStockData>();

		/**
		 * Keeps the passed list itself rather than a copy, then redraws the list.
		 */
		public void setData(List<NewStockData> ss) {
			this.items = ss;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view; later calls read the
				// cached holder from the tag.
				convertView = getLayoutInflater(null).inflate(R.layout.xgzq_item, null);
				viewHolder = new ViewHolder();
				viewHolder.stockNameView = (TextView) convertView.findViewById(R.id.stockName);
				viewHolder.stockCodeView = (TextView) convertView.findViewById(R.id.stockCode);
				viewHolder.stockPriceView = (TextView) convertView.findViewById(R.id.stockPrice);
				viewHolder.subscribeTipView = (TextView) convertView.findViewById(R.id.tv_xgsg);
				viewHolder.allotTipView = (TextView) convertView.findViewById(R.id.tv_xgph);
				TextView allotContentView = (TextView) convertView.findViewById(R.id.tv_xgph_content);
				viewHolder.lotteryTipView = (TextView) convertView.findViewById(R.id.tv_xgzq);
				viewHolder.lotteryContentView = (TextView) convertView.findViewById(R.id.tv_xgzq_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A position past the end returns the row without filling it.
			if (items == null || items.size() <= position) {
				return convertView;
			}
			NewStockData newStockData = items.get(position);

			// Every candidate text for the three stages is built first; the status flag below
			// decides which ones are shown.
			StringBuilder sbSubscribe = new StringBuilder();		//申购
			sbSubscribe.append("申购 ");
			sbSubscribe.append("(").append(formatDate(newStockData.getBuyTime())).append(") : ");
			sbSubscribe.append("已成功申购").append(newStockData.getBuyNum()).append("股");
			String subscribeTip = sbSubscribe.toString();
			viewHolder.subscribeTipView.setText(subscribeTip);
			viewHolder.subscribeTipView.setTextColor(0xFF4691EE);

			StringBuilder sbAllot = new StringBuilder();				//配号
			sbAllot.append("预计在").append(" (").append(formatDate(newStockData.getPhTime())).append(") ").append("公布配号");
			String allotTipGH = sbAllot.toString();

			sbAllot = new StringBuilder();
			sbAllot.append("配号").append(" (").append(formatDate(newStockData.getPhTime())).append(") ").append(": ");
			sbAllot.append("起始配号").append(" : ");
			sbAllot.append(newStockData.getPhBegin()).append("，");
			sbAllot.append("配号数量").append(" : ").append(newStockData.getPhNum());
			String allotTip = sbAllot.toString();

			StringBuilder sbLottery = new StringBuilder();				//中签
			sbLottery.append("预计在").append(" (").append(formatDate(newStockData.getZqDate())).append(") ").append("可查到券商处返回中签结果");
			String lotteryTipGH = sbLottery.toString();

			sbLottery = new StringBuilder();
			sbLottery.append("中签").append(" (").append(formatDate(newStockData.getZqDate())).append(") ").append(": ");
			String lotteryTip = sbLottery.toString();

			String lotteryXX = "恭喜您中签啦！\n" + formatDate(newStockData.getZqDate()) + "日16:00前尽快确认好该股的" + "应缴款: " + newStockData.getNeedPay() + "元。" + "如已扣款，请忽略。";

			sbLottery = new StringBuilder();
			sbLottery.append("中签").append(" (").append(formatDate(newStockData.getZqDate())).append(") ").append(": ");
			sbLottery.append("未查询到中签记录！");
			String lotteryNull = sbLottery.toString();

			viewHolder.stockNameView.setText(newStockData.getStockName());
			viewHolder.stockCodeView.setText(newStockData.getStockCode());
			viewHolder.stockPriceView.setText(newStockData.getBuyPrice());

			// Cleared because rows are recycled; otherwise a row would keep stage text from the
			// item it showed before.
			viewHolder.allotTipView.setText("");
			viewHolder.lotteryTipView.setText("");
			viewHolder.lotteryContentView.setVisibility(View.GONE);
			// With no status flag, only name, code and price are set. The stage views are left
			// cleared.
			if (TextUtils.isEmpty(newStockData.getNewStockTip())) {
				return convertView;
			}
			// Integer.valueOf throws if the flag is not numeric. A value other than 0, 1 or 2
			// leaves the stage views cleared.
			int zqType = Integer.valueOf(newStockData.getNewStockTip());		//新股状态标识，0-未配售或未中签，1-已配售但未中签，2-已中签

			// Flag 0 shows only the expected dates for the allotment and the lottery result, in
			// grey.
			if(zqType == 0){		//未配售未中签
				viewHolder.allotTipView.setText(allotTipGH);
				viewHolder.allotTipView.setTextColor(0xFF333333);
				viewHolder.lotteryTipView.setText(lotteryTipGH);
				viewHolder.lotteryTipView.setTextColor(0xFF333333);
				viewHolder.lotteryContentView.setVisibility(View.GONE);
			}else if(zqType == 1){		//已配售未中签
				viewHolder.allotTipView.setText(allotTip);
				viewHolder.allotTipView.setTextColor(0xFF4691EE);
				viewHolder.lotteryTipView.setText(lotteryTipGH);
				viewHolder.lotteryTipView.setTextColor(0xFF333333);
				viewHolder.lotteryContentView.setVisibility(View.GONE);
			}else if(zqType == 2){		//已中签
				viewHolder.allotTipView.setText(allotTip);
				viewHolder.allotTipView.setTextColor(0xFF4691EE);
				// Even with flag 2, an empty or non-positive winning count shows the "no record
				// found" line and keeps the congratulation text hidden.
				if(TextUtils.isEmpty(newStockData.getZqNum()) || Functions.parseFloat(newStockData.getZqNum())<=0){
					viewHolder.lotteryTipView.setText(lotteryNull);
					viewHolder.lotteryTipView.setTextColor(0xFF4691EE);
					viewHolder.lotteryContentView.setVisibility(View.GONE);
				}else{
					// A positive winning count shows the lottery line and the congratulation text
					// in red, including the pay due and its date.
					viewHolder.lotteryTipView.setText(lotteryTip);
					viewHolder.lotteryTipView.setTextColor(getResources().getColor(R.color.red));
					viewHolder.lotteryContentView.setText(lotteryXX);
					viewHolder.lotteryContentView.setTextColor(getResources().getColor(R.color.red));
					viewHolder.lotteryContentView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's text views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		public TextView stockNameView;			//股票名称
		public TextView stockCodeView;			//股票代码
		public TextView stockPriceView;			//股票价格
		public TextView subscribeTipView;		//申购任务
		public TextView allotTipView;			//配号任务
		public TextView lotteryTipView;			//中签任务
		public TextView lotteryContentView;		//中签内容
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The transfer button opens the bank transfer menu and records action 1353.
		if (id == R.id.btn_yz) {
			startScreen(TransferMenuNew.class);
			Functions.recordAction("", 1353);
		} else if (id == R.id.btn_ph) {
			Bundle bld = new Bundle();
			bld.putString("name_Mark", getString(R.string.TradeQueryMenu_PH));
			bld.putInt("mark_type", 4353);
			bld.putBoolean("filter", filterFlag);
			startScreen(NewStockFragmentActivity2.class, bld);
		} else if (id == R.id.btn_zq) {
			Bundle bld = new Bundle();
			bld.putString("name_Mark", getString(R.string.TradeQueryMenu_ZQ));
			bld.putBoolean("filter", filterFlag);
			bld.putInt("mark_type", 4354);
			startScreen(NewStockFragmentActivity2.class, bld);
		}
	}

}
