/*
 * Lists EmptyAccountData records fetched from the trade service. init loads the layout, wires the
 * header and item clicks, attaches StockAdapter and sends the query. handleResponse only accepts
 * the reply to the request currently held in the request field. It turns each row into an
 * EmptyAccountData, sorts newest empty-position date first and hands the list to the adapter, or
 * shows the no-record image when there are no rows. Tapping a row opens EmptyStockMsgActivity with
 * that item, and header child 3 re-sends the query.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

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
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmptyStockActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	/**
	 * Made visible when a successful reply has zero rows, and hidden again when rows arrive.
	 */
	private ImageView noRecordView;
	private DzhHeader header;
	/**
	 * Latest outgoing query; handleResponse compares against it by identity, so replies to a
	 * replaced request are dropped.
	 */
	private TradePackRequest request = null;
	private ListView listView;
	private StockAdapter adapter;
	public static final Comparator<EmptyAccountData> EMPTY_DATE_COMPARATOR = new Comparator<EmptyAccountData>() {
		@Override
		public int compare(EmptyAccountData o1, EmptyAccountData o2) {
			// A null item or a missing date in o1 puts o1 ahead of o2, so such rows gather at the
			// top.
			if (o1 == null || TextUtils.isEmpty(o1.getEmptyPosDate())) {
				return -1;
			}
			if (o2 == null || TextUtils.isEmpty(o2.getEmptyPosDate())) {
				return 1;
			}
			// Parses both dates as numbers and returns o2 minus o1, so the later date sorts first;
			// the difference is truncated to int.
			return (int)(Double.valueOf(o2.getEmptyPosDate())-Double.valueOf(o1.getEmptyPosDate()));
		}
		
	};

	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		// Order matters: the views must exist before listeners and the adapter are attached, and
		// the adapter must exist before the reply can fill it.
		setContentView(R.layout.empty_stock_activity);
		findViews();
		initListeners();
		initAdapter();
		requestEmptyStocks();
	}
	
	private void initAdapter() {
		adapter = new StockAdapter();
		listView.setAdapter(adapter);
	}
	

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition reads through StockAdapter.getItem, so this is the row's
				// EmptyAccountData; it is passed as a parcelable under "emptydata".
				EmptyAccountData data = (EmptyAccountData) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("emptydata", data);
				intent.putExtras(bundle);
				intent.setClass(EmptyStockActivity.this, EmptyStockMsgActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void requestEmptyStocks() {
		// Builds the query packet with empty field values, encodes it into a single SecurePacket
		// and keeps the request in the field for matching later.
		TradePacket tp = TradeUtils.create("");
		tp.put("1022", "");
		tp.put("1023", "");
		tp.put("1277", "");
		tp.put("1206", "");
		SecurePacket[] packs = new SecurePacket[1];
		packs[0] = new SecurePacket(tp.encode());
		request = new TradePackRequest(packs);
		// Registers this activity on the request before it is sent.
		registRequestListener(request);
		sendRequest(request, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (!(response instanceof TradeResponse)) {
			return;
		}
		SecurePacket pack = ((TradeResponse) response).getPack();
		// Stops when checkConnected rejects the reply packet.
		if (!SecurePacket.checkConnected(pack, this)) {
			return;
		}
		DataBuffer.decodeGbk(pack.getPayload());
		TradePacket trad = TradePacket.parse(pack.getPayload());
		// A refresh replaces this.request, so any reply still arriving for the older request is
		// ignored here.
		if (request == this.request) {
			if (!trad.isSuccess()) {
				showShortToast(trad.getMessage());
				return;
			}
			int count = trad.getRowCount();
			// With no rows, the image is shown and the adapter keeps whatever list it already had.
			if (count == 0) {
				noRecordView.setVisibility(View.VISIBLE);
				return;
			}
			noRecordView.setVisibility(View.GONE);
			List<EmptyAccountData> items = new ArrayList<EmptyAccountData>();
			for (int i = 0; i < count; i++) {
				EmptyAccountData data = new EmptyAccountData();
				// Each column of row i is read by its key and passed through safeString before it
				// is stored on the item.
				data.setStockCode(Functions.safeString(trad.getString(i,"1036")));
				data.setStockName(Functions.safeString(trad.getString(i,"1037")));
				data.setBeginBuyDate(Functions.safeString(trad.getString(i,"9030")));
				data.setEmptyPosDate(Functions.safeString(trad.getString(i,"9031")));
				data.setHoldPosDays(Functions.safeString(trad.getString(i,"9032")));
				data.setProfitAndLoss(Functions.safeString(trad.getString(i,"3104")));
				data.setProfitAndLossScale(Functions.safeString(trad.getString(i,"1320")));
				data.setTradeCost(Functions.safeString(trad.getString(i,"1894")));
				data.setCumInput(Functions.safeString(trad.getString(i,"9033")));
				data.setCumIncome(Functions.safeString(trad.getString(i,"9034")));
				items.add(data);
			}
			// Sorted before handing over, so the list shows the latest empty-position date first.
			Collections.sort(items,EMPTY_DATE_COMPARATOR);
			adapter.setItems(items);
		}
	}
	
	private String formatDate(String date) {
		// Inserts dashes after the fourth and sixth characters of the first eight and drops
		// anything after the eighth; empty or shorter input comes back unchanged.
		if (!TextUtils.isEmpty(date) && date.length() >= 8) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		}
		return date;
	}
	
	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		noRecordView = (ImageView) findViewById(R.id.norecord);
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
	}


	@Override
	public boolean OnChildClick(View v) {
		// The header tags its children with integers: 0 closes the screen and 3 re-sends the
		// query. Other tags do nothing, and true is returned either way.
		int id = (int) v.getTag();
		switch (id) {
		case 0:
			finish();
			break;
		case 3:
			requestEmptyStocks();
			break;
		}
		return true;
	}
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// Registers this activity for header child clicks and puts the refresh icon in the
		// right-hand slot.
		config.style = 8232;
		config.listener = this;
		config.title = "";
		config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Keeps the header instance that DzhHeader passes back.
		this.header = header;
	}

	class StockAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount returns 0 until setItems supplies the sorted list.
		 */
		List<EmptyAccountData> items = new ArrayList<EmptyAccountData>();
		
		public void setItems(List<EmptyAccountData> items) {
			// Replaces the list reference rather than copying it, then asks the ListView to
			// rebuild its rows.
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
			LayoutInflater inflater = getLayoutInflater();
			ViewHolder holder = null;
			// Inflates a row and caches its TextViews in a ViewHolder only for new views; recycled
			// views reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.empty_stock_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.emptyDate = (TextView) convertView.findViewById(R.id.tv_emptyDate);
				holder.holdDays = (TextView) convertView.findViewById(R.id.tv_holdPosDays);
				holder.profitAndLoss = (TextView) convertView.findViewById(R.id.tv_profitAndLoss);
				holder.profitAndLossScale = (TextView) convertView.findViewById(R.id.tv_profitAndLossScale);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a position beyond the current list, leaving the recycled row's old
			// text in place.
			if(items!=null&&items.size()>position){
				EmptyAccountData data = items.get(position);
				holder.name.setText(data.getStockName());
				holder.emptyDate.setText(formatDate(data.getEmptyPosDate()));
				holder.holdDays.setText(data.getHoldPosDays());
				// The sign of the parsed profit picks one text colour for both the amount and its
				// ratio: one colour above zero, another below zero, and a neutral colour at
				// exactly zero.
				float profit = Functions.parseFloat(data.getProfitAndLoss());
				if(profit > 0) {
					holder.profitAndLoss.setTextColor(0xfff62828);
					holder.profitAndLossScale.setTextColor(0xfff62828);
				} else if(profit < 0) {
					holder.profitAndLoss.setTextColor(0xff07aa1a);
					holder.profitAndLossScale.setTextColor(0xff07aa1a);
				} else {
					holder.profitAndLoss.setTextColor(0xff333333);
					holder.profitAndLossScale.setTextColor(0xff333333);
				}
				holder.profitAndLoss.setText(data.getProfitAndLoss());
				holder.profitAndLossScale.setText(data.getProfitAndLossScale());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's TextViews so getView avoids repeated findViewById calls on recycled rows.
	 */
	private class ViewHolder {
		TextView name;
		TextView emptyDate;
		TextView holdDays;
		TextView profitAndLoss;
		TextView profitAndLossScale;
	}

}
