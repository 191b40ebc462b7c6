/*
 * Shows the news list from one JSON URL, fetched with a "page" parameter. Page 1 is loaded on
 * creation and on pull-to-refresh, and each footer load asks for the page after the last one
 * loaded. Only the latest request is handled: each new request replaces listRequest, and any other
 * response is ignored. Page 1 replaces the adapter's data (and is cached when needCache is set),
 * while later pages are appended. The static helpers keep a set of read news ids in the
 * "news_read" preferences and close advert slots.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.LoadAndRefreshView;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * 一个地址的新闻列表（JSON 同 NewsPersonalizedVo），下拉刷新第 1 页，上拉加载下一页（参数 page，
 * 到 header.totalpage 为止）；行与点击同 NewsListFragment2 的 NewsListAdapter。
 * 已读新闻的 id 记在偏好文件 "news_read" 里。
 */
public class NewsListFragment extends BaseFragment {
	private static final String READ_PREFS = "news_read";

	private String url;
	private String titleName;
	private boolean needCache;
	/**
	 * The last page loaded successfully. It only moves in handleResponse, so a failed load-more
	 * retries the same next page.
	 */
	private int page = 1;
	/**
	 * Identity of the one request whose reply is still wanted; comparing against it drops replies
	 * to requests that have since been superseded.
	 */
	private HttpRequest listRequest;
	private PageLoadTip pageLoadTip;
	private LoadAndRefreshView loadAndRefreshView;
	private NewsListFragment2.NewsListAdapter newsAdapter;
	/** 放在行情页签里时外层的标题栏：列表加载时转它的刷新图标。 */
	private DzhHeader header;

