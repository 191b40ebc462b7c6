/*
 * Shows one IPO's details as a two-column list of labels and values. init reads a string from the
 * intent extra "DETAIL_JSON", sets up the list and header, then loadDetail sends a request using
 * that string as the URL. handleResponse decodes the reply as UTF-8, parses it as one JSON object,
 * appends each key/value pair to rows and refreshes the adapter. The adapter draws each row,
 * turning the JSON key into a display label through IpoField.labelForKey.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsXgfxDetailScreen extends BaseActivity {

	/**
	 * Holds the value of the DETAIL_JSON extra, which is used as the request URL. It may become
	 * null if the extra is absent, and TextUtils.isEmpty in loadDetail handles both null and
	 * empty.
	 */
	private String detailJson = ""; // 详情json
	private ParamRequest request;
	/**
	 * Each entry is a two-element array {JSON key, value text}. handleResponse fills it and the
	 * adapter reads it in insertion order.
	 */
	private List<String[]> rows = new ArrayList<String[]>(); // 声明一个list接收数据

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Only the reply to the request created in loadDetail is handled; replies to any other
		// request are ignored.
		if (this.request == request) {
			RawResponse result = ((RawResponse) response);
			byte[] datas = result.getData();
			try {
				String content = new String(datas, "UTF-8");
				Functions.log("content: " + content);
				try {
					JSONObject jsonObj = new JSONObject(content); // 返回json集合
					// Each top-level key becomes one row. Rows are appended and never cleared, so
					// a second reply would add to the existing rows.
					Iterator keys = jsonObj.keys();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						// getString turns non-string values into text, so {"sprice": 12.5} gives
						// the row {"sprice", "12.5"}.
						String value = jsonObj.getString(key).toString();
						String[] list = { key, value };
						rows.add(list);
						Functions.log("result: " + value);
					}

					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Functions.log("===d: Error Response.");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pairs each JSON field key with the Chinese label shown in the list.
	 */
	public enum IpoField {
		aipe("aipe", "发行前市盈率"), bipe("bipe", "发行后市盈率"), djzjhj("djzjhj",
				"合计冻结资金(亿元)"), exchang2("exchang2", "市场信息"), fxfy("fxfy",
				"发行费用"), gpdm("gpdm", "股票代码"), gpdmqc("gpdmqc", "股票代码全称"), gpmc(
				"gpmc", "股票名称"), id("id", "新股编号"), ipocost("ipocost", "发行费用"), ipofund(
				"ipofund", "募资(亿元)"), ldate("ldate", "上市日"), offtfund(
				"offtfund", "网下冻结资金(亿元)"), ofnum("ofnum", "网下发行量(万股)"), ofpnummax(
				"ofpnummax", "网下拟配售数量上限"), ofpnummin("ofpnummin", "网下拟配售数量下限"), oipsdate(
				"oipsdate", "网上申购日"), olaccpmax("olaccpmax", "上限"), olftfund(
				"olftfund", "网上冻结资金(亿元)"), oliratio("oliratio", "中签率(%)"), olnum(
				"olnum", "网上发行量(万股)"), olpimax("olpimax", "网上拟发行数量上限"), olpimin(
				"olpimin", "网上拟发行数量下限"), olranndate("olranndate", "中签号公布日"), olratioanndate(
				"olratioanndate", "中签率公布日"), olthawdate("olthawdate", "网上申购款解冻日"), pcode(
				"pcode", "申购代码"), pnummax("pnummax", "拟发行数量上限"), pnummin(
				"pnummin", "拟发行数量下限"), refundofpdate("refundofpdate",
				"网下配售申购资金退款日"), snum("snum", "发行量总额(万股)"), sprice(
				"sprice", "发行价"), srzd("srzd", "首日涨跌"), sxje("sxje", "所需金额"), sxzh(
				"sxzh", "所需账户"), sxzj("sxzj", "上限资金");

		private String key;
		private String label;

		private IpoField(String key, String label) {
			this.key = key;
			this.label = label;
		}

		/**
		 * 根据字段标识获得字段显示名称
		 */
		public static String labelForKey(String key) {
			// Scans every constant in declaration order. For example, "gpdm" returns "股票代码". An
			// unknown key returns "", so that row shows a blank label next to its value.
			for (IpoField field : IpoField.values()) {
				if (field.getKey().equals(key)) {
					return field.getLabel();
				}
			}
			return "";
		}

		public String getLabel() {
			return label;
		}

		public String getKey() {
			return key;
		}
	}

	// 必须重写的方法
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.xgfx_detail_screen);

		Intent intent = getIntent();
		if (null != intent) {
			detailJson = intent.getStringExtra("DETAIL_JSON");
		}

		initViews();
		loadDetail(); // 请求数据
	}

	protected void loadDetail() {
		// With no URL, no request is sent and the list stays empty.
		if (!TextUtils.isEmpty(detailJson)) {
			request = new ParamRequest();
			request.setUrl(detailJson);
			// The listener is registered before sending so that the reply reaches handleResponse.
			registRequestListener(request);
			sendRequest(request);
		}
	}

	protected void initViews() {
		ListView mList = (ListView) findViewById(R.id.mList);
		mList.setAdapter(adapter);

		DzhHeader mHeader = (DzhHeader) findViewById(R.id.customHeader);
		mHeader.setup(this, new DzhHeader.ChildClickListener() {

			@Override
			public void getTitle(DzhHeader title) {
			}

			@Override
			public void createTitleObj(Context context,
					DzhHeader.TitleConfig config) {
				config.style = 40;
				config.title = "新股发行";
				config.listener = new DzhHeader.TitleListener() {
					@Override
					public boolean OnChildClick(View v) {
						// The header tags its clickable children with Integer ids; tag 0 closes
						// this screen.
						Integer id = (Integer) v.getTag();
						if (id == 0) {
							finish();
						}
						return true;
					}
				};
			}
		});

	}

	/**
	 * This field initializer runs when the activity is constructed, before init calls initViews,
	 * so setAdapter receives a non-null adapter.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row view is inflated only when there is none to recycle. Its TextViews are
			// cached in a ViewHolder stored as the view tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.xgfx_detail_item, parent, false);
				holder.keyView = (TextView) convertView
						.findViewById(R.id.keyName);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String[] value = rows.get(position);
			if (null == value || value.length < 2)
				return null;
			holder.keyView.setText(IpoField.labelForKey(value[0]));
			holder.valueView.setText(value[1]);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The count follows rows, so notifyDataSetChanged after parsing makes the list show
			// every appended pair.
			if (null == rows) {
				return 0;
			} else {
				return rows.size();
			}
		}

		class ViewHolder {
			private TextView keyView;
			private TextView valueView;
		}
	};

	// 必须要重写的方法
	@Override
	public void handleTimeout(NetRequest request) {
	}

	/**
	 * Timeouts and network exceptions are ignored, and the list keeps whatever it already shows.
	 */
	@Override
	public void netException(NetRequest request, Exception e) {
	}
}
