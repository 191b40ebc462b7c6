/*
 * Shows a news list for one code inside a page of a pager. initViews reads the code and URL suffix
 * from args and binds the adapter. It then loads the disk cache when offline, or sends an HTTP
 * request when online. setUserVisibleHint requests again each time the page becomes visible.
 * handleResponse passes the body of the latest request to onNewsPageLoaded, which decodes it into
 * newsVo, caches successful results under the code and refreshes the adapter.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 分时走势新闻资讯
 */
public class MinuteNewsFragment extends BaseFragment {
	private StockNewsVo newsVo;
	ArrayList<StockNewItem> newsItems;
	private ListView listView;
	private NewsListAdapter adapter;
	Context context;

	String stockCode;
	private View rootView;
	private HttpRequest request;
	private int market;
	/**
	 * Set once the cached copy has been read, whether or not it held any news.
	 */
	private boolean cacheLoaded;

	private LinearLayout.LayoutParams listParams;

	/** 默认URL地址尾部 */
	private String defaultUrlSuffix = "list/1.json";
	private String urlSuffix = "";
	private ViewPager viewPager;
	/**
	 * At -1 this matches no pager position, so measureListHeight and setUserVisibleHint leave the
	 * pager height alone until a real index is set.
	 */
	private int pagerIndex = -1;

	/** 加载本地缓存数据 */
	private void loadCachedNews() {

		CachedNewsCallback callback = new CachedNewsCallback(this);
		// The cache is keyed by the code in the "dzhcahe" directory, the same place
		// onNewsPageLoaded writes successful results to.
		newsVo = DzhApplication.getInstance().getConfigManager().readObjectFromDir(stockCode, "dzhcahe", callback);
		if (newsVo != null) {
			newsItems = newsVo.getNews();
		}
		if ((newsItems == null || newsItems.size() <= 0) || adapter == null) {
			if (NetworkManager.getInstance().isNetworkAvailable()) {

			}
		} else {
			// Cached items are shown only when the adapter exists and the list is non-empty;
			// update gets true here and false after a network load.
			adapter.update(true);
		}
		cacheLoaded = true;
	}

	/** 请求后更新 */
	private void onNewsPageLoaded(final String reqUrl, final String content) {

		if (newsVo == null)
			newsVo = new StockNewsVo();

		// The URL is recorded as the current page before the null checks, so it is kept even when
		// the response is then dropped.
		newsVo.setCurPage(reqUrl);

		if (adapter == null || content == null) {
			return;
		}

		newsVo.decode(content);
		// Only an error code of 0 replaces newsItems and overwrites the cache; on failure the
		// adapter still refreshes with the previous items.
		if (newsVo.getError() == 0) {
			newsItems = newsVo.getNews();
			DzhApplication.getInstance().getConfigManager().saveObjectToDir(stockCode, "dzhcahe", newsVo);
		}

		adapter.update(false);
		// Besides producing the logged value, measureListHeight resizes the pager to fit the new
		// list.
		Functions.log("BigStock", "listview height:" + measureListHeight());
		if (newsItems != null && newsItems.size() != 0) {

			if (newsVo.getLastPage() != null && !newsVo.getLastPage().equals(newsVo.getCurPage())) {

			}
		}
	}

	/**
	 * 请求Url地址
	 */
	private void sendNewsRequest(String reqUrl) {
		request = new HttpRequest();
		request.setUrl(reqUrl);
		// Replies come back to handleResponse, which compares them with this field, so sending a
		// newer request makes any older reply be ignored.
		request.setListener(this);
		sendRequest(request);
	}

	/**
	 * 请求新闻页面
	 */
	public void requestNews() {

		// Reset so the next decode starts from a fresh StockNewsVo.
		newsVo = null;// 不管怎么样，都要重置

		if (args != null) {

			StockVo stock = (StockVo) args.getParcelable("stock_vo");
			if (stock != null) {
				stockCode = stock.getCode();
			} else {
				stockCode = args.getString("code");
			}
			
		}
		if (TextUtils.isEmpty(stockCode)) {
			return;
		}
		market = Functions.getMarketType(stockCode);
		// Because && binds tighter than ||, this reads (not an index and market 1) or market 0;
		// any other market sends nothing.
		if (!Functions.isIndexCode(stockCode) && market == 1 || market == 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("http://news.example/wap/data/ipad/stock/");
			// A code "ABCDEF" with suffix "list/1.json" yields .../AB/EF/CDEF/list/1.json;
			// urlSuffix stays empty until initViews reads url_suffix.
			sb.append(stockCode.substring(0, 2));
			sb.append("/");
			sb.append(stockCode.substring(stockCode.length() - 2));
			sb.append("/");
			sb.append(stockCode.substring(2));
			sb.append("/");
			sb.append(urlSuffix);
			sendNewsRequest(sb.toString());
		}
	}

	/**
	 * 计算listview高度
	 */
	public int measureListHeight() {
		int h = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listitem = adapter.getView(i, null, listView);
			// Both specs of 0 are MeasureSpec.UNSPECIFIED, so each row reports its natural height;
			// for example, three 40px rows with 1px dividers give 123.
			listitem.measure(0, 0);
			h += listitem.getMeasuredHeight() + listView.getDividerHeight();
		}
		listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listParams.height = h;
		if(viewPager!=null&&viewPager.getCurrentItem()==pagerIndex) {
			// Reuses the pager's own params, so the pager must sit in a LinearLayout for this cast
			// to hold.
			listParams = (android.widget.LinearLayout.LayoutParams) viewPager.getLayoutParams();
			listParams.height = h;
			viewPager.setLayoutParams(listParams);
		}
		return h;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		// With a null parent, the layout params declared on the XML root are not applied.
		rootView = inflater.inflate(R.layout.minute_new_layout, null);
		initViews();
		return rootView;
	}

	public void initViews() {
		if(args!=null) {
			StockVo stock = (StockVo)args.getParcelable("stock_vo");
			if (stock != null) {
				stockCode = stock.getCode();
			} else {
				stockCode = args.getString("code");
			}
			// Falls back to "list/1.json" when no suffix is passed.
			urlSuffix = args.getString("url_suffix",defaultUrlSuffix);
		}
		listView = (ListView) rootView.findViewById(R.id.minutelist);

		adapter = new NewsListAdapter(this);
		listView.setAdapter(adapter);
		adapter.update(false);
		listView.setOnItemClickListener(new NewsItemClickListener(this));
		// 无网络时加载缓存数据
		if(!NetworkManager.getInstance().isNetworkAvailable()) {
			loadCachedNews();
		}else if (newsVo == null) {
			requestNews();
		}
	}
	@Override
	public void onLoadData() {
		super.onLoadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		if (isVisible) {
			// News is fetched again on every show, and the last measured height is re-applied to
			// the pager.
			requestNews();
			if(listParams!=null&&viewPager!=null&&viewPager.getCurrentItem()==pagerIndex) {
				viewPager.setLayoutParams(listParams);
			}
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		if (response instanceof RawResponse) {
			RawResponse binResponse = (RawResponse) response;
			// Drops replies to any request other than the latest one.
			if (request != null && request == this.request) {
				// Decoded with the platform default charset.
				String content = new String(binResponse.getData());  //取出结果

				onNewsPageLoaded(this.request.getUrl(), content);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
