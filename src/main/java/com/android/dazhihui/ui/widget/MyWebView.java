/*
 * Hosts web pages inside the app, routing every link a page follows and bridging page scripts to
 * native code. The constructors call initWebView, which installs a WebViewClient whose
 * shouldOverrideUrlLoading passes each URL in order through build-flag preprocessing, a
 * blocked-scheme list opened externally, jzaction trade routing, page statistics, StockNavigator
 * parsing and activity launches, returning true on every path so the view never follows a link
 * itself. loadUrl and loadUrlWithTheme share one pipeline: preprocessing or a new-window check,
 * jzaction routing, layer-type tweaks, a theme query parameter and a custom request header. A
 * Handler created on the constructing thread runs script-originated requests to download, delete
 * and list media files in the "fm" cache directory, and reports results back to the page through
 * javascript: URLs. File choosers park their pending callbacks in public fields so the host
 * activity's result handling can complete them.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.download.DownloadManager;
import app.download.DownloadTask;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.cache.CacheFileHelper;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ClinicContentScreen;
import com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.FileProviderUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.TextUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页控件
 */

public class MyWebView extends WebView implements DzhRefreshLayout.ScrollEdgeCallback {

	/**
	 * Stored by the constructors and used instead of getContext() by preHandleUrl, the download
	 * helpers, handleJzAction and handleBrowserFlag.
	 */
	private Context context;

	/**
	 * 全屏显示视频时的容器
	 */
	RelativeLayout videoLayout;

	/**
	 * 正常显示网页时的容器
	 */
	RelativeLayout nonVideoLayout;

	/**
	 * JS与Android交互的桥梁
	 */
	DzhAppJsBridge jsBridge;

	/**
	 * 加载WEB页面监听器
	 */
	private WebViewLoadListener loadListener;

	/**
	 * Base class with no-op defaults, so a caller overrides only the callbacks it needs. Returning
	 * true from shouldInterceptUrl makes shouldOverrideUrlLoading consume the URL right after
	 * StockNavigator parses it, before any of the app's own routing runs.
	 */
	public static class WebViewLoadListener {
		public void onProgressChanged(WebView view, int progress) {}

		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {}

		public void onPageFinished(WebView view, String url) {}

		public void onReceivedTitle(WebView view, String title) {}

		public boolean shouldInterceptUrl(WebView view, String url) {
			return false;
		}
	}

