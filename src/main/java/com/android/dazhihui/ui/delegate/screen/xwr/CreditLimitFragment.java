/*
 * Shows one trade record as a list of label and value rows. onCreateView finds the list, loads
 * parallel label and field-key arrays for a fixed lookup code, sizes a values array to match, and
 * sends one encrypted trade request built from the category argument. handleResponse accepts only
 * the reply to the latest request, copies the first record's fields into values and rebinds
 * CreditAdapter, which draws each row through CreditViewHolder. show() re-sends the request once
 * the view exists, so the list refreshes each time the fragment is shown.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

public class CreditLimitFragment extends DelegateFragment {
	/**
	 * Set only in onCreateView; show() treats a non-null value as proof that initData has already
	 * filled fieldKeys and values.
	 */
	private View rootView;

	/**
	 * Read from the "category" argument (default 0) and turned into the packet code string in
	 * requestCreditLimit, e.g. 5 becomes "5".
	 */
	private int category;

	/**
	 * Parallel to fieldKeys: labels[i] is shown beside the value read under fieldKeys[i], so both
	 * arrays must be at least as long as values.
	 */
	private String[] labels;
	private String[] fieldKeys;

	/**
	 * The most recent request sent; handleResponse compares by identity, so a reply to an earlier
	 * request replaced by show() is ignored.
	 */
	private TradeRequest request;

	private ListView listView;
	private CreditAdapter adapter;
	private LayoutInflater inflater;

	/**
	 * Sized to fieldKeys.length in initData and read directly by the adapter, so the row count
	 * equals the field count; entries stay null until a successful reply fills them.
	 */
	private String[] values;

	public CreditLimitFragment() {
		labels = null;
		fieldKeys = null;
		listView = null;
		values = null;
		adapter = null;
		inflater = null;
	}

	/**
	 * Builds a fresh adapter on every call, so each successful reply redraws the whole list; it
	 * does nothing until initData has created values and labels.
	 */
	private void bindAdapter() {
		if ((values == null) || (labels == null)) {
			return;
		}
		this.adapter = new CreditAdapter();
		this.listView.setAdapter(this.adapter);
	}

	private void findViews() {
		this.listView = ((ListView) this.rootView
				.findViewById(R.id.lv_credit_limit));
	}

	/**
	 * Takes row 0 of the lookup as display labels and row 1 as field keys, then prepares values
	 * and the inflater that the adapter uses later.
	 */
	private void initData() {
		// 获取相应的字段列表
		String[][] result = StockRequestFields.lookupCodeLists("12729");
		labels = result[0];
		this.fieldKeys = result[1];

		// 根据字段个数初始化values
		values = new String[fieldKeys.length];
		// 拿到布局解析器
		this.inflater = LayoutInflater.from(getActivity());
	}

	/**
	 * Stores the request in this.request before sending it so handleResponse can match the reply,
	 * and registers the listener first so the reply reaches this fragment.
	 */
	private void requestCreditLimit() {
		TradePacket tradePack = TradeUtils.createPacket(category + "");
		tradePack.setField("2315", "0");
		CryptoPacket packet = new CryptoPacket(tradePack.toBytes());
		this.request = new TradeRequest(new CryptoPacket[] { packet });
		registRequestListener(this.request);
		sendRequest(this.request, true);
	}

	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null)
			this.category = bundle.getInt("category", 0);
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// A null response returns before the cast and parse below, leaving the list as it was.
		if (response == null) {
			return;
		}
		// The cast assumes every response routed here is a trade response.
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		TradePacket tradePack = TradePacket.parse(tradeResponse.getTradePack()
				.getPayload());
		// A reply to any other request is parsed but otherwise dropped.
		if (request == this.request)
			if (tradePack.isSuccess()) {
				int recordCount = tradePack.getRecordCount();
				// A zero count shows a toast and keeps the old values; a negative count matches
				// neither branch and changes nothing.
				if (recordCount == 0)
					showToast("无记录");
				else if (recordCount > 0) {
					// Only record 0 is read, one value per field key, in the same order as labels.
					for (int i = 0; i < this.fieldKeys.length; i++) {
						// 取第一条记录中对应字段的值
						this.values[i] = tradePack.getString(0, fieldKeys[i]);
					}

					bindAdapter();
				}
			} else
				showMessage(tradePack.getErrorMessage());
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	@Override
	public void netException(NetRequest request,
			Exception exception) {
		super.netException(request, exception);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.trade_xwr_inquiry, container,
				false);
		// The order matters: the list must exist before a reply can bind to it, and initData must
		// size values before any reply is copied into it.
		findViews();
		initData();
		requestCreditLimit();
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void show() {
		// Before onCreateView has run, rootView is null and the request is skipped, so a reply can
		// never arrive while fieldKeys and values are still null.
		super.show();
		if (this.rootView != null) {
			requestCreditLimit();
		}
	}

	/**
	 * One row per entry of values, pairing labels[position] with values[position].
	 */
	class CreditAdapter extends BaseAdapter {
		CreditAdapter() {
		}

		@Override
		public int getCount() {
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			return values[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in; its holder is kept as
			// the tag so later binds skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.credit_adapter_layout,
						null);
				convertView
						.setTag(new CreditLimitFragment.CreditViewHolder(
								convertView));
			}
			CreditLimitFragment.CreditViewHolder holder = (CreditViewHolder) convertView
					.getTag();
			holder.setName(labels[position]);
			holder.setData(values[position]);
			return convertView;
		}
	}

	/**
	 * Caches the name and data text views of one row layout.
	 */
	class CreditViewHolder {
		private TextView nameView;
		private TextView dataView;

		public CreditViewHolder(View convertView) {
			this.nameView = ((TextView) convertView.findViewById(R.id.tv_name));
			this.dataView = ((TextView) convertView.findViewById(R.id.tv_data));
		}

		public void setData(String data) {
			this.dataView.setText(data);
		}

		/**
		 * Each bind also sets uniform auto-sizing for the name, from 1 to 16 in steps of 1 with
		 * unit 2 (TypedValue.COMPLEX_UNIT_SP); an exception thrown for the configuration is
		 * printed, and the label is already set.
		 */
		public void setName(String name) {
			this.nameView.setText(name);

			try {
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameView, 1, 16, 1, 2);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}
}
