/*
 * Lists notices as title and time rows and opens a notice's URL in BrowserActivity when its row is
 * tapped. initViews reuses the list already cached in HomeFragment.noticeList when it has entries,
 * and otherwise requests the notice list URL; handleResponse then parses the reply and swaps in
 * the new list. The inner adapter reads the notices field directly, so each change to that field
 * is followed by notifyDataSetChanged.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends BaseFragment{
	private ListView listView;
	private NoticeAdapter adapter;
	/**
	 * Shares the same list object as HomeFragment.noticeList when that cache is used; null until a
	 * list is loaded.
	 */
	private List<DispatchBean.Notice> notices;
	private ParamRequest noticeRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bulletin_list_layout,
				null);
		listView = (ListView) view.findViewById(R.id.listView);

		initViews();
		return view;
	}

	private void initViews() {
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);

		List<DispatchBean.Notice> noticeList = HomeFragment.noticeList;
		// A null or empty cache falls through to a network request.
		if (noticeList != null && noticeList.size() > 0) {
			notices = HomeFragment.noticeList;
			adapter.notifyDataSetChanged();
		} else {
			requestNotices();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose URL is null or empty do nothing when tapped.
				String nextUrl = notices.get(position).getUrl();
				if (!TextUtils.isEmpty(nextUrl)) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					Bundle bundle = new Bundle();
					// The URL travels to BrowserActivity as a string extra under the key nexturl.
					bundle.putString("nexturl", nextUrl);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	private void requestNotices() {
		noticeRequest = new ParamRequest();
		noticeRequest.setUrl(AppConfig.getNoticeListUrl());
		registRequestListener(noticeRequest);
		sendRequest(noticeRequest);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Replies to any other request are left to the superclass handling above.
		if (request == noticeRequest) {
			RawResponse rawResponse = (RawResponse) response;
			if (rawResponse == null) {
				return;
			}
			try {
				byte[] data = rawResponse.getData();
				// The body is decoded as UTF-8 and then cut from the first '['; if there is no
				// '[', indexOf returns -1, substring throws, and the catch below logs it with the
				// list left as it was.
				String jsonString = new String(data, "UTF-8");
				// The body may carry a prefix before the JSON array.
				jsonString = jsonString.substring(jsonString.indexOf("["));
				JSONArray jsonArray = new JSONArray(jsonString);
				// Only the first element of the array is used, and its data array holds the
				// notices.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				parseNotices(jsonObject);
			} catch (Exception e) {
				Functions.logException(e);
			}

		}

	}

	private void parseNotices(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			Gson jsonParser = new Gson();
			// Gson maps the data array onto Notice objects and the result replaces notices
			// wholesale; any parse failure is logged and the old list stays.
			notices = jsonParser.fromJson(jsonArray.toString(),
					new TypeToken<List<DispatchBean.Notice>>() {
					}.getType());
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Functions.logException(e);
		}
	}

	private class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView can lay out before any notices load.
			return notices != null ? notices.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handler reads notices itself
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated without a parent, so the layout parameters on the item layout's root
				// are not applied.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bulletin_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both text views are overwritten on every call, so a recycled row shows nothing from
			// its previous notice.
			viewHolder.titleView.setText(notices.get(position)
					.getTitle());
			viewHolder.timeView.setText(notices.get(position)
					.getOtime());

			return convertView;
		}

		private class ViewHolder {
			private TextView titleView;
			private TextView timeView;
		}
	}
}
