/*
 * Fetches one page of either news feed over HTTP and passes the outcome to every registered
 * listener. Each request carries its mode as the request tag. One shared ResponseListener reads
 * that tag back and calls deliver, so all pages of both feeds end in the same static listener
 * list. Listeners should be added before a page is requested and removed when no longer wanted.
 */
package com.android.dazhihui.push;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯流的分页请求：个性化资讯（mode 1，地址 R.string.NEWS_PERSONALIZED_URL）与资讯（mode 2，
 * R.string.NEWS_PAGE_URL），页码以参数 page 传。应答交给登记的每个 NewsResponseListener：
 * rc 0 成功（response 为应答正文），1 失败（超时或网络异常）；mode 说明是哪一种请求。
 */
public class NewsRequest {
	public static final int MODE_PERSONALIZED = 1;
	public static final int MODE_NEWS = 2;

	public interface NewsResponseListener {
		void onResponse(String response, int rc, int mode);
	}

	private static final List<NewsResponseListener> listeners = new ArrayList<NewsResponseListener>();

	/**
	 * A listener added twice is kept only once, so it hears each response a single time.
	 */
	public static void addListener(NewsResponseListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(NewsResponseListener listener) {
		listeners.remove(listener);
	}

	public static void requestPersonalizedPage(int page) {
		request(R.string.NEWS_PERSONALIZED_URL, page, MODE_PERSONALIZED);
	}

	public static void requestNewsPage(int page) {
		request(R.string.NEWS_PAGE_URL, page, MODE_NEWS);
	}

	/** 请求只弱引用其监听者，故监听者放在静态字段里；mode 记在请求的 tag 上。 */
	private static final ResponseListener responseListener = new ResponseListener() {
		@Override
		public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
			byte[] data = ((RawResponse) netResponse).getData();
			// The reply body is decoded as UTF-8 and reported with rc 0. The tag set in request()
			// supplies the mode.
			deliver(new String(data, StandardCharsets.UTF_8), 0, (Integer) netRequest.getTag());
		}

		@Override
		public void handleTimeout(NetRequest netRequest) {
			// A timeout and a network exception both report rc 1 with a null response, so
			// listeners cannot tell them apart.
			deliver(null, 1, (Integer) netRequest.getTag());
		}

		@Override
		public void netException(NetRequest netRequest, Exception exc) {
			deliver(null, 1, (Integer) netRequest.getTag());
		}
	};

	private static void request(int urlId, int page, int mode) {
		HttpRequest request = new HttpRequest();
		request.setUrl(DzhApplication.getInstance().getString(urlId));
		request.getParams().put("page", String.valueOf(page));
		// The mode is stored here because one listener object serves both feeds and reads it back
		// from the tag.
		request.setTag(mode);
		request.setListener(responseListener);
		NetworkManager.getInstance().sendRequest(request);
	}

	private static void deliver(String response, int rc, int mode) {
		// Iterating over a copy lets a listener remove itself, or add another, inside onResponse
		// without a ConcurrentModificationException.
		for (NewsResponseListener l : new ArrayList<NewsResponseListener>(listeners)) {
			l.onResponse(response, rc, mode);
		}
	}
}