	public void setWebViewLoadListener(WebViewLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * When true, canScrollHorizontally reports this view as scrollable in both directions whatever
	 * the page content, so parents that consult that method treat it as horizontally scrollable.
	 */
	public void setAlwaysCanHorizontallyScroll(boolean alwaysCanHorizontallyScroll) {
		this.alwaysCanHorizontallyScroll = alwaysCanHorizontallyScroll;
	}

	/**
	 * When false, appendThemeStyle adds no themeStyleVs parameter to a URL that lacks one, though
	 * it still rewrites an existing one.
	 */
	private boolean addThemeStyleVs = true;
	private boolean alwaysCanHorizontallyScroll = false;

	/**
	 * 接收js数据监听器
	 */
	public interface ReceiveJsDataListener {
		/**
		 * 接收到js数据
		 * 
		 * @param data
		 *            数据
		 */
		void onReceiveJsData(String data);
	}

	private ReceiveJsDataListener receiveJsDataListener;

	public void setReceiveJsDataListener(ReceiveJsDataListener receiveJsDataListener) {
		this.receiveJsDataListener = receiveJsDataListener;
	}

	public ReceiveJsDataListener getReceiveJsDataListener() {
		return receiveJsDataListener;
	}

	/**
	 * 关闭当前页面的监听器
	 */
	public interface CloseWebViewListener {
		/**
		 * 关闭当前页面
		 */
		void onCloseWebView();
	}

	private CloseWebViewListener closeListener;

	public void setOnCloseWebViewListener(CloseWebViewListener closeListener) {
		this.closeListener = closeListener;
	}

	public CloseWebViewListener getOnCloseWebViewListener() {
		return closeListener;
	}

	/**
	 * 旋转屏幕监听器
	 */
	AutoRotateListener orientationDetector;

	/**
	 * 网页加载进度监听器
	 */
	public interface ProgressListener {
		/**
		 * 加载进度变化
		 * 
		 * @param view
		 *            要监听的网页
		 * @param newProgress
		 *            加载进度
		 */
		void onProgressChanged4(WebView view, int newProgress);
	}

	/**
	 * Notified only by the chrome client that initWebView installs; setVideoLayout replaces that
	 * client with one that forwards progress to loadListener alone.
	 */
	private ProgressListener progressListener = null;

	/**
	 * 设置加载进度监听
	 * 
	 * @param listener
	 *            监听
	 */
	public void setWebViewProgressChangeListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * 获取旋转屏幕监听器
	 * 
	 * @return 旋转屏幕监听器
	 */
	public AutoRotateListener getOrientationDetector() {
		return orientationDetector;
	}

	/**
	 * 设置旋转屏幕监听器
	 * 
	 * @param orientationDetector
	 *            旋转屏幕监听器
	 */
	public void setOrientationDetector(AutoRotateListener orientationDetector) {
		this.orientationDetector = orientationDetector;
	}

	/**
	 * 设置url统计数id
	 * 
	 * @param statisticsCountId
	 *            id
	 */
	public void setStatisticsCountId(int statisticsCountId) {
		this.statisticsCountId = statisticsCountId;
	}

	/**
	 * URL统计数ID，当此值为-1时，表示不进行统计
	 */
	private int statisticsCountId = -1;

	/**
	 * 被禁止的scheme列表
	 */
	private List<String> blockedSchemes = new ArrayList<String>();

	/**
	 * 初始化添加被禁止的scheme
	 */
	private void initBlockedSchemes() {
		// Entries are appended on every call, so this runs once, from initWebView; calling it
		// again would only duplicate entries.
		blockedSchemes.add("weixin");
		blockedSchemes.add("wechat");
		blockedSchemes.add("sinaweibo");
		blockedSchemes.add("weibo");
		blockedSchemes.add("mqq");
		// 阿里系
		blockedSchemes.add("taobao");
		blockedSchemes.add("itaobao");
		blockedSchemes.add("taobaohd");
		blockedSchemes.add("alipay");
		blockedSchemes.add("tmall");
		// 京东
		blockedSchemes.add("openapp.jdmobile");
		// isBlockedScheme matches with List.contains, which is case-sensitive, so each casing a
		// page may use has to be listed separately.
		blockedSchemes.add("openApp.jdMobile");
		blockedSchemes.add("openjd");
		// 苏宁
		blockedSchemes.add("suning");

		// 唯品会
		blockedSchemes.add("vipshop");

		// 美团
		blockedSchemes.add("imeituan");
		// 大众点评
		blockedSchemes.add("dianping");
		// 饿了吗
		blockedSchemes.add("eleme");
		// 百度糯米
		blockedSchemes.add("bainuo");
		// 美团外卖
		blockedSchemes.add("meituanwaimai");

		// 滴滴
		blockedSchemes.add("diditaxi");
		// ctrip
		blockedSchemes.add("ctrip");
		// 去哪儿
		blockedSchemes.add("qunaraphone");
		// 飞猪
		blockedSchemes.add("windvane");
		blockedSchemes.add("taobaotravel");
	}

	/**
	 * 判断是否是需要屏蔽的scheme，屏蔽的scheme交由外部应用打开
	 * 
	 * @param url
	 *            当前url
	 * @return true表示需要屏蔽，false反之
	 */
	private boolean isBlockedScheme(String url) {
		if (url != null && url.contains("://")) {
			String[] sp = url.split("://");
			if (sp != null && sp.length > 0) {
				String scheme = sp[0];
				if (blockedSchemes.contains(scheme)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Set only by destroy(); isDestroyed lets holders avoid calling into a view whose native side
	 * is gone.
	 */
	private boolean destroyed = false;

	/**
	 * Reassigned each time an image-capture chooser launches, pointing at the file the camera
	 * should write; public so result-handling code outside this class can read it.
	 */
	public Uri captureUri;

	private Handler handler = new MessageHandler();

	/**
	 * Dispatches on msg.what: 0 pushes the downloaded-file list to the page, 2 reports a playback
	 * status, 3 deletes a downloaded file, 6 starts a download, and any other code does nothing.
	 * Each case runs on the thread that owns this handler.
	 */
	private final class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshDownloadList();
				break;
			case 2:
				// Bundle.getInt returns 0 for an absent key, so a message without id or status
				// reports 0 for it.
				int musicId = msg.getData().getInt("id");
				int musicState = msg.getData().getInt("status");
				try {
					JSONObject json = new JSONObject();
					json.put("id", musicId);
					json.put("status", musicState);
					// Calls the page function playDone with a JSON object: id 7 and status 1 give
					// javascript:playDone({"id":7,"status":1}). It goes through this class's
					// loadUrl, where appendThemeStyle leaves javascript: URLs untouched.
					loadUrl("javascript:playDone(" + json.toString() + ")");
				} catch (JSONException e) {

				}
				break;
			case 3:
				final String id = msg.getData().getString("id");
				// Listing and deleting files run on a background thread; onPostExecute returns to
				// the main thread and pushes the refreshed list to the page whether or not a file
				// was removed.
				new AsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						try {
							String gid = params[0];
							List<File> downloadFiles = listDownloadFiles(getDownloadDir(context));
							if (downloadFiles != null && downloadFiles.size() > 0) {
								for (File f : downloadFiles) {
									String name = f.getName();
									// A file matches when its name before the last dot equals the
									// id, so id "12" matches "12.mp3", and only the first match is
									// deleted. A name with no dot makes substring throw, which the
									// catch below turns into a false result.
									String curId = name.substring(0, name.lastIndexOf("."));
									if (curId.equals(gid)) {
										f.delete();
										Functions.logDebug("download", "删除文件" + curId + "成功");
										return true;
									}
								}
							}
						} catch (Exception e) {
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean aBoolean) {
						refreshDownloadList();
					}
				}.execute(id);

				break;
			case 6:
				String data = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(data);
					int mediaId = json.optInt("id");
					String mediaUrl = json.optString("url");
					int dotIndex = mediaUrl.lastIndexOf('.');
					String filename = mediaId + (dotIndex >= 0 ? mediaUrl.substring(dotIndex) : "");
					File downloadFile = getDownloadDir(context);
					DownloadTask task = new DownloadTask();
					task.url = mediaUrl;
					task.fileName = filename;
					task.folder = downloadFile;
					// The manager is built lazily on the first download; its completion callback
					// posts code 0 so the list refresh runs on this handler.
					if (downloadManager == null) {
						initDownloadManager();
					}
					downloadManager.startDownload(task);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each send method wraps one string in a Bundle and posts it, so callers on other threads hand
	 * the work to the handler's thread.
	 */
	public void sendCallbackMessage(String data) {
		Message msg = new Message();
		msg.what = 4;
		msg.getData().putString("data", data);
		handler.sendMessage(msg);
	}

	public void sendDownloadMessage(String data) {
		Message msg = new Message();
		msg.what = 6;
		msg.getData().putString("data", data);
		handler.sendMessage(msg);
	}

	public void sendDeleteFileMessage(String id) {
		Message msg = new Message();
		msg.what = 3;
		msg.getData().putString("id", id);
		handler.sendMessage(msg);
	}

	public void sendDataMessage(String data) {
		Message msg = new Message();
		msg.what = 5;
		msg.getData().putString("data", data);
		handler.sendMessage(msg);
	}

	private DownloadManager downloadManager;

	public MyWebView(Context context) {
		// Passes null attributes so every constructor ends in initWebView.
		this(context,null);
	}

	public MyWebView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// With a transparent background the parent's background shows wherever the page paints
		// nothing.
		setBackgroundColor(Color.TRANSPARENT);
		initWebView();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
		initWebView();
	}

	/**
	 * 是否启用URL预处理
	 */
	private boolean preHandleEnabled;

	private void initWebView() {
		initBlockedSchemes();
		// 标记是否允许进行URL预处理
		preHandleEnabled = true;
		// Under build flag 8646 the user agent gains a " cdzq" suffix; the same flag gates URL
		// preprocessing and the new-window flag elsewhere in this class.
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
			String userAgent = getSettings().getUserAgentString();
			getSettings().setUserAgentString(userAgent + " cdzq");
		}
		setWebViewClient(new WebViewClient() {

			// Each check below may consume the URL and return, so their order sets precedence.
			// Every path returns true, so the WebView never navigates on its own; a link meant for
			// this view is loaded again explicitly, through loadUrl or by openPage receiving this
			// view.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 禁用URL预处理
				preHandleEnabled = false;
				// 是否需要对URL进行预处理
				if (com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
					// The URL is rewritten before any matching so every later check sees the
					// preprocessed form.
					url = preHandleUrl(url);
				}

				try {
					// A blocked scheme goes to whatever app handles it through ACTION_VIEW; when
					// none is installed the ActivityNotFoundException is swallowed and the link is
					// still consumed, leaving the page as it was.
					if (isBlockedScheme(url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
						return true;
					}
				} catch (ActivityNotFoundException e) {
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}

				// handleJzAction consumes any URL containing key=jzaction, after routing it and
				// possibly finishing the current activity.
				if (handleJzAction(url)) {
					return true;
				}

				if (url.startsWith("http://shsj.dzh.com.cn") && url.contains("actID")) {
					// param runs to the end of the URL, so actID=100 has to be the last parameter;
					// "...&actID=100&x=1" falls through to the later handling.
					String param = url.substring(url.indexOf("actID="));
					if (param.equals("actID=100")) {
						String strAdvisor = "";
						// The advisor id is the text between "advisor=" and "&actID", skipping the
						// 8 characters of "advisor=": "...?advisor=A1&actID=100" yields "A1".
						int start = url.indexOf("advisor=");
						int end = url.indexOf("&actID");
						start += 8;
						strAdvisor = url.substring(start, end);
						Intent linkIntent = new Intent();
						Bundle linkBundle = new Bundle();
						linkBundle.putString("advisorId", strAdvisor);
						linkIntent.setClass(getContext(), ClinicContentScreen.class);
						linkIntent.putExtras(linkBundle);
						getContext().startActivity(linkIntent);
						return true;
					}
				}
				// 执行页面统计
				if (statisticsCountId != -1) {
					String originalUrl = view.getOriginalUrl();
					if (originalUrl == null) {
						originalUrl = view.getUrl();
					}
					String base = TextUtils2.getUrlDirectory(originalUrl);
					String statUrl = url;
					// 如果URL和base是从同一个URL跳转而来，那么只是需要统计base之后的字符串即可
					if (!TextUtils.isEmpty(base) && url.startsWith(base)) {
						statUrl = url.substring(base.length(), url.length());
					}
					Functions.recordStatistics(statUrl, statisticsCountId);
				}
				// 如果是统计接口
				if (url.startsWith("talkingdata")) {
					handleTalkingData(url);
				} else {
					// Parts used here: [0] a mode code ("1" view intent, "3" default browser, "2"
					// openPage with this view, anything else openPage without it), [1] the target
					// URL, [2] a boolean string.
					String[] urlArray = StockNavigator.parseUrl(url, "");
					String resultUrl = urlArray[1];
					boolean shouldFinishPage = Boolean.parseBoolean(urlArray[2]);
					if (MyWebView.this.loadListener != null && MyWebView.this.loadListener.shouldInterceptUrl(view, resultUrl)) {
						return true;
					}
					// 短线精灵特殊处理，加上短线精灵特殊scheme
					if (ShortThreadSettings.getInstance().isEnabled() &&
							resultUrl.startsWith("appurldxjl://")) {
						String next = resultUrl.substring(13);
						next = next.replace("/0t2t/", ":");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", next);
						intent.setClass(getContext(), BrowserActivity.class);
						intent.putExtras(bundle);
						// FLAG_ACTIVITY_NEW_TASK is added only when the context is not an
						// Activity, since startActivity from any other context requires it.
						if (getContext()instanceof Activity) {
						}else {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						getContext().startActivity(intent);
					} else if (urlArray[0].equals("1")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(resultUrl);
						intent.setData(uri);
						getContext().startActivity(intent);
					} else if (urlArray[0].equals("3")) {// 外部浏览器打开
						StockNavigator.openDefault(resultUrl, getContext());
						return true;
					} else {
						// An account-opening URL containing "pages_android" opens BrowserActivity
						// with the HTML5_ACCOUNT extras, installing an empty PhotoVerifyConfig
						// first when none exists.
						if (resultUrl != null && resultUrl.startsWith("http://www.welansh.com")) {
							// 开户网址，启动开户流程
							if (resultUrl.contains("pages_android")) {
								Bundle bundle = new Bundle();
								bundle.putBoolean("HTML5_ACCOUNT", true);
								bundle.putString("HTML5_ACCOUNT_URL", resultUrl);
								if (ConfigManager.getInstance().getPhotoVerifyConfig() == null) {
									DataUtils.PhotoVerifyConfig photoVerifyConfig = new DataUtils.PhotoVerifyConfig();
									ConfigManager.getInstance().setPhotoVerifyConfig(photoVerifyConfig);
								}
								bundle.putString("HTML5_ACCOUNT_URL", resultUrl);
								Intent intent = new Intent(getContext(), BrowserActivity.class);
								intent.putExtras(bundle);
								getContext().startActivity(intent);
								return true;
							}
						}
						// 交易跳转的特殊网址，使用交易拦截逻辑
						if ((resultUrl.contains("DZHSPECIAL=272") || resultUrl
								.contains("CDZQSPECIAL=272")) && com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
							// Under flag 8646, URLs with either SPECIAL=272 marker go to
							// RedirectUtil with code 5009; the context is cast to Activity, so
							// this path needs an Activity context.
							RedirectUtil
									.resolveIntent(new RedirectServiceData(5009, null, (Activity) getContext(), resultUrl));
						} else {
							String tel = getContext().getString(R.string.browser_tel);
							String customerPhoneNumber = getContext().getString(R.string.browserphonenumber);
							// Only the configured customer number is handed to the dialer with
							// ACTION_DIAL, which shows the number without placing a call; any
							// other tel link is consumed with no action.
							if (resultUrl.startsWith(tel)) {
								Uri uri;
								if (resultUrl.equals(customerPhoneNumber)) {
									uri = Uri.parse(resultUrl);
									Intent intent = new Intent(Intent.ACTION_DIAL, uri);
									getContext().startActivity(intent);
								}
							} else if (resultUrl.equals("http://sq.dzh.com.cn/vote/index/id/28")) {
								// 投票页面在当前窗口加载
								loadUrl(resultUrl);
							} else {
								// The current page's directory is passed to openPage along with
								// the target; an activity set through setActivity takes priority
								// over casting the context.
								String originalUrl = view.getOriginalUrl();
								if (originalUrl == null) {
									originalUrl = view.getUrl();
								}
								String base = TextUtils2.getUrlDirectory(originalUrl);
								if (urlArray[0].equals("2")) {
									StockNavigator.openPage(activity == null ? (Activity) getContext() : activity, MyWebView.this, resultUrl,
											base);
								} else {
									StockNavigator.openPage(activity == null ? (Activity) getContext() : activity, null, resultUrl, base);
								}
							}
						}
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (MyWebView.this.loadListener != null) {
					MyWebView.this.loadListener.onReceivedError(view, request, error);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (MyWebView.this.loadListener != null) {
					MyWebView.this.loadListener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (MyWebView.this.loadListener != null) {
					MyWebView.this.loadListener.onPageFinished(view, url);
				}
				// After every page finishes, the user info JSON is passed to the page function
				// setUser.
				loadUrl("javascript:setUser(" + DzhAppJsBridge.getUseruserInfoJson() + ")");
			}

		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (MyWebView.this.loadListener != null) {
					MyWebView.this.loadListener.onProgressChanged(view, newProgress);
				}
				if (progressListener != null) {
					progressListener.onProgressChanged4(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!TextUtils.equals(title.replaceFirst("http://", "").replaceFirst("https://", ""), getUrl().replaceFirst("http://", "").replaceFirst("https://", ""))) {
					if (MyWebView.this.loadListener != null) {
						MyWebView.this.loadListener.onReceivedTitle(view, title);
					}
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				promptGeolocation(origin, callback);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
				// A script alert shows as a long toast instead of a dialog; cancelling the result
				// and returning true tells WebView the alert is handled, so the script continues.
				if (getContext() != null && !TextUtils.isEmpty(message)) {
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				}
				result.cancel();
				return true;
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Only one Uri[] callback is kept; an earlier unanswered one is completed with
				// null so the page's previous request does not stay pending.
				if (uploadMessageArray != null) {
					uploadMessageArray.onReceiveValue(null);
					uploadMessageArray = null;
				}
				uploadMessageArray = filePathCallback;
				for (String type : fileChooserParams.getAcceptTypes()) {
					if ("video/*".equals(type)) {
						try {
							Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
							return true;
						} catch (Exception e) {
							// On a launch failure the callback is dropped and false is returned,
							// telling WebView that no chooser was shown.
							uploadMessageArray = null;
							return false;
						}
					} else if ("image/*".equals(type)) {
						try {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The grant flags together with the ClipData holding the output URI
							// extend read and write access on that FileProvider URI to the camera
							// app.
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							captureUri = createCaptureUri(".jpg");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
							intent.setClipData(ClipData.newUri(getContext().getContentResolver(), "com.android.dazhihui", captureUri));
							Intent[] ins = new Intent[] { intent };
							Intent chooser = new Intent(Intent.ACTION_CHOOSER);
							chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, ins);
							chooser.putExtra(Intent.EXTRA_INTENT, fileChooserParams.createIntent());
							((Activity) getContext()).startActivityForResult(Intent.createChooser(chooser, "File Browser"), FILE_CHOOSER_RESULT_CODE);
							return true;
						} catch (Exception e) {
							uploadMessageArray = null;
							return false;
						}
					}
				}
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				try {
					((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
				} catch (Exception e) {
					uploadMessageArray = null;
					return false;
				}
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "image/*");
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, "image/*", "*");
			}

			public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// 已有未返回的回调时不再接收
				if (uploadMessage != null) {
					return;
				}
				uploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				if ("image/*".equals(acceptType)) {
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");// 文件类型
					((Activity) getContext()).startActivityForResult(i, 2456);
				} else if ("video/*".equals(acceptType)) {
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					((Activity) getContext()).startActivityForResult(intent, 2456);
				} else if ("audio/*".equals(acceptType)) {
					Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					((Activity) getContext()).startActivityForResult(intent, 2456);
				} else {
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");// 文件类型
					((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), 2456);
				}
			}
		});

		// 下载链接交由外部打开
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Download links are handed to an external app through ACTION_VIEW, and when this
				// view sits in an Activity, that activity is finished right after.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});

		// Under flags 8678 and 8650 the user agent gains a token carrying the app's version name.
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8678 || com.android.dazhihui.util.AppConfig.getFlag() == 8650) {
			String userAgent = getSettings().getUserAgentString();
			getSettings().setUserAgentString(userAgent + " " + "DAZHIHUI/" + AppConfig.getInstance().getVersionName());
		}

		getSettings().getUserAgentString();
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		//隐藏放大缩小按钮
		getSettings().setDisplayZoomControls(false);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		getSettings().setSavePassword(false);
		//允许h5使用地理位置
		getSettings().setGeolocationEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// With LOAD_NO_CACHE each page is fetched from the network; DOM storage below lets pages
		// keep script storage across loads.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 兼容模式加载http和https混合的页面
		}

		// The view itself is exposed to script so pages can call preventParentTouchEvent; on API
		// 17 and later only methods marked @JavascriptInterface are reachable from script.
		addJavascriptInterface(this, "TouchEventIntercept");// TouchEventIntercept
															// 这个名字需要与js对应
		//h5，js和android交互方式
		jsBridge = new DzhAppJsBridge();
		// The bridge gets this view before registration so its callbacks can reach back into it;
		// setTitleView also forwards to it.
		jsBridge.setWebView(this);
		addJavascriptInterface(jsBridge, "DzhAppJs");
	}

	/**
	 * 使用配置中下发的JS函数对URL进行预处理，函数由交易预处理接口执行
	 * 
	 * @param url
	 *            原始url
	 * @return 预处理后的url
	 */
	private String preHandleUrl(String url) {
		// Reads a JSON config from the CD_PUBLIC_OBJECT preference, seeding it from the bundled
		// asset on first use, takes its CDZQPreHandleURL script and extracts the function name
		// between "function" and the first "(": "function pre(u){...}" gives "pre". Script, name
		// and URL go to RedirectUtil with code 5026, and the returned Intent's "url" extra is the
		// result.
		String js = "";
		String function = "";
		AppPreferences appPreferences = AppPreferences.getInstance(context);
		String publicSetting = appPreferences.getString("CD_PUBLIC_OBJECT");
		if (TextUtils.isEmpty(publicSetting)) {
			try {
				InputStream in = context.getAssets().open("8646_WebService.txt");
				publicSetting = Functions.readStream(in);
				// Cached so the asset is read only once; if reading fails the error is logged and
				// parsing goes on with whatever publicSetting holds.
				appPreferences.putString("CD_PUBLIC_OBJECT", publicSetting);
			} catch (IOException e) {
				Functions.logError(e);
			}
		}
		try {
			JSONObject obj = new JSONObject(publicSetting);
			js = obj.getString("CDZQPreHandleURL");
			function = js.substring(js.indexOf("function") + "function".length(), js.indexOf("(")).trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("js", js);
		bundle.putString("functionName", function);
		bundle.putString("functionParam", url);
		Intent ins = RedirectUtil.resolveIntent(new RedirectServiceData(null, null,
                bundle, 0, 5026));
		return ins.getStringExtra("url");
	}

	/**
	 * 处理jzaction的跳转交易
	 * 
	 * @param url
	 * @return true表示已处理
	 */
	private boolean handleJzAction(String url) {
		// Routes by the loginType parameter (default "0"). Type 1 goes to RedirectUtil with code
		// 5027 and type 9 when logged in, else opens MobileLoginJz. Types 2 and 3 route the same
		// way only when logged in with tradeType 0 or 1; otherwise they store the data with a
		// gotoFlag in TradeManager and set tradeType, launching nothing. Any other value routes
		// directly. A missing param yields data "abc".
		if (url.contains("key=jzaction")) {
			String accountTypeStr = StockNavigator.getUrlParam("loginType", url, "0");
			int loginType = Functions.parseIntValue(accountTypeStr);
			String data = StockNavigator.getUrlParam("param", url, "abc");
			Bundle extras = new Bundle();
			if (loginType == 1) {
				// 普通
				if (TradeUtils.isLoggedIn()) {
					extras.putInt("type", 9);
					extras.putString("data", data);
					RedirectUtil.resolveIntent(new RedirectServiceData(context, null, extras, 0, 5027));
				} else {
					extras.putString("data", data);
					AppContext.getInstance().getCurrentActivity().startScreen(MobileLoginJz.class, extras);
				}
			}else if (loginType == 2) {
				// 特殊id:普通
				if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
					extras.putInt("type", 9);
					extras.putString("data", data);
					RedirectUtil.resolveIntent(new RedirectServiceData(context, null, extras, 0, 5027));
					
				}else {
					extras.putString("data", data);
					extras.putString("gotoFlag", "jz_special_putong");
					TradeManager.getInstance().setArguments(extras);
					TradeUtils.tradeType = 0;
				}
			}else if (loginType == 3) {
				// 特殊id:信用
				if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
					extras.putInt("type", 9);
					extras.putString("data", data);
					RedirectUtil.resolveIntent(new RedirectServiceData(context, null, extras, 0, 5027));
				}else {
					extras.putString("data", data);
					extras.putString("gotoFlag", "jz_special_margin");
					TradeManager.getInstance().setArguments(extras);
					TradeUtils.tradeType = 1;
				}
			}else {
				extras.putInt("type", 9);
				extras.putString("data", data);
				RedirectUtil.resolveIntent(new RedirectServiceData(context, null, extras, 0, 5027));
			}
			// Runs on every jzaction path, including right after the login screen is started, so
			// the current activity closes unless it is MainScreen.
			if (!(AppContext.getInstance().getCurrentActivity() instanceof MainScreen)) {
				AppContext.getInstance().getCurrentActivity().finish();
			}
			return true;
		}
		return false;
	}


	@Override
	public boolean canScrollHorizontally(int direction) {
		// Either the page really can scroll or the override set by setAlwaysCanHorizontallyScroll
		// forces true.
		return super.canScrollHorizontally(direction) || alwaysCanHorizontallyScroll;
	}

	/**
	 * 供JS调用，阻止父级ViewPager拦截触摸事件
	 * 
	 * @param state
	 */
	@JavascriptInterface
	public void preventParentTouchEvent(int state) {
		// Only state 0 acts, asking the nearest MyViewPager ancestor not to intercept touches;
		// other values do nothing, and nothing here turns interception back on.
		if (state == 0) {
			MyViewPager viewPager = findViewPager(MyWebView.this.getParent());
			if (viewPager != null) {
				viewPager.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/**
	 * 网页滚动到顶部时才允许下拉刷新
	 */
	@Override
	public boolean isTopReached() {
		// getTop() >= 0 also requires that the view is not shifted above its parent's top edge.
		return getScrollY() == 0 && getTop() >= 0;
	}

	/**
	 * Walks up the parent chain recursively, returning the nearest MyViewPager or null once the
	 * root is passed.
	 */
	private MyViewPager findViewPager(ViewParent pNode) {
		if (pNode != null) {
			if (pNode instanceof MyViewPager) {
				return ((MyViewPager) pNode);
			} else {
				return findViewPager(pNode.getParent());
			}
		}
		return null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Exceptions thrown by the framework while updating scroll are logged and swallowed so
		// scrolling cannot crash the host.
		try {
			super.onScrollChanged(l, t, oldl, oldt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOverScrollMode(int mode) {
		// Same guard as onScrollChanged: a failure while setting the mode is logged instead of
		// propagated.
		try {
			super.setOverScrollMode(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		// The flag is set after super.destroy(), so isDestroyed turns true only once the platform
		// teardown has returned.
		super.destroy();
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * When set, preferred over casting getContext() for openPage and passed to the application's
	 * URL handler.
	 */
	public Activity activity;

	public void setTitleView(View view) {
		// jsBridge is created in initWebView, so it exists once construction finishes.
		jsBridge.setTitle(view);
	}

	@Override
	public void loadUrl(String url) {
		// Null or empty URLs are ignored. The rest runs in order: flag 8646 preprocessing or the
		// new-window check, flag 8650 jzaction routing, layer-type changes, the theme parameter,
		// then the load with a header carrying the app version.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
			if (preHandleEnabled) {
				url = preHandleUrl(url);
			} else {
				// 带有新窗口标记时在新窗口打开
				if (!handleBrowserFlag(url)) {
					return;
				}
			}
			// Layer types set here stay for later pages, since nothing in this class resets them.
			if (url.contains("cdvshow")) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
		// jzaction跳转交易
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8650) {
			if (handleJzAction(url)) {
				return;
			}
		}
		if(url.contains("aia.dzh.com.cn/index.php")){
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}
		// The theme comes from the app config; loadUrlWithTheme takes it from its caller instead.
		url = appendThemeStyle(url, AppConfig.getInstance().getLookFace(), addThemeStyleVs);
		Map<String, String> headMap = new HashMap<>();
		headMap.put("httpdzh", "dzh-android-" + AppConfig.getInstance().getVersionName());
		try {
			// A NullPointerException from the platform load is swallowed, leaving the view on its
			// current page.
			super.loadUrl(url, headMap);
		} catch (NullPointerException e) {
		}
	}

	public void setAddThemeStyleVs(boolean addThemeStyleVs) {
		this.addThemeStyleVs = addThemeStyleVs;
	}

	/**
	 * Same pipeline as loadUrl, except that the theme parameter follows the given lookFace.
	 */
	public void loadUrlWithTheme(String url, LookFace lookFace) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
			if (preHandleEnabled) {
				url = preHandleUrl(url);
			} else {
				// 带有新窗口标记时在新窗口打开
				if (!handleBrowserFlag(url)) {
					return;
				}
			}
			if (url.contains("cdvshow")) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		if (com.android.dazhihui.util.AppConfig.getFlag() == 8650) {
			if (handleJzAction(url)) {
				return;
			}
		}
		if(url.contains("aia.dzh.com.cn/index.php")){
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}
		url = appendThemeStyle(url, lookFace, addThemeStyleVs);
		Map<String, String> headMap = new HashMap<>();
		headMap.put("httpdzh", "dzh-android-" + AppConfig.getInstance().getVersionName());
		try {
			super.loadUrl(url, headMap);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public boolean isBottomReached() {
		return false;
	}

	/**
	 * 给浏览器的URL地址拼接相应的主题区分参数
	 * 
	 * @param oldUrl
	 *            老的URL地址
	 * @param lookFace
	 *            当前主题
	 * @param addThemeStyleVs
	 *            是否添加主题样式控制
	 * @return 主题化之后的URL地址
	 */
	public static String appendThemeStyle(String oldUrl, LookFace lookFace, boolean addThemeStyleVs) {
		if (TextUtils.isEmpty(oldUrl)) {
			return "";
		}
		if (oldUrl.contains("javascript:")) {
			return oldUrl;
		}
		if (oldUrl.contains("themeStyleVs=")) {
			if (lookFace == LookFace.WHITE) {
				// "...?a=1&themeStyleVs=0&b=2" under WHITE becomes "...?a=1&themeStyleVs=1&b=2".
				oldUrl = replaceQueryParam(oldUrl, "themeStyleVs=", "1");
			} else {
				oldUrl = replaceQueryParam(oldUrl, "themeStyleVs=", "0");
			}
		} else {
			if (lookFace == LookFace.WHITE && addThemeStyleVs) {
				if (oldUrl.contains("?")) {
					oldUrl = oldUrl.replace("?", "?themeStyleVs=1&");
				} else {
					oldUrl += "?themeStyleVs=1";
				}
			} else if (lookFace == LookFace.BLACK && addThemeStyleVs) {
				if (oldUrl.contains("?")) {
					oldUrl = oldUrl.replace("?", "?themeStyleVs=0&");
				} else {
					oldUrl += "?themeStyleVs=0";
				}
			}
		}
		return oldUrl;
	}

	/**
	 * 处理收到的talkingData数据
	 * 
	 * @param urlData
	 *            talkingData数据
	 */
	private void handleTalkingData(String urlData) {
		// Passes the activity given to setActivity, or null when none was set.
		DzhApplication.getInstance().handleWebUrl(activity, urlData, MyWebView.this);
	}

	private void promptGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
		// Every choice, including dismissing the dialog, answers the callback; retain is false, so
		// the decision is not remembered and the origin is asked again next time.
		new AlertDialog.Builder(getContext())
				.setMessage(origin + " 请求获取您的位置信息")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
	}

	/**
	 * The Lollipop chooser uses this code with uploadMessageArray while the legacy openFileChooser
	 * path uses 2456 with uploadMessage, so a result handler can tell the two apart.
	 */
	private static final int FILE_CHOOSER_RESULT_CODE = 2457;

	/**
	 * Public so result-handling code can complete and clear it; openFileChooser refuses new
	 * requests while it is non-null.
	 */
	public ValueCallback<Uri> uploadMessage;

	public ValueCallback<android.net.Uri[]> uploadMessageArray;

	public RelativeLayout getVideoLayout() {
		return videoLayout;
	}

	public void setVideoLayout(RelativeLayout videoLayout) {
		// Replaces the chrome client set in initWebView. nonVideoLayout is read here, so
		// setNonVideoLayout has to be called first or null is passed. The new client repeats file
		// chooser, geolocation and alert handling, but forwards progress only to loadListener and
		// titles without comparing them to the URL.
		this.videoLayout = videoLayout;
		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, MyWebView.this) {

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "image/*");
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, "image/*", "*");
			}

			public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

				Functions.log("GUH", "openFileChooser uploadMsg=" + uploadMsg + " acceptType=" + acceptType + " capture=" + capture);

				// 已有未返回的回调时不再接收
				if (uploadMessage != null) {
					return;
				}
				uploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				if ("image/*".equals(acceptType)) {
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");// 文件类型
					((Activity) getContext()).startActivityForResult(i, 2456);
				} else if ("video/*".equals(acceptType)) {
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					((Activity) getContext()).startActivityForResult(intent, 2456);
				} else if ("audio/*".equals(acceptType)) {
					Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					((Activity) getContext()).startActivityForResult(intent, 2456);
				} else {
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");// 文件类型
					((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), 2456);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// 由用户选择准许或拒绝
				promptGeolocation(origin, callback);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
				if (getContext() != null && !TextUtils.isEmpty(message)) {
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

				}
				result.cancel();
				return true;
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<android.net.Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				if (uploadMessageArray != null) {
					uploadMessageArray.onReceiveValue(null);
					uploadMessageArray = null;
				}
				uploadMessageArray = filePathCallback;
				for (String type : fileChooserParams.getAcceptTypes()) {
					if ("video/*".equals(type)) {
						try {
							Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
							return true;
						} catch (Exception e) {
							uploadMessageArray = null;
							return false;
						}
					} else if ("image/*".equals(type)) {
						try {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							captureUri = createCaptureUri(".jpg");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
							intent.setClipData(ClipData.newUri(getContext().getContentResolver(), "com.android.dazhihui", captureUri));
							Intent[] ins = new Intent[] { intent };
							Intent chooser = new Intent(Intent.ACTION_CHOOSER);
							chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, ins);
							chooser.putExtra(Intent.EXTRA_INTENT, fileChooserParams.createIntent());
							// Unlike the client in initWebView, when the page asks for capture the
							// camera intent is launched alone, without the picker.
							if (fileChooserParams.isCaptureEnabled()) {
								((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
							} else {
								((Activity) getContext()).startActivityForResult(Intent.createChooser(chooser, "File Browser"), FILE_CHOOSER_RESULT_CODE);
							}
							return true;
						} catch (Exception e) {
							uploadMessageArray = null;
							return false;
						}
					}
				}
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				try {
					((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
				} catch (Exception e) {
					uploadMessageArray = null;
					return false;
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (MyWebView.this.loadListener != null) {
					MyWebView.this.loadListener.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (MyWebView.this.loadListener != null) {
					MyWebView.this.loadListener.onReceivedTitle(view, title);
				}
			}

		};
		webChromeClient.setFullscreenListener(new VideoEnabledWebChromeClient.FullscreenListener() {
			@Override
			public void onFullscreenChanged(boolean fullscreen) {
				// Entering fullscreen sets fullscreen and keep-screen-on flags, dims system UI and
				// allows either landscape; leaving clears them and forces sensor portrait. It acts
				// on AppContext's current activity, not on this view's context.
				if (fullscreen) {
					WindowManager.LayoutParams attrs = AppContext.getInstance().getCurrentActivity().getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					AppContext.getInstance().getCurrentActivity().getWindow().setAttributes(attrs);
					AppContext.getInstance().getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					AppContext.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					WindowManager.LayoutParams attrs = AppContext.getInstance().getCurrentActivity().getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					AppContext.getInstance().getCurrentActivity().getWindow().setAttributes(attrs);
					AppContext.getInstance().getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					AppContext.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				clearFocus();
				// orientationDetector is dereferenced here, so setOrientationDetector has to be
				// called before a video goes fullscreen.
				orientationDetector.setLocked(fullscreen);
			}
		});
		setWebChromeClient(webChromeClient);
	}

	public RelativeLayout getNonVideoLayout() {
		return nonVideoLayout;
	}

	public void setNonVideoLayout(RelativeLayout nonVideoLayout) {
		this.nonVideoLayout = nonVideoLayout;
	}

	public Activity getmActivity() {
		return activity;
	}

	/**
	 * 是否允许处理&CDZQNEWWEBWINDOW=1的标记字段
	 * 
	 * @param url
	 *            原始url
	 * @return true表示不需要处理，false反之
	 */
	private boolean handleBrowserFlag(String url) {
		// A URL containing "&CDZQNEWWEBWINDOW=1" opens in a new BrowserActivity with the marker
		// removed, and false tells the caller to stop: "h?a=1&CDZQNEWWEBWINDOW=1" opens "h?a=1".
		// The marker has to follow "&", so "?CDZQNEWWEBWINDOW=1" is not matched.
		boolean shouldRun = true;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("&CDZQNEWWEBWINDOW=1")) {
				// 需要在新的WebView窗口打开当前url
				url = url.replace("&CDZQNEWWEBWINDOW=1", "");
				Intent intent = new Intent(context, BrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", url);
				intent.putExtras(bundle);
				context.startActivity(intent);
				shouldRun = false;
			}
		}
		return shouldRun;
	}

	/**
	 * Collects the id (name before the last dot) of every file under the download directory,
	 * skipping names that start with "cache", and passes them to the page function
	 * getDownloadedList: files "12.mp3" and "15.mp3" give ["12","15"], and an empty directory
	 * gives [].
	 */
	private void refreshDownloadList() {
		File dir = getDownloadDir(context);
		List<File> files = listDownloadFiles(dir);
		final JSONArray array = new JSONArray();
		if (files != null && files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				String name = file.getName();
				// 跳过缓存文件
				if (!name.startsWith("cache")) {
					String id = name.substring(0, name.lastIndexOf("."));
					array.put(id);
				}
			}
		}
		loadUrl("javascript:getDownloadedList(" + array.toString() + ")");
		Functions.logDebug("download", "updateFMDownLoadState()(" + array.toString() + ")");
	}

	private void initDownloadManager() {
		if (downloadManager == null) {
			// onComplete may arrive off the main thread; posting code 0 moves the list refresh
			// onto the handler.
			downloadManager = new DownloadManager(context, new DownloadManager.DownloadListener() {
				@Override
				public void onComplete() {
					// 下载完成需要更新
					handler.sendMessage(handler.obtainMessage(0));
					Functions.logDebug("download", "onDownloadCompletion");
				}
			});
		}
	}

	public static String replaceQueryParam(String oldUrl, String fromStr, String toStr) {
		// Only the first occurrence is considered, and only when it follows "&" or "?"; otherwise
		// the URL comes back unchanged. The value runs up to the next "&": "h?x=1&k=0&y=2" with
		// "k=" and "1" gives "h?x=1&k=1&y=2"; with no later "&", the rest of the URL is replaced.
		int index = oldUrl.indexOf(fromStr);
		if (index > 0) {
			String preStr = String.valueOf(oldUrl.charAt(index - 1));
			if (preStr.equals("&") || preStr.equals("?")) {
				int i = oldUrl.indexOf("&", index);
				StringBuffer buffer = new StringBuffer();
				buffer.append(oldUrl.substring(0, index + fromStr.length()));
				buffer.append(toStr);
				if (i > 0) {
					buffer.append(oldUrl.substring(i));
				}
				oldUrl = buffer.toString();
			}
		}
		return oldUrl;
	}

	/**
	 * The writer in case 6 and every reader use this directory, so ids stored in file names line
	 * up.
	 */
	public static File getDownloadDir(Context context) {
		return CacheFileHelper.getCacheSubDir(context, "fm");
	}

	/**
	 * Depth-first and recursive, collecting plain files only; a directory that listFiles cannot
	 * read, or a path that is not a directory, contributes nothing.
	 */
	public static List<File> listDownloadFiles(File dir) {
		List<File> files = new ArrayList<File>();
		File[] fs = dir.listFiles();
		if (fs != null) {
			for (File file : fs) {
				if (file.isFile()) {
					files.add(file);
				} else {
					files.addAll(listDownloadFiles(file));
				}
			}
		}
		return files;
	}

	/**
	 * createTempFile builds the name from the current milliseconds, a random part and the suffix.
	 * mkdir creates only the last level, and a second failure returns null. On API 21 and later
	 * the file is shared as a FileProvider content URI, on older releases as a file URI.
	 */
	private Uri createCaptureUri(String suffix) {
		try {
			// 获取DzhMobile主目录
			File pDir = CacheFileHelper.getDzhDir(context);
			File tDir = new File(pDir, "captured_media");

			if (!tDir.exists()) {
				if (!tDir.mkdir()) {
					// 如果创建失败，那么使用sdcard目录
					tDir = new File("/sdcard", "captured_media");
					if (!tDir.exists()) {
						if (!tDir.mkdir()) {
							// 如果仍然创建失败，直接返回null
							return null;
						}
					}
				}
			}
			File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, tDir);
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? FileProvider.getUriForFile(context, FileProviderUtil.getAuthority(), file) : Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void clearHistory() {
		// A failure while clearing history is logged instead of propagated to the caller.
		try {
			super.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
