/*
 * A WebView subclass that configures itself once at construction and forwards page events to one
 * optional WebViewLoadListener. Each link the page follows goes through shouldOverrideUrlLoading,
 * which parses it with StockNavigator.parseUrl and sends it to app screens, external activities,
 * the dialer or StockNavigator.openPage. File uploads keep their callback in uploadMessage and
 * their camera target in capturedMedia, then start an activity with request code 2456, so the
 * hosting Activity must deliver the result. The static currentUrl and sharedUrl are shared by
 * every instance. Several paths cast the context to Activity, so the view must be created with an
 * Activity.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.cache.CacheFileHelper;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.config.FundJump;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.TextUtils2;

import java.io.File;
import java.io.IOException;

public class MyWebVeiw extends WebView implements DzhRefreshLayout.ScrollEdgeCallback{
	private Context context;
	private GestureDetector gestureDetector;

	/**
	 * -1 means no id was set through setStatisticsCountId; only shouldOverrideUrlLoading reads it.
	 */
	private int statisticsCountId = -1;
	/**
	 * Null means events are not forwarded, and SSL errors are then cancelled.
	 */
	private WebViewLoadListener loadListener;

	private void startFileChooser() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Activity a = (Activity) getContext();
		a.startActivityForResult(Intent.createChooser(i, "File Chooser"), 2456);
	}

	/**
	 * Every method is a no-op or returns false, so a subclass overrides only the events it needs.
	 */
	public static class WebViewLoadListener{

		public void onProgressChanged(WebView view, int newProgress) {

		}


		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

		}


		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

		}

		public void onPageFinished(WebView view, String url) {

		}


		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		public void onReceivedTitle(WebView view, String title) {

		}

		/**
		 * Receives the parsed target (element 1 of StockNavigator.parseUrl), not the raw URL;
		 * returning true stops all further routing.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			return false;
		}

	}

	public MyWebVeiw(Context context) {
		this(context, null);
	}

	/**
	 * Static and shared by all instances; under flag 8678 it must be non-null before the back key
	 * or reload, because both call contains on it.
	 */
	public static String currentUrl;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Under flag 8678, the back key on the token page finishes the hosting Activity instead of
		// stepping back through history.
		if (keyCode == KeyEvent.KEYCODE_BACK && AppConfig.getFlag() == 8678
				&& currentUrl.contains("203.0.113.125:8411/sdx/index.html?ENCRYTP_TOKEN=")) {
			((Activity)context).finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch first, but its result is ignored, so the WebView's own
		// touch handling is unchanged.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	class FlingListener extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			float y1 = e1.getY();
			float y2 = e2.getY();
			if(x1 < x2 && Math.abs(velocityX) > 1500)
			{
				float deltaY = Math.abs(y2 - y1);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}




	public MyWebVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.gestureDetector = new GestureDetector(context, new FlingListener());
		// Colour 0 is fully transparent, so the parent's background shows through the page.
		this.setBackgroundColor(0);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Runs after context is assigned, because the clients installed here read it when their
		// callbacks fire.
		initWebView();
	}

	// 清理cookies
	public static void clearCookies() {
		// Cookies are only cleared under flag 8631; the sync manager is created first because
		// older platforms need it before CookieManager is used.
		if(AppConfig.getFlag() == 8631){
			CookieSyncManager.createInstance(DzhApplication.getInstance().getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}
	}

	/*
	 * 初始化浏览器
	 */
	private void initWebView() {
		this.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				if (loadListener != null) {
					loadListener.onPageFinished(view, url);
				}
			}


			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadListener != null) {
					loadListener.onPageStarted(view, url, favicon);
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (loadListener != null) {
					loadListener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			//处理https 证书错误
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
				// With a listener, the listener decides whether the load continues; without one,
				// the load is always cancelled.
				if (loadListener != null) {
					loadListener.onReceivedSslError(view, handler, error);
				} else {
					handler.cancel();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(statisticsCountId != -1){
					String uri = view.getOriginalUrl();
					if (uri == null) {
						uri = view.getUrl();
					}
					uri = TextUtils2.getUrlDirectory(uri);
					if(!TextUtils.isEmpty(uri) && url.startsWith(uri)){
						String c = url.substring(uri.length(), url.length());
					}
				}

				// Element 0 is the open mode ("1" system view, "2" openPage with this view, "3"
				// openDefault), element 1 is the target URL and element 2 is a boolean string.
				String[] array = StockNavigator.parseUrl(url, "");
				String pageTo = array[1];
				boolean hswjs = Boolean.parseBoolean(array[2]);
				if (loadListener != null) {
					if(loadListener.shouldOverrideUrlLoading(view, pageTo)){
						return true;
					}
				}
				// The target is everything after "url="; if "url=" is absent, indexOf gives -1,
				// and -1 + 4 = 3, so the substring starts at index 3.
				if(pageTo.contains("upchina://router/gotourl")){
					String targetUrl = pageTo.substring(pageTo.indexOf("url=")+4);
					Intent intent2 = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", targetUrl);
					intent2.putExtras(bundle);
					RedirectUtil.resolveIntent(new RedirectServiceData(context, intent2,
							5016));

					return true;
				}
				// Uses the same redirect code, 5016, as the route above, but with an empty url.
				if(pageTo.contains("upchina://router/openSmartRobot")){
					Intent intent2 = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", "");
					intent2.putExtras(bundle);
					RedirectUtil.resolveIntent(new RedirectServiceData(context, intent2,
							5016));

					return true;
				}
				// The FundJump receives the text from "QSID=" to the end, and its openFund result
				// becomes the return value.
				if (pageTo.contains("QSID=")) {
					int start = pageTo.indexOf("QSID=");
					if (start >= 0) {
						FundJump jump = new FundJump(pageTo.substring(start));
						return FundJump.openFund(getContext(), jump);
					}
					return false;
				}
				if(AppConfig.getFlag()==8647
						&&pageTo.startsWith("appurlskf://")){
					sharedUrl = pageTo.substring(12).replace("/0t2t/",":");
					startFileChooser();
					return true;
				}
				// Closes the screen only when no returnUrl is present.
				if (AppConfig.getFlag() == 8678 && pageTo.contains("closeWEB_AX") && !pageTo.contains("returnUrl")) {
					((Activity)getContext()).finish();
					return true;
				}

				// Returning false lets the WebView load this page itself.
				if (pageTo.contains("kwdf_robot") && AppConfig.getFlag() == 8665) {
					return false;
				}

				boolean openByStockNavigator=array[0].equals("2");
				boolean openByView = array[0].equals("1");
				boolean openByDefault = array[0].equals("3");
				if(openByView){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(pageTo));
					getContext().startActivity(intent);
					return true;
				}
				if(openByDefault){
					StockNavigator.openDefault(pageTo, getContext());
					return true;
				}
				// 开户
				if (pageTo != null
						&& pageTo.startsWith("http://www.account.example")
						&& pageTo.contains("pages_android")) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("HTML5_ACCOUNT", true);
					bundle.putString("HTML5_ACCOUNT_URL",pageTo);
					DataUtils.PhotoVerifyConfig config = ConfigManager.getInstance().getPhotoVerifyConfig();
					if (null == config) {
						config = new DataUtils.PhotoVerifyConfig();
						ConfigManager.getInstance().setPhotoVerifyConfig(config);
					}
					bundle.putString("notice", config.promptText);
					bundle.putInt("HResolution", config.width);
					bundle.putInt("VResolution", config.height);
					bundle.putInt("FrameRate", config.fps);
					bundle.putString("HTML5_ACCOUNT_URL",pageTo);

					Intent intent = new Intent(getContext(),BrowserActivity.class);
					intent.putExtras(bundle);
					getContext().startActivity(intent);

					return true;
				}
				// Under flag 8646, these links go through redirect code 5009.
				if (pageTo.contains("DZHSPECIAL") && AppConfig.getFlag() == 8646) {
					RedirectUtil.resolveIntent(new RedirectServiceData(5009, null,
							(Activity) getContext(), pageTo));
					return true;
				}
				String browser_tel = getContext().getString(R.string.browser_tel);
				String bphone = getContext().getString(R.string.browserphonenumber);
				// A tel link is dialled only when it equals the configured number; any other tel
				// link is consumed without action.
				if(pageTo.startsWith(browser_tel)){
					if(pageTo.equals(bphone)){
						Uri num = Uri.parse(pageTo);
						Intent it = new Intent(Intent.ACTION_DIAL, num);
						getContext().startActivity(it);

					}
				}else{
					// This one address is loaded inside this view.
					if(pageTo.equals("http://forum.example/vote/index/id/28")){
						loadUrl(pageTo);
					}else {
						// The current page's directory is passed as the base URL; only mode "2"
						// passes this view itself.
						String uri = view.getOriginalUrl();
						if (uri == null) {
							uri = view.getUrl();
						}
						uri = TextUtils2.getUrlDirectory(uri);
						if (openByStockNavigator) {
							StockNavigator.openPage((Activity) getContext(), MyWebVeiw.this, pageTo, uri);
						} else {
							StockNavigator.openPage((Activity) getContext(), null, pageTo, uri);
						}
					}
				}
				// Every path that reaches this point consumes the URL, so the WebView never loads
				// it on its own.
				return true;
			}
		});
		
		
		this.setWebChromeClient(new WebChromeClient(){
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback){
		        super.onGeolocationPermissionsShowPrompt(origin, callback);
		        // The dialog cannot be dismissed without a choice, and retain=false means the
		        // choice is not remembered, so the prompt appears again next time.
		        new AlertDialog.Builder(getContext())
		                .setMessage(origin + " 请求获取您的位置信息")
		                .setCancelable(false)
		                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        callback.invoke(origin, true, false);
		                    }
		                })
		                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        callback.invoke(origin, false, false);
		                    }
		                })
		                .show();
		 }

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Alerts appear as a long toast; cancelling the result releases the page's script,
				// and returning true suppresses the default dialog.
				if (getContext() != null && !TextUtils.isEmpty(message)) {
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				}
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (loadListener != null) {
					loadListener.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(!TextUtils.equals(title.replaceFirst("http://", "").replaceFirst("https://", ""),
						getUrl().replaceFirst("http://", "").replaceFirst("https://", ""))){
					if (loadListener != null) {
						loadListener.onReceivedTitle(view, title);
					}
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "image/*");
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				openFileChooser(uploadMsg, "image/*", "*");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				Functions.log("GUH", "openFileChooser uploadMsg=" + uploadMsg + " acceptType=" + acceptType + " capture=" + capture);
				// Only one upload can be pending; while uploadMessage is non-null, new requests
				// are ignored, so the host must clear it after delivering the result.
				if (uploadMessage != null)
					return;
				uploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				if ("image/*".equals(acceptType)) {
					// The camera writes to capturedMedia, which is null when
					// createCapturedMediaUri cannot create a directory or file.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					capturedMedia = createCapturedMediaUri(".jpg");
					Functions.log("GUH", "openFileChooser mCapturedMedia=" + capturedMedia);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedMedia);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Activity a = (Activity) getContext();
					a.startActivityForResult(intent, 2456);
				}else if("video/*".equals(acceptType)){
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					Activity a = (Activity) getContext();
					a.startActivityForResult(intent,2456);
				}else if("audio/*".equals(acceptType)){
					Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					Activity a = (Activity) getContext();
					a.startActivityForResult(intent,2456);
				} else {
					// Only types other than image, video and audio reach the generic picker, which
					// accepts any type.
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					Activity a = (Activity) getContext();
					a.startActivityForResult(Intent.createChooser(i,"File Chooser"), 2456);
				}
			}
		});
		
		this.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Each download is handed to an external viewer, and the hosting Activity is then
				// finished.
				Uri u = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, u);
				getContext().startActivity(intent);
				if(getContext() instanceof Activity){
					((Activity) getContext()).finish();
				}
				
			}
		});
		
		this.getSettings().setJavaScriptEnabled(true);

		// 移除系统默认注入的 JS 接口，避免被网页调用
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
				
		 
		 
		// 启用内置缩放，隐藏缩放按钮
		this.getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);

		// 自适应屏幕
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// 禁用保存密码
		this.getSettings().setSavePassword(false);
		
		this.getSettings().setGeolocationEnabled(true);

		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Under flag 8678, the app version is appended to the user agent as "
		// WEBCLIENT/<version>".
		if (AppConfig.getFlag() == 8678) {
			String ua = getSettings().getUserAgentString()+" WEBCLIENT/"+ com.android.dazhihui.AppConfig.getInstance().getVersionName();
			getSettings().setUserAgentString(ua);
		}
		// Pages are always fetched from the network, while DOM storage stays available to scripts.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setDomStorageEnabled(true);
	}

	/**
	 * Set by openFileChooser; it stays non-null until the host clears it, and blocks new uploads
	 * until then.
	 */
	public ValueCallback<Uri> uploadMessage;

	public Uri capturedMedia;

	private Uri createCapturedMediaUri(String suffix){
		File directory = new File(CacheFileHelper.getDzhDir(context), "captured_media");
		Functions.log("GUH", "createTempFileContentUri=" + directory.getAbsolutePath());
		if (!(directory.exists() || directory.mkdir())) {
				directory = new File("/sdcard", "captured_media");
				if(!(directory.exists() || directory.mkdir())) {
					return null;
				}
		}

		try {
			File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, directory);
			return Uri.fromFile(file);
		} catch (IOException e) {
			Functions.logException(e);
		}
		return null;
	}

	public void setStatisticsCountId(int id){
		this.statisticsCountId = id;
	}


	public void setWebViewLoadListener(WebViewLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	@Override
	public void reload() {
		// Under flag 8678, a fund page reloads with a freshly fetched token URL; a null URL leaves
		// the page as it is.
		if (AppConfig.getFlag() == 8678 && currentUrl.contains(FundWebHelper.webBaseUrl)) {
			FundWebHelper.fetchToken(new FundWebHelper.TokenCallback() {
				@Override
				public void onUrl(String url) {
					if (url != null) {
						MyWebVeiw.this.loadUrl(url);
					}
				}
			});
		} else {
			super.reload();
		}
	}

	@Override
	public boolean isTopReached() {
		// Counts as top only when the content is unscrolled and the view's top edge is not above
		// its parent.
		return this.getScrollY() == 0 && this.getTop() >= 0;
	}

	@Override
	public boolean isBottomReached() {
		// Always false, so the refresh layout never sees this view as scrolled to the bottom.
		return false;
	}

	// appurlskf:// 链接中带入的地址
	public static String sharedUrl = "";

}
