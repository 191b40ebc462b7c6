/*
 * Builds the home screen's stack of news columns from a JSON feed. requestData sends a
 * ParamRequest with this view as its listener. handleResponse cuts everything before the first
 * '[', passes the first array element's "data" object to bindData, and caches the JSON under
 * today's date. bindData turns each key into a JpNewsVo, sorts and counts them to size two arrays,
 * then adds a web view, a self-stock view or a three-row news list for each column. setTheme and
 * refreshSelfStockTheme later restyle those children, and when the white-theme flag is set it
 * overrides the passed theme for self-stock views.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.HomeNewsWebView;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewsView extends LinearLayout implements ResponseListener {
	/**
	 * 新闻列表集合
	 */
	private ArrayList<JpNewsVo> newsList = new ArrayList<JpNewsVo>();
	private Context context;
	/**
	 * Sized from newsItemCount; setTheme also treats a non-null array as the sign that bindData
	 * has run and children exist.
	 */
	private NewsListAdapter[] newsAdapters;
	private LookFace theme;
	/**
	 * Fixed once in init; when true, self-stock views always get LookFace.WHITE whatever theme is
	 * passed in.
	 */
	private boolean isWhiteTheme;
	/**
	 * Formatted once at construction, so a view kept alive across a day change still caches under
	 * the day it was built.
	 */
	private String today = null;
	private String currentUrl;
	/**
	 * handleResponse compares against this reference, so each requestData call replaces it and a
	 * late reply to an earlier request is ignored.
	 */
	private ParamRequest contentRequest;
	private HomeFragment homeFragment;
	// 新闻显示栏数目
	int newsItemCount;
	// 自选股模块数目
	int selfStockCount;
	private SelfStockNewsView[] selfStockViews;
	String TAG = "HomeNewsView";

	public HomeNewsView(Context context) {
		this(context, null);
	}

	public void setHomeFragment(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	/**
	 * Sorts ascending by getSort using a subtraction comparator, then counts columns whose data
	 * type is not 2: showVer 1 counts as a news list and showVer 2 as a self-stock block. Any
	 * other showVer is counted in neither, and bindData adds no view for it.
	 */
	private void sortAndCount() {
		newsItemCount = 0;
		selfStockCount = 0;
		Collections.sort(newsList, new Comparator<JpNewsVo>() {
			@Override
			public int compare(JpNewsVo lhs, JpNewsVo rhs) {
				return lhs.getSort() - rhs.getSort();
			}
		});
		for (JpNewsVo vo : newsList) {
			if (vo.getDataType() != 2 && vo.getShowVer() == 1) {
				newsItemCount++;
			} else if (vo.getDataType() != 2 && (vo.getShowVer() == 2)) {
				selfStockCount++;
			}
		}
	}

	/**
	 * Slots can stay null because bindData's flag filter may skip counted columns, so null entries
	 * are passed over.
	 */
	private void refreshSelfStockTheme() {
		if (selfStockViews != null && selfStockViews.length > 0) {
			for (SelfStockNewsView view : selfStockViews) {
				if (view == null) {
					continue;
				}
				if (isWhiteTheme) {
					view.setTheme(LookFace.WHITE);
				} else {
					view.setTheme(theme);
				}
			}
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response)
	{
		// Responses to any request other than the current one are dropped.
		if (request == contentRequest)
		{
			RawResponse resp = (RawResponse) response;
			if (resp == null)
			{
				return;
			}
			try
			{
				byte[] data = resp.getData();
				String json = new String(data, "UTF-8");
				// Strips any prefix before the JSON array; with no '[' indexOf gives -1, substring
				// throws, and the catch below only logs it.
				json = json.substring(json.indexOf("["));
				JSONArray arr = new JSONArray(json);
				// Only the first array element is read.
				JSONObject obj = arr.getJSONObject(0);
				JSONObject dataobj = obj.getJSONObject("data");
				bindData(dataobj);

				LinkedHashMap<String, String> cachePair = new LinkedHashMap<String, String>();
				// The cached map holds one pair: today's date mapped to the trimmed JSON.
				cachePair.put(today, json);
				// 将请求到的数据缓存到本地
				FileCache.writeObject(context,
						"/homeAdvertisingAddress.txt", cachePair);
			} catch (Exception e)
			{
				// Any decoding, JSON or cache failure is only logged; if it happens inside
				// bindData's key loop, the previously built child views stay on screen.
				Functions.logException(e);
			}
		}
	}

	/**
	 * Timeouts and network errors do nothing, so the current content remains.
	 */
	@Override
	public void handleTimeout(NetRequest request) {
	}

	@Override
	public void netException(NetRequest request, Exception e) {
	}

	public HomeNewsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// The white-theme choice depends only on this app flag value and never changes afterwards.
		isWhiteTheme = AppConfig.getFlag() == 8661;
		today = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis()));
	}

	public void requestData(String request) {
		// A fresh request object each call, made current before it is sent.
		contentRequest = new ParamRequest();
		contentRequest.setUrl(request);
		contentRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(contentRequest);
	}

	/**
	 * 解析JSON
	 * 
	 * @param dataobj
	 * @throws JSONException
	 */
	private void bindData(JSONObject dataobj) throws JSONException {
		newsList.clear();
		// JSON key order is not relied on; sortAndCount reorders the list afterwards.
		Iterator<String> iterator = dataobj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONObject value = dataobj.getJSONObject(key);
			JpNewsVo vo = new JpNewsVo();
			// getString throws when "moreurl" is missing, which aborts the whole bind and leaves
			// the old views.
			vo.setCurrentUrl(value.getString("moreurl"));
			vo.decodeHome(value, key);
			newsList.add(vo);
		}
		sortAndCount();
		// Both arrays are sized before the old children are removed; none of the old adapters or
		// self-stock views are kept.
		newsAdapters = new NewsListAdapter[newsItemCount];
		removeAllViews();
		selfStockViews = new SelfStockNewsView[selfStockCount];
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = Functions.dip2px(context, 10.0f);
		// j indexes newsAdapters and k selfStockViews; each advances only when its view is
		// created, under the same type and showVer tests sortAndCount used, so neither passes its
		// array length.
		int j = 0, k = 0;
		for (int i = 0; i < newsList.size(); i++) {
			JpNewsVo vo = newsList.get(i);
			int type = vo.getDataType();
			String columnName = vo.getKey();
			// Under this flag a column is kept only if its key, as a number, lies from 1000 to
			// 2000 or isSpecialColumn accepts it; for example "1500" is kept and "2500" is skipped
			// unless special.
			if (AppConfig.getFlag() == 8650
					&& ((Functions.toInt(columnName) < 1000 || Functions.toInt(columnName) > 2000) && !Functions.isSpecialColumn(columnName))) {
				continue;
			}
			// Data type 2 columns become web views only when the resource flag or the app flag
			// allows it; otherwise they add nothing.
			if (type == 2) {
				if (getResources().getBoolean(R.bool.isSupportYoupin)||AppConfig.getFlag() == 8650) {
					currentUrl = vo.getCurrentUrl();
					if(TradeUtils.isLoggedIn()&&TradeUtils.tradeType==0&&AppConfig.getFlag() == 8650){
						// Appended with '&', so the URL from the feed must already carry a query
						// part for the result to be well formed.
						currentUrl = currentUrl+"&custid="+TradeConstants.custId;
					}
					HomeNewsWebView webView = new HomeNewsWebView(context);
					webView.setWebUrl(currentUrl);
					webView.refreshTheme();
					addView(webView, params);
				}
			} else {
				if(vo.getShowVer() == 2){
					selfStockViews[k] = new SelfStockNewsView(context);
					addView(selfStockViews[k], params);
					k++;
				}else if (vo.getShowVer() == 1){
					newsAdapters[j] = new NewsListAdapter();
					// The column name is passed along so a row click can report which column it
					// came from.
					newsAdapters[j].setData(vo.getDataList(),vo.getColumnName());
					HomeNewsItemView newsItemView = new HomeNewsItemView(context);
					newsItemView.setTitleAndIcon(vo.getColumnName(), vo.getKey());
					newsItemView.setListAdapter(newsAdapters[j]);
					newsItemView.setMoreUrl(vo.getCurrentUrl());
					newsItemView.refreshTheme();
					addView(newsItemView, params);
					j++;
				}
			}
		}
		// Self-stock views load with whatever homeFragment holds at this moment, which is null if
		// setHomeFragment was never called.
		updateSelfStockViews();
		refreshSelfStockTheme();
	}

	public void updateSelfStockViews() {
		if (selfStockViews == null || selfStockViews.length == 0) {
			return;
		}
		for (SelfStockNewsView view : selfStockViews) {
			if (view != null) {
				view.loadNews(homeFragment);
			}
		}
	}

	/**
	 * Stores the theme first so NewsListAdapter rows pick it up on their next getView. Children
	 * are restyled only after bindData has built them, and web views are refreshed only when the
	 * white-theme flag is off. The background is the dark color only for BLACK without the white
	 * flag; every other case uses browser_item_selected.
	 */
	public void setTheme(LookFace theme) {
		this.theme = theme;
		if (newsAdapters != null && getChildCount() > 0) {
			int i, j;
			for (i = 0, j = getChildCount(); i < j; i++) {
				View v = getChildAt(i);
				if (isWhiteTheme) {
					if (v instanceof SelfStockNewsView) {
						SelfStockNewsView view = ((SelfStockNewsView) v);
						view.setTheme(LookFace.WHITE);
					} else if (v instanceof HomeNewsItemView) {
						HomeNewsItemView view = (HomeNewsItemView) v;
						view.resetTheme();
					}
				} else {
					if (v instanceof SelfStockNewsView) {
						SelfStockNewsView view = ((SelfStockNewsView) v);
						view.setTheme(theme);
					} else if (v instanceof HomeNewsItemView){
						HomeNewsItemView view = (HomeNewsItemView) v;
						view.resetTheme();
					}else if(v instanceof HomeNewsWebView){
						HomeNewsWebView view = (HomeNewsWebView) v;
						view.refreshTheme();
					}
				}
			}
		}
		if (theme == LookFace.BLACK) {
			if (isWhiteTheme) {
				setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
			} else {
				setBackgroundColor(0xff18222d);
			}
		} else {
			setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
		}
	}

	/**
	 * Feeds one column's rows and shows at most three; row colors come from the outer theme field
	 * at bind time.
	 */
	class NewsListAdapter extends BaseAdapter {
		private List<NewsVo> newsList;
		private String columnName;

		public NewsListAdapter () {
		}
		@Override
		public int getCount() {
			if(newsList == null){
				return 0;
			}
			// Caps the row count, e.g. five items give 3 and two items give 2.
			if(newsList.size() <= 3){
				return newsList.size();
			}
			return 3;
		}

		@Override
		public Object getItem(int position) {
			if(newsList != null && newsList.size() > position){
				return newsList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(newsList == null || position >= newsList.size()){
				return null;
			}
			ViewHolder holder = null;
			View newsItemView = null;
			// Holder pattern: a new row inflates the layout and stores its child views in the tag,
			// and a recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				newsItemView = LayoutInflater.from(context).inflate(R.layout.ui_home_viewpoint_item, null);
				holder.titleView = (TextView) newsItemView.findViewById(R.id.tvTitle);
				holder.summaryView = (TextView) newsItemView.findViewById(R.id.tvSummary);
				holder.newsImage = (ImageView) newsItemView.findViewById(R.id.newsRightImg);
				holder.timeView = (TextView) newsItemView.findViewById(R.id.noticetime);
				holder.divider = newsItemView.findViewById(R.id.custom_divider);
				newsItemView.setTag(holder);
			} else {
				newsItemView = convertView;
				holder = (ViewHolder) newsItemView.getTag();
			}


			// Only WHITE gets light styling; any other theme, null included, gets the dark colors.
			if (theme == LookFace.WHITE) {
				holder.divider.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
				holder.titleView.setTextColor(0xff343434);
				newsItemView.setBackgroundResource(R.drawable.bg_white);
			} else {
				holder.divider.setBackgroundColor(0xff13232c);
				holder.titleView.setTextColor(0xffb4bfcc);
				newsItemView.setBackgroundResource(R.drawable.function_icon_selector);
			}

			// The divider is hidden only on the row for the full list's last element, so with more
			// than three items the third row keeps its divider.
			if(position == (newsList.size() - 1)) {
				holder.divider.setVisibility(INVISIBLE);
			}else{
				holder.divider.setVisibility(VISIBLE);
			}

			// Clears the image first so a recycled row never shows the previous item's picture
			// when the new item has none.
			holder.newsImage.setImageBitmap(null);
			holder.newsImage.setVisibility(GONE);
			String imgUrl = newsList.get(position).getImgUrl();
			if (imgUrl != null && imgUrl.length() > 0) {
				holder.newsImage.setVisibility(VISIBLE);
				ImageLoader.getInstance(context).displayWithResource(imgUrl, holder.newsImage, R.drawable.news_default_img);
			}

			holder.titleView.setText(newsList.get(position).getTitle());
			String summary = newsList.get(position).getSummary();
			if(TextUtils.isEmpty(summary)){
				holder.summaryView.setVisibility(GONE);
			}else{
				holder.summaryView.setVisibility(VISIBLE);
				holder.summaryView.setText(summary);
			}
			String time = newsList.get(position).getTime();
			try {
				// Parses the full timestamp; items from today show only hours and minutes, and
				// older ones show month-day plus time.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date newsDate = dateFormat.parse(time);
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				if (DateUtils.isToday(newsDate.getTime())) {
					format = new SimpleDateFormat("HH:mm");
				}
				holder.timeView.setText(format.format(newsDate));
			}catch (ParseException e) {
				holder.timeView.setText(time);
			} catch (Exception e) {
			}

			// The click reads the list at click time and opens details only when the item has a
			// non-empty URL.
			newsItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newsList.get(position).getUrl() != null
							&& !newsList.get(position).getUrl().equals("")) {
						NewsDetailInfo.launch(context, newsList.get(position).getUrl(), "",
								newsList.get(position).getTitle(),
								columnName, newsList.get(position).getOrigins(), "", "");
					}
				}
			});

			return newsItemView;

		}

		public void setData(List<NewsVo> data,String key) {
			this.newsList = data;
			// Two column names are shown under different titles; every other key, including null,
			// is used as given.
			if (key!=null&&key.equalsIgnoreCase("当日股票推荐")) {
				this.columnName="个股聚焦";
			}else if ((key!=null&&key.equalsIgnoreCase("交易所报告"))){
				this.columnName="行业研究";
			}else{
				this.columnName=key;
			}
			notifyDataSetChanged();
		}

		class ViewHolder {
			private TextView titleView;
			private TextView summaryView;
			private TextView timeView;
			private View divider;
			ImageView newsImage;
			
		}

			}

}