	public static NewsListFragment newInstance(int type, String url, String name, boolean needCache, boolean selfNewsAll) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("url", url);
		bundle.putString("titleName", name);
		bundle.putBoolean("isNeedCache", needCache);
		bundle.putBoolean("self_news_all", selfNewsAll);
		fragment.setArguments(bundle);
		return fragment;
	}

	private static SharedPreferences readPrefs() {
		return DzhApplication.getInstance().getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE);
	}

	/** 关掉资讯列表里位置码为 advCode 的广告：本次运行不再显示，并通知各广告位刷新。 */
	public static void closeAdvert(int advCode) {
		com.android.dazhihui.data.advert.AdvertRepository repository = com.android.dazhihui.data.advert.AdvertRepository.getInstance();
		// Keyed by the decimal string of the code, for example 12 becomes "12".
		repository.closedMap.put(String.valueOf(advCode), true);
		repository.notifyChanged();
	}

	public static boolean isNewsRead(String id) {
		// A null id is never read; otherwise it looks the id up in the stored set, with an empty
		// set as the default.
		return id != null && readPrefs().getStringSet("ids", new HashSet<String>()).contains(id);
	}

	public static void markNewsRead(String id) {
		if (id == null) {
			return;
		}
		// Android requires that the set returned by getStringSet not be modified, so a copy is
		// edited and written back. Adding an id that is already there leaves the set unchanged.
		Set<String> ids = new HashSet<String>(readPrefs().getStringSet("ids", new HashSet<String>()));
		ids.add(id);
		readPrefs().edit().putStringSet("ids", ids).apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			url = getArguments().getString("url");
			titleName = getArguments().getString("titleName");
			needCache = getArguments().getBoolean("isNeedCache");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list_layout, container, false);
		pageLoadTip = (PageLoadTip) view.findViewById(R.id.pageLoadTip);
		loadAndRefreshView = (LoadAndRefreshView) view.findViewById(R.id.loadAndRefreshView);
		loadAndRefreshView.setOnHeaderRefreshListener(new LoadAndRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onRefresh(LoadAndRefreshView v) {
				refresh();
			}
		});
		loadAndRefreshView.setOnFooterLoadListener(new LoadAndRefreshView.OnFooterLoadListener() {
			@Override
			public void onLoadMore(LoadAndRefreshView v, int currentPage, int totalPage) {
				loadMoreData();
			}
		});
		loadAndRefreshView.setPullEnabled(true, true);

		// With caching on, the last saved page-1 result is shown at once and the loading tip is
		// skipped. Otherwise an empty model is used and the loading tip stays until the first
		// reply or failure.
		NewsPersonalizedVo newsVo = needCache ? DzhApplication.getInstance().getConfigManager()
				.readObject(cacheTag(), new TypeToken<NewsPersonalizedVo>() {}) : null;
		if (newsVo == null) {
			newsVo = new NewsPersonalizedVo();
			pageLoadTip.showLoading();
		}
		newsAdapter = new NewsListFragment2.NewsListAdapter(getActivity(), titleName, newsVo);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(newsAdapter);
		// The adapter also serves as the item-click listener, so row clicks are handled by
		// NewsListFragment2.NewsListAdapter.
		listView.setOnItemClickListener(newsAdapter);
		requestPage(1);
		return view;
	}

	private String cacheTag() {
		// The key comes from the URL's hash in hex, for example a hash of 0x1f gives
		// "NewsList_1f"; String.valueOf turns a null url into "null" instead of throwing.
		return "NewsList_" + Integer.toHexString(String.valueOf(url).hashCode());
	}

	@Override
	public void refresh() {
		requestPage(1);
	}

	@Override
	public void loadMoreData() {
		requestPage(page + 1);
	}

	private void requestPage(int pageNo) {
		listRequest = new HttpRequest();
		listRequest.setUrl(url);
		listRequest.getParams().put("page", String.valueOf(pageNo));
		// The page number travels as the tag, so the reply and failure handlers know whether to
		// replace or append without reading the shared page field.
		listRequest.setTag(pageNo);
		registRequestListener(listRequest);
		sendRequest(listRequest);
		if (header != null) {
			header.startRefresh();
		}
	}

	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Replies to superseded requests, or ones arriving after the view is gone, are dropped
		// before touching any view.
		if (request != listRequest || getView() == null) {
			return;
		}
		if (header != null) {
			header.stopRefresh();
		}
		int pageNo = (Integer) request.getTag();
		NewsPersonalizedVo vo = null;
		// Any parse failure, including a response that is not a RawResponse, is treated like an
		// empty reply and goes to showFailure.
		try {
			vo = new Gson().fromJson(new String(((RawResponse) response).getData(), StandardCharsets.UTF_8),
					NewsPersonalizedVo.class);
		} catch (Exception e) {
			vo = null;
		}
		if (vo == null || vo.news == null) {
			showFailure(pageNo);
			return;
		}
		pageLoadTip.dismiss();
		NewsPersonalizedVo newsVo = newsAdapter.getNewsVo();
		// Page 1 replaces both news and header. A later page is also treated as a replacement when
		// the model has no list yet, so appending never hits a null list.
		if (pageNo == 1 || newsVo.news == null) {
			newsVo.news = vo.news;
			newsVo.header = vo.header;
			loadAndRefreshView.stopRefresh(true);
			// Only page-1 results are cached, so a cached screen always starts from the first
			// page.
			if (needCache) {
				DzhApplication.getInstance().getConfigManager().saveObject(cacheTag(), vo);
			}
		} else {
			newsVo.news.addAll(vo.news);
			loadAndRefreshView.resetFooter();
		}
		page = pageNo;
		// The footer's page limit is updated only when totalpage parses as an integer; "abc" or a
		// missing header leaves the earlier limit in place.
		if (vo.header != null && vo.header.getTotalpage() != null) {
			try {
				loadAndRefreshView.setTotalPage(Integer.parseInt(vo.header.getTotalpage()));
			} catch (NumberFormatException e) {
				// 无总页数时不限页
			}
		}
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// Only failures of the current request count; older requests that fail are ignored, just
		// as their replies would be.
		if (request == listRequest) {
			showFailure((Integer) request.getTag());
		}
	}

	@Override
	public void netException(NetRequest request, Exception ex) {
		if (request == listRequest) {
			showFailure((Integer) request.getTag());
		}
	}

	/** 列表为空时显示"点击重新加载"，否则提示一句；失败的页不计入已加载的页 */
	private void showFailure(int pageNo) {
		// The outer spinner is stopped before the view check, so it stops even when the view is
		// already gone.
		if (header != null) {
			header.stopRefresh();
		}
		if (getView() == null) {
			return;
		}
		// Page 1 failed through the pull header and later pages through the footer, so the control
		// that was loading is the one reset.
		if (pageNo == 1) {
			loadAndRefreshView.stopRefresh(false);
		} else {
			loadAndRefreshView.resetFooter();
		}
		// With nothing on screen, a full-page error offers a retry that reloads page 1; with rows
		// already shown, only a toast is displayed so the existing list stays visible.
		if (newsAdapter.getCount() == 0) {
			pageLoadTip.showError("数据加载失败,点击重新加载", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageLoadTip.showLoading();
					refresh();
				}
			});
		} else {
			showToast("数据加载异常");
		}
	}
}
