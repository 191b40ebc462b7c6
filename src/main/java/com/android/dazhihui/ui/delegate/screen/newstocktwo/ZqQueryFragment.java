/*
 * Shows today's new-stock allotment results and the cash needed to pay for them. Each time the
 * fragment becomes visible and the user is logged in, it sends one query. The reply's rows become
 * ZqStockItem objects handed to the adapter. The payable amounts of rows with a positive allotted
 * count are summed to pick the tip text and decide whether the transfer button shows. The three
 * buttons open the transfer screen and two other query screens.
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

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.delegate.bean.ZqStockItem;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ZqQueryFragment extends DelegateFragment implements View.OnClickListener{
	
	private ListView zqListView;
	private ZqQueryAdapter adapter;
	private TextView tipView;
	private Button yzButton,phButton,zqButton;
	private View rootView;
	
	/**
	 * Kept so handleResponse can match the reply by identity; each query replaces it.
	 */
	private TradeRequest	queryRequest = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_zqquery,null);
		
		initViews();
		bindClickListeners();
		initAdapter();
		
		return rootView;
	}
	
	private void initViews(){
		zqListView = (ListView)rootView.findViewById(R.id.zqList);
		tipView = (TextView)rootView.findViewById(R.id.zqTip);
		yzButton = (Button)rootView.findViewById(R.id.btn_yz);
		phButton = (Button)rootView.findViewById(R.id.btn_ph);
		zqButton = (Button)rootView.findViewById(R.id.btn_zq);
	}
	
	private void bindClickListeners(){
		yzButton.setOnClickListener(this);
		phButton.setOnClickListener(this);
		zqButton.setOnClickListener(this);
	}
	
	private void initAdapter(){
		adapter = new ZqQueryAdapter(ZqQueryFragment.this);
		zqListView.setAdapter(adapter);
	}

	/**
	 * The function id and the 1552 flag both follow TradeUtils.tradeType: 0 puts "0", 1 puts "1",
	 * and any other value sends no 1552. When not logged in, nothing is sent.
	 */
	public void requestZqQuery(){
		if (TradeUtils.isLoggedIn()) {
            String functionId = TradeUtils.tradeType == 1 ? "18418"
                    : "18416";
            TradePacket trRequest = TradeUtils.createPacket(functionId);
            if (TradeUtils.tradeType == 0) {
                trRequest.put("1552", "0");
            } else if (TradeUtils.tradeType == 1) {
                trRequest.put("1552", "1");
            }
            CryptoPacket[] pids = { new CryptoPacket(trRequest.getData()) };
            queryRequest = new TradeRequest(pids);
            registRequestListener(queryRequest);
            sendRequest(queryRequest,false);
        }
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Re-queries every time the fragment is shown, so the list reflects the latest server
		// state.
		if(visible){
			requestZqQuery();
		}
	}
	
	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		if(aResponse == null) return;
		TradeResponse2 tRs = (TradeResponse2) aResponse;
		TradePacket response = TradePacket.parse(tRs.getPacket()
				.getPayload());
		if(aRequest == queryRequest){
			if (response.isOk()) {
				// A fresh list is built for each reply and replaces the adapter's data as a whole.
				List<ZqStockItem> xgList = new ArrayList<ZqStockItem>();
				int count = response.getRowCount();
				BigDecimal totalAllot = BigDecimal.ZERO;
				for (int i = 0; i < count; i++) {
					ZqStockItem xgStock = new ZqStockItem();
					xgStock.setCode(response.getString(i, "1036"));
					xgStock.setName(response.getString(i, "1037"));
					xgStock.setMarket(response.getString(i, "1285"));
					xgStock.setPrice(response.getString(i, "1116"));
					xgStock.setEntrustNo(response.getString(i, "1047"));
					xgStock.setApplyCount(response.getString(i, "1056"));
					xgStock.setStartNo(response.getString(i, "1057"));
					xgStock.setNumberCount(response.getString(i, "1058"));
					xgStock.setLuckyNo(response.getString(i, "1279"));
					xgStock.setAllotCount(response.getString(i, "1060"));
					xgStock.setPayAmount(response.getString(i, "6134"));
					xgStock.setFundAccount(response.getString(i, "1078"));
					xgStock.setHolderAccount(response.getString(i, "6196"));
					xgStock.setHolderCode(response.getString(i, "6197"));
					xgList.add(xgStock);
					String distributeNumber = response.getString(i, "1060");
					// Only rows with an allotted count (1060) above 0 add their payable amount
					// (6134). The count is parsed as an integer; an empty amount is skipped and
					// a decimal amount is summed exactly.
					if (!TextUtils.isEmpty(distributeNumber) && Integer.parseInt(distributeNumber) > 0) {
						String sellValue = response.getString(i, "6134");
						if (sellValue != null && sellValue.trim().length() > 0) {
							totalAllot = totalAllot.add(new BigDecimal(sellValue.trim()));
						}
					}
				}
				
				// signum is used rather than equals, so a sum such as 0.00 with a non-zero scale
				// still counts as no allotment.
				if(totalAllot.signum() != 0){
					// toPlainString keeps a large or finely scaled sum out of exponent notation.
					tipView.setText("今天有新股中签了！请在16:00前准备可用资金"+totalAllot.toPlainString()+"元。");
					// 0 is View.VISIBLE and 8 is View.GONE: the transfer button shows only when
					// money is owed.
					yzButton.setVisibility(0);
				}else{
					tipView.setText("今日无中签新股，不需要欲留可用资金");
					yzButton.setVisibility(8);
				}
				
				adapter.setData(xgList);
				
			}else{
				// On failure the message is shown and the previous list stays in the adapter.
				showMessage(response.getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_yz) {
			startScreen(TransferMenuNew.class);
			// The transfer screen is the only one whose opening also logs an event.
			Functions.logEvent("", 1353);
		} else if (id == R.id.btn_ph) {
			startScreen(NewStockPhcx.class);
		} else if (id == R.id.btn_zq) {
			startScreen(NewStockZqcx.class);
		}
	}

	/** Today's allotment rows: the stock, what was applied for, the numbers and what was won. */
	static class ZqQueryAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount is 0 before the first reply.
		 */
		private List<ZqStockItem> items = new ArrayList<ZqStockItem>();

		ZqQueryAdapter(ZqQueryFragment fragment) {
		}

		void setData(List<ZqStockItem> items) {
			// Keeps the given list itself rather than a copy, then redraws.
			this.items = items;
			notifyDataSetChanged();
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
			// Rows are inflated only when there is no recycled view; every field is rewritten on
			// each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xgzq_item, parent, false);
			}
			ZqStockItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.stockName)).setText(Functions.nonNull(item.getName()));
			((TextView) convertView.findViewById(R.id.stockCode)).setText(Functions.nonNull(item.getCode()));
			((TextView) convertView.findViewById(R.id.stockPrice)).setText(Functions.nonNull(item.getPrice()));
			((TextView) convertView.findViewById(R.id.tv_xgsg)).setText("申购 : " + Functions.nonNull(item.getApplyCount()) + "股");
			((TextView) convertView.findViewById(R.id.tv_xgph)).setText("配号");
			((TextView) convertView.findViewById(R.id.tv_xgph_content)).setText("起始配号 : " + Functions.nonNull(item.getStartNo())
					+ "，配号数 : " + Functions.nonNull(item.getNumberCount()));
			((TextView) convertView.findViewById(R.id.tv_xgzq)).setText("中签");
			((TextView) convertView.findViewById(R.id.tv_xgzq_content)).setText("中签号 : " + Functions.nonNull(item.getLuckyNo())
					+ "，中签 " + Functions.nonNull(item.getAllotCount()) + "股，应缴 " + Functions.nonNull(item.getPayAmount()) + "元");
			return convertView;
		}
	}
}
