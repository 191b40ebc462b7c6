/*
 * Builds a screen of titled function grids, one per section, filled from a JSON list. init sets
 * the layout and creates one grid and adapter per title in initViews. loadFunctionData then shows
 * the cached JSON from disk and requests the list from the server. handleResponse compares the
 * server's version with the cached version keys and, when it is new, parses the data into the
 * grids and replaces the disk cache. Each title both labels a grid and names that section's array
 * in the JSON.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFunctionScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	Context context;
	private HttpRequest request;
	/**
	 * One list per section, in the order of sectionTitles; initViews adds them, so it must run
	 * before parseFunctions.
	 */
	private List<List<FunctionItemInfo>> sectionItems = new ArrayList<List<FunctionItemInfo>>();
	private String[] sectionTitles = { "行情资讯", "交易功能" };
	/**
	 * Maps a version string to the raw "data" JSON for it; after a fresh server reply it holds
	 * just that one entry.
	 */
	private Map<String, String> sectionCache = new LinkedHashMap<String, String>();
	private DzhHeader header;
	private GridView[] gridViews;
	private FunctionGridAdapter[] adapters;
	List<FunctionItemInfo> items;
	private LinearLayout container;

	private void requestFunctions(String url, int type) {
		request = new HttpRequest();
		request.setUrl(url);
		// Tag 0 marks the function-list request; handleResponse ignores any other tag.
		request.setTag(type);
		registRequestListener(request);
		sendRequest(request);
	}

	private void parseFunctions(JSONObject data) {
		try {
			for (int i = 0; i < sectionTitles.length; i++) {
				// A missing section key or item field throws and ends the loop. Earlier sections
				// keep their new items. The current one is left cleared or partly filled and never
				// reaches its adapter. Later sections keep their old data.
				JSONArray array = data.getJSONArray(sectionTitles[i]);
				sectionItems.get(i).clear();
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject = array.getJSONObject(j);
					FunctionItemInfo itemInfo = new FunctionItemInfo();
					itemInfo.setCompversion(jsonObject
							.getString("compversion"));
					itemInfo.setSgamer(jsonObject.getString("sgamer"));
					itemInfo.setFunname(jsonObject.getString("funname"));
					itemInfo.setLinkurl(jsonObject.getString("linkurl"));
					itemInfo.setImgurl(jsonObject.getString("imgurl"));
					itemInfo.setLinktype(jsonObject.getString("linktype"));
					itemInfo.setFunid(jsonObject.getString("funid"));
					sectionItems.get(i).add(itemInfo);
				}
				// The adapter gets the same list instance that the next parse clears and refills.
				adapters[i].setData(sectionItems.get(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void loadFunctionData() {
		@SuppressWarnings("unchecked")
		LinkedHashMap<String, String> tmp = (LinkedHashMap<String, String>) FileCache
				.readObject(this, "/moreFunctionDate.txt");
		if (tmp != null) {
			this.sectionCache.clear();
			this.sectionCache.putAll(tmp);
			Iterator<String> it = sectionCache.keySet().iterator();
			while (it.hasNext()) {
				try {
					// Fills the grids from each cached version in turn, so content shows before
					// the network answers; an unreadable cached string is only logged.
					parseFunctions(new JSONObject(sectionCache.get(it.next())));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Sent even when the cache loaded, so that the server version can be compared with it.
		requestFunctions(AppConfig.getFunctionalAppListUrl(), 0);
	}

	private void initViews() {
		header = (DzhHeader)findViewById(R.id.function_more_header);
		header.setup(this, this);

		container = (LinearLayout)findViewById(R.id.more_function_LinearLayout);
		gridViews = new GridView[sectionTitles.length];
		adapters = new FunctionGridAdapter[sectionTitles.length];
		for (int i = 0; i < sectionTitles.length; i++) {
			RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.
					from(this).inflate(R.layout.more_function_grid_f, null);
			TextView textView = (TextView)relativeLayout.
					findViewById(R.id.more_function_title);
			textView.setText(sectionTitles[i]);
			gridViews[i] = (GridView)relativeLayout.
					findViewById(R.id.home_function_item_grid);


			ArrayList<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
			sectionItems.add(items);
			adapters[i] = new FunctionGridAdapter(this);
			gridViews[i].setAdapter(adapters[i]);
			// Added at index i so the grids appear in the order of sectionTitles.
			container.addView(relativeLayout, i);
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "更多";
		// Header clicks come back through OnChildClick.
		config.listener = this;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.more_function);
		initViews();
		loadFunctionData();
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View item) {
		boolean handled = false;
		Object tag = item.getTag();
		// Tag 0 closes the screen; any other Integer tag is left unhandled and returns false.
		switch ((Integer) tag) {
		case 0:
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public void handleResponse(NetRequest netRequest, NetResponse response) {
		// Only the latest request is handled, so a reply to an earlier one is dropped.
		if (netRequest == request) {
			RawResponse r = (RawResponse) response;
			if (r != null) {
				try {
					int reqType = (Integer) netRequest.getTag();
					if (reqType != 0)
						return;
					byte[] data = r.getData();
					String string = new String(data, "utf-8");
					// Everything before the first '[' is skipped, and only the array's first
					// object is read; with no '[' the substring throws and the catch below logs
					// it.
					string = string.substring(string.indexOf("["));
					JSONObject jsonObject = new JSONArray(string).
							getJSONObject(0);
					JSONObject header = jsonObject.getJSONObject("header");
					// The value is not kept, but a missing "error" field still throws and stops
					// processing.
					header.getString("error");
					String version = header.getString("vs");
					JSONObject data_json;
					// 缓存版本与服务器一致时不再更新
					if (sectionCache.size() > 0) {
						Iterator<String> it = sectionCache.keySet().iterator();
						do {
							if (!it.hasNext()) {
								break;
							}
							String cacheVs = it.next();
							if(version.equals(cacheVs)) {
								return;
							}
						}while(true);
					}

					data_json = jsonObject.getJSONObject("data");
					parseFunctions(data_json);
					// Cleared only after a successful parse, so the cache keeps just the version
					// now shown.
					sectionCache.clear();
					sectionCache.put(version, data_json.toString());
					// The cast holds because the field is only ever assigned a LinkedHashMap.
					FileCache.writeObject(this,
							"/moreFunctionDate.txt", (LinkedHashMap<String, String>) sectionCache);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void handleTimeout(NetRequest netRequest) {

	}

	@Override
	public void netException(NetRequest netRequest, Exception exception) {

	}

}
