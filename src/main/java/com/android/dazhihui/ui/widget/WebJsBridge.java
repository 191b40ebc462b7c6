/*
 * Exposes methods to JavaScript in a web view. Each method answers by calling a named global
 * JavaScript function through webView.loadUrl on the UI thread, passing one quoted string. Some
 * calls open another screen (browser, login, stock view) and answer later, through the
 * TradeManager callback and listener methods or the network ResponseListener methods that this
 * class implements. Those later answers depend on shared fields (appDataParam, shareUrl,
 * accountRequest), and on this instance being registered with TradeManager before the login screen
 * starts. Two methods decrypt an RSA-wrapped JSON from the page, build a device or account JSON,
 * AES-encrypt it and RSA-wrap the result for the page.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.codec.binary.Base64;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.MobileLoginSM;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AesCipher;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.RsaUtil;
import com.android.dazhihui.util.StockNavigator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view; a single object acts as click listener, trade callback, trade
 * listener and network listener, so each reply is routed by request identity or by the result
 * string.
 */
public class WebJsBridge implements View.OnClickListener, TradeManager.TradeCallback, TradeManager.TradeListener, ResponseListener {
	Activity activity;
	MyWebView webView;
	View shareView;
	/**
	 * Set by evokeDZHShare and read only when a share option is clicked in onClick.
	 */
	String shareUrl = "";
	/**
	 * Saved when getDZHAppDataInfo has to wait for a login; a non-empty value lets onResult resume
	 * with sendAppDataInfo.
	 */
	String appDataParam = "";
	/**
	 * Created lazily on the first toggleSharePopup call and reused after that.
	 */
	PopupWindow sharePopup = null;
	/**
	 * Static, so the last argument given to evokeDZHWTAccountLogin is shared by every bridge
	 * instance.
	 */
	public static String accountLoginInfo = "";

	public WebJsBridge(Activity activity, MyWebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@JavascriptInterface
	public void closeDZHWebView() {
		// JavaScript interface calls arrive on a background thread, so web view and activity work
		// is posted to the UI thread; the result is sent to the page before the activity finishes.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:closeDZHWebViewResult('%s')", "1"));
				activity.finish();
			}
		});

	}

	@JavascriptInterface
	public void getDZHDownLoadURL() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:getDZHDownLoadURLResult('%s')", "1,http://www.baidu.com"));
			}
		});

	}

	@JavascriptInterface
	public void getDZHMoblePhone() {
		// Reply format is "1,<first userInfo entry>,1,<1 if trade-logged-in else 0>", e.g.
		// "1,X,1,1"; with no usable userInfo the reply is "0,,0,0".
		if (UserSession.userInfo != null && UserSession.userInfo.length > 0
				&& !TextUtils.isEmpty(UserSession.userInfo[0])) {
			String str = "1," + UserSession.userInfo[0] + ",1";
			if (TradeUtils.isLoggedIn()) {
				str += ",1";
			} else {
				str += ",0";
			}
			final String res = str;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:getDZHMoblePhoneResult('%s')", res));
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:getDZHMoblePhoneResult('%s')", "0,,0,0"));
				}
			});
		}

	}

	/**
	 * Must run on the UI thread; evokeDZHShare posts it there. The popup is built once, then each
	 * call flips it between shown and dismissed.
	 */
	public void toggleSharePopup() {
		if (sharePopup == null) {
			sharePopup = new PopupWindow(activity);
			sharePopup.setBackgroundDrawable(new ColorDrawable(0));
			sharePopup.setFocusable(true);
			sharePopup.setOutsideTouchable(true);
			shareView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popupwindow_share_new, null, false);
			TextView weixingTextView = (TextView) shareView.findViewById(R.id.shareWeixing);
			TextView pengyouTextView = (TextView) shareView.findViewById(R.id.sharePengyou);
			TextView weiboTextView = (TextView) shareView.findViewById(R.id.shareWeiBo);
			TextView cancelView = (TextView) shareView.findViewById(R.id.cancelView);
			// The third share option is made visible only when AppConfig.getFlag() differs from
			// the tested value; otherwise it keeps the visibility given by the layout.
			if (AppConfig.getFlag() != 8646) {
				weiboTextView.setVisibility(View.VISIBLE);
			}
			weixingTextView.setOnClickListener(this);
			pengyouTextView.setOnClickListener(this);
			weiboTextView.setOnClickListener(this);
			cancelView.setOnClickListener(this);
			sharePopup.setContentView(shareView);
			sharePopup.setWidth(LayoutParams.MATCH_PARENT);
			sharePopup.setHeight(LayoutParams.WRAP_CONTENT);
			// This background replaces the transparent one set when the popup was created.
			sharePopup.setBackgroundDrawable(new ColorDrawable(Color.RED));
		}
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
		} else {
			// Anchored to the bottom of the web view across the full width (MATCH_PARENT).
			sharePopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@JavascriptInterface
	public void evokeDZHCommonWebView(final String nextUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("nexturl", nextUrl);
		bundle.putBoolean("ISSHOWTITLE", false);
		bundle.putBoolean("isNeedVisibleRefresh", false);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, BrowserActivity.class);
		activity.startActivity(intent);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:evokeDZHCommonWebViewResult('%s')", "1"));
			}
		});

	}

	@JavascriptInterface
	public void evokeDZHCommonWebViewWithTitle(final String nextUrl, String names) {
		Bundle bundle = new Bundle();
		bundle.putString("nexturl", nextUrl);
		bundle.putBoolean("ISSHOWTITLE", true);
		bundle.putString("names", names);
		bundle.putBoolean("isNeedVisibleRefresh", false);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, BrowserActivity.class);
		activity.startActivity(intent);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:evokeDZHCommonWebViewResult('%s')", "1"));
			}
		});

	}

	@JavascriptInterface
	public void evokeDZHPhoneNormalRegist() {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putBoolean("login_close", true);
		intent.setClass(activity, MobileLoginSM.class);
		intent.putExtras(extras);
		// The listener is registered before the login screen starts, so onTradeSuccess or
		// onTradeFailure can report to evokeDZHPhoneNormalRegistResult.
		TradeManager.getInstance().setListener(this);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void evokeDZHShare(String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toggleSharePopup();
			}
		});
		this.shareUrl = url;
		AesCipher.setListener(new AesCipher.CipherCallback() {


		});
	}

	/*
	 * 账号关联
	 */
	@JavascriptInterface
	public void evokeDZHWTAccountLogin(String arg) {
		accountLoginInfo = arg;
		// When not trade-logged-in, this instance is set as TradeManager callback, so the answer
		// arrives in onResult; when logged in, the account query is sent directly.
		if (!TradeUtils.isLoggedIn()) {
			TradeManager.getInstance().setCallback(this);
			Intent intent = new Intent();
			// The length check comes before indexing. TradeLogin is chosen only when the first
			// entry has 11 characters and the second is non-empty; otherwise MobileLoginSM is
			// opened.
			if (UserSession.userInfo != null && UserSession.userInfo.length >= 2 && UserSession.userInfo[0].length() == 11 && !UserSession.userInfo[1].equals("")) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromlogin", true);
				// TradeLogin receives its flag through TradeManager.setArguments, while
				// MobileLoginSM receives it as intent extras.
				TradeManager.getInstance().setArguments(bundle);
				intent.setClass(activity, TradeLogin.class);
				activity.startActivity(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromlogin", true);
				intent.putExtras(bundle);
				intent.setClass(activity, MobileLoginSM.class);
				activity.startActivity(intent);
			}

		} else {
			TradePacket req = TradeUtils.createPacket((String)null);
			req.setString("6183", TradeUtils.getUserCode());
			TradeUtils.addCommonFields(req);
			requestAccountInfo();
		}
	}
	/*
	 * 获取APPDATA
	 */
	@JavascriptInterface
	public void getDZHAppDataInfo(String arg) {
		// Follows the same login routing as evokeDZHWTAccountLogin. The flag "isfromlogininfo" is
		// the string onResult compares against to resume with the stored argument.
		if (!TradeUtils.isLoggedIn()) {
			appDataParam = arg;
			TradeManager.getInstance().setCallback(this);
			Intent intent = new Intent();
			if (UserSession.userInfo != null && UserSession.userInfo.length >= 2
					&& UserSession.userInfo[0].length() == 11 && !UserSession.userInfo[1].equals("")) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromlogininfo", true);
				TradeManager.getInstance().setArguments(bundle);
				intent.setClass(activity, TradeLogin.class);
				activity.startActivity(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromlogininfo", true);
				intent.putExtras(bundle);
				intent.setClass(activity, MobileLoginSM.class);
				activity.startActivity(intent);
			}
		} else {
			sendAppDataInfo(arg);
		}
	}
	
	/*
	 * 获取备注接口
	 */
	@JavascriptInterface
	public void getDZHAppLeaveMarkInfo(String jsString) {
		// Decrypts the page's RSA text, builds an AES key, encrypts device details with it and
		// returns the RSA-wrapped envelope to getDZHAppLeaveMarkInfoResult.
		String serverTime = "";
		String s = "";
		String result = null;
		String keyString = "";
		String keyEnctyString = "";
		String keyRandomString = "";
		String mpn = "";
		String key = "";
		try {
			// The PEM lines are joined without newlines; RsaUtil receives that single string as
			// the key.
			InputStream in = activity.getAssets().open("public_2048Key_leaveMark.pem");
			StringBuilder sb = new StringBuilder();
			BufferedReader bufread = new BufferedReader(new InputStreamReader(in));
			String readstring = "";
			while ((readstring = bufread.readLine()) != null) {
				sb.append(readstring);

			}
			key = sb.toString();
			// The decrypted JSON must hold keyEncryptString and serverTime. Any failure here is
			// only printed, and the later steps run with the default values.
			byte[] enBytes = RsaUtil.decryptRsa(jsString.trim().getBytes(), key).getBytes();
			s = new String(enBytes);
			JSONObject jsonObject = new JSONObject(s);
			keyEnctyString = jsonObject.getString("keyEncryptString");
			serverTime = jsonObject.getString("serverTime");
			// Takes 8 hex chars from a fresh random key. The AES key is keyEncryptString plus
			// those 8 chars; e.g. "abcdefgh" + "1a2b3c4d" is exactly 16 bytes. padTo16Bytes pads
			// or trims other lengths.
			keyRandomString = generateAesKey().substring(0, 8);
			keyString = keyEnctyString + keyRandomString;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// MPN falls back to "" when there is no userInfo.
		if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
			mpn = UserSession.userInfo[0];
		}
		String versionName = com.android.dazhihui.AppConfig.getInstance().getVersionName();
		JSONObject json = new JSONObject();
		try {
			json.put("MPN",mpn);
			json.put("MIP","");
			json.put("MAC",TradeUtils.getTerminalInfo());
			json.put("UUID", TradeUtils.getUuid() == null ? "" : TradeUtils.getUuid());
			json.put("IMSI", TradeUtils.getImsi());
			json.put("OSV","android");
			json.put("VER",versionName);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// The same string serves as both AES key and IV.
			result = encryptAes(json.toString(), keyString, keyString);
			String body2 = decryptAes(result, keyString, keyString).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// keyRandomString is returned so the page can rebuild the key from its own
		// keyEncryptString.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("markInfo", result);
			jsonObject.put("ServerTime", serverTime);
			jsonObject.put("keyRandomString", keyRandomString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// org.json writes "/" as "\/", and Base64 text can contain "/"; removing every backslash
		// restores it before RSA encryption.
		String body3 = jsonObject.toString().replace("\\", "");
		String finalResult = "";
		try {
			// Uses the same public key; if this step fails, the page receives an empty string.
			finalResult = RsaUtil.encryptRsa(body3, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String markResult = finalResult;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:getDZHAppLeaveMarkInfoResult('%s')", markResult));
			}
		});
	}

	@JavascriptInterface
	public void jumpDZHMinuteView(String arg) {
		if (!TextUtils.isEmpty(arg)) {
			StockVo stock = new StockVo("", arg, 1, false);
			Bundle bundle = new Bundle();
			bundle.putString("code", arg);
			StockNavigator.openStock(activity, stock, bundle);
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:getDZHDownLoadURLResult('%s')", "1"));
			}
		});
	}
	
	@JavascriptInterface
	public void evokeDZHAlipayPayment(String arg) {
		// Hands the raw argument to RedirectUtil under "info", together with the activity and web
		// view; the page gets no reply from here.
		Bundle bundle = new Bundle();
		bundle.putString("info", arg);
		RedirectServiceData data = new RedirectServiceData(5010, null, activity, webView, bundle);
		RedirectUtil.resolveIntent(data);
	}
	// 获取AES随机Key
	private String generateAesKey() {
		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		kgen.init(128);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		String decode = bytesToHex(raw);
		return decode;
	}

	/**
	 * 0x指的是16进制,Integer.toHexString(720)=2d0
	 * 负数字节经Integer.toHexString会变成"ffffffa1"之类8个字符长的字符串，这时只取最后两个字符；
	 * 不足两个字符的前面补0。
	 **/
	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成字符串
		for (int i = 0; i < bytes.length; i++) {
			String strHex = Integer.toHexString(bytes[i]);
			// Integer.toHexString of a byte yields 1, 2 or 8 chars, so the length > 3 test catches
			// only negative bytes.
			if (strHex.length() > 3) {
				md5str.append(strHex.substring(6));
			} else if (strHex.length() < 2) {
				md5str.append("0" + strHex);
			} else {
				md5str.append(strHex);
			}
		}
		return md5str.toString();
	}

	// AES加密
	public static String encryptAes(String content, String aesKey, String vector) throws Exception {
		if (aesKey == null) {
			return null;
		}
		if (vector == null) {
			return null;
		}
		// 转换可工作的密钥和初始化向量
		aesKey = padTo16Bytes(aesKey);// 转换密钥数组成可以工作的密钥AES密钥
		vector = padTo16Bytes(vector);
		// The char count is 16 only when every char takes one byte; multi-byte chars leave fewer
		// than 16 chars, and null is returned.
		if (aesKey.length() != 16) {
			return null;
		}
		if (vector.length() != 16) {
			return null;
		}

		byte[] toEncrypt = content.getBytes("utf-8");

		SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("utf-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec(vector.getBytes("utf-8"));
		// 初始化向量，必须为16个字节

		// 设置CBC模式，PKCS5Padding填充方式
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		byte[] encrypted = cipher.doFinal(toEncrypt);
		String result = Base64.encodeBase64String(encrypted);
		return result;
	}

	// AES解密
	public static String decryptAes(String content, String aesKey, String vector) throws Exception {
		String decryptContent = "";
		if (aesKey == null) {
			return null;
		}
		if (vector == null) {
			return null;
		}
		// 转换可工作的密钥和初始化向量
		try {
			aesKey = padTo16Bytes(aesKey);// 转换密钥数组成可以工作的密钥AES密钥
			vector = padTo16Bytes(vector);
			if (aesKey.length() != 16) {
				return null;
			}
			if (vector.length() != 16) {
				return null;
			}
			byte[] raw = aesKey.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(vector.getBytes("utf-8"));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
			byte[] encrypted1 = Base64.decodeBase64(content);//先解码密文
			// The plain bytes are decoded with the platform default charset.
			decryptContent = new String(cipher.doFinal(encrypted1));
		} catch (Exception ex) {
			decryptContent = null;
		}
		return decryptContent;
	}

	/**
	 * aes的向量和key必须是16位
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static String padTo16Bytes(String vector) throws UnsupportedEncodingException {

		int len = vector.getBytes().length;
		if (vector != null) {
			if (len > 16) {
				vector = truncateTo16Bytes(vector);
			}
		}
		int append = 16 - vector.getBytes().length;
		String data = "";
		for (int i = 0; i < append; i++) {
			data += " ";
		}

		return vector + data;
	}

	/**
	 * 截取字符串到16个字节
	 */
	public static String truncateTo16Bytes(String src) {
		String tep = src;
		while (tep.getBytes().length > 16) {
			tep = tep.substring(0, tep.length() - 1);
		}
		return tep;
	}
	
	/**
	 * Sends the account query. The request is kept in accountRequest so that the response, timeout
	 * and exception handlers can tell it apart from other requests.
	 */
	public void requestAccountInfo() {
		TradePacket tradePacket = TradeUtils.createPacket("22036");
		tradePacket.setInt("1026", 0);
		CryptoPacket s = new CryptoPacket(tradePacket.toBytes());
		CryptoPacket[] packets = { s };
		accountRequest = new TradeRequest(packets);
		accountRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(accountRequest);
	}

	private TradeRequest accountRequest;

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Only proceeds when checkConnected accepts the packet, and only replies for the stored
		// account request.
		CryptoPacket responsePacket = ((TradeResponse2) response).getTradePack();
		if (CryptoPacket.checkConnected(responsePacket, AppContext.getInstance().getContext())) {
			TradePacket tradePacket = TradePacket.parse(responsePacket.getPayload());
			if (request == accountRequest) {
				if (tradePacket.isOk()) {
					// A failed packet or zero rows gives "1,"; otherwise field "6227" of row 0 is
					// appended, e.g. "1,<value>".
					if (tradePacket.getRowCount() == 0) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
							}
						});

					} else {
						String accountInfo = tradePacket.getString(0, "6227");
						final String res = "1," + accountInfo;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", res));
							}
						});
					}

				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
						}
					});

				}
			}

		}

	}

	@Override
	public void handleTimeout(NetRequest request) {
		// A timeout on the account request answers "1," just like an empty result, so the page
		// can't tell the two apart.
		if (request == accountRequest) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
				}
			});
		}
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		// A network exception on the account request also answers "1,".
		if (request == accountRequest) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
				}
			});
		}
	}

	@Override
	public void onResult(String result) {
		if (!TextUtils.isEmpty(appDataParam) && "isfromlogininfo".equals(result)) {
			sendAppDataInfo(appDataParam);
		} else {
			if (TextUtils.isEmpty(result)) {
				requestAccountInfo();
			} else {
				final String res = "1," + result;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", res));
					}
				});
			}
		}
		
	}

	@Override
	public void onTradeSuccess() {
		// Reports "1," plus the first userInfo entry to the page after a successful registration.
		final String registInfo = "1," + UserSession.userInfo[0];
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:evokeDZHPhoneNormalRegistResult('%s')", registInfo));
			}
		});
	}

	@Override
	public void onTradeFailure() {
		// Reports "0," to the page when registration fails.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:evokeDZHPhoneNormalRegistResult('%s')", "0,"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shareWeixing) {
			Intent intentFriend = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", "");
			bundle.putString("content", "");
			bundle.putString("url", shareUrl);
			bundle.putBoolean("friend", false);
			bundle.putBoolean("current", true);
			intentFriend.putExtras(bundle);
			RedirectServiceData data2 = new RedirectServiceData(activity, intentFriend, 5037);
			RedirectUtil.resolveIntent(data2);
			sharePopup.dismiss();
		} else if (v.getId() == R.id.sharePengyou) {
			Intent intentFriend = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", "");
			bundle.putString("content", "");
			bundle.putString("url", shareUrl);
			bundle.putBoolean("friend", true);
			bundle.putBoolean("current", true);
			intentFriend.putExtras(bundle);
			RedirectServiceData data2 = new RedirectServiceData(activity, intentFriend, 5037);
			RedirectUtil.resolveIntent(data2);
			sharePopup.dismiss();
		} else if (v.getId() == R.id.cancelView) {
			toggleSharePopup();
		}

	}
	
	/*
	 * 发送APPDATA信息
	 */
	private void sendAppDataInfo(String allparam) {
		// Same envelope as getDZHAppLeaveMarkInfo, but it reads a different key asset and encrypts
		// account data instead of device data.
		String resultPublicKey = "";
		String json2 = "";
		String keyRandomString = "";
		String serverTime = "";
		String keyEncryptString = "";
		String mpn = "";
		String markInfo = null;
		try {
			InputStream in = activity.getAssets().open("public_2048KeyMark.pem");
			StringBuilder sb = new StringBuilder();
			BufferedReader bufread = new BufferedReader(new InputStreamReader(in));
			String readstring = "";
			while ((readstring = bufread.readLine()) != null) {
				sb.append(readstring);
			}
			String key = sb.toString();
			resultPublicKey = key;
			byte[] enBytes = RsaUtil.decryptRsa(allparam.trim().getBytes(), key).getBytes();
			json2 = new String(enBytes);
			JSONObject jsonObject = new JSONObject(json2);
			String encryptString = jsonObject.getString("keyEncryptString");
			serverTime = jsonObject.getString("serverTime");
			keyRandomString = generateAesKey().substring(0, 8);
			keyEncryptString = encryptString + keyRandomString;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
			mpn = UserSession.userInfo[0];
		}
		String pushid = "";
		// The push id is read from the "regiserId" extra of the intent that RedirectUtil returns
		// for this request.
		Intent intent = RedirectUtil.resolveIntent(new RedirectServiceData(DzhApplication.getInstance().getApplicationContext(), 5050));
		pushid = intent.getStringExtra("regiserId");
		JSONObject json = new JSONObject();
		try {
			json.put("accessToken", TradeSession.accessToken == null ? ""
					: TradeSession.accessToken);
			json.put("fundAccount", TradeConstants.fundAccount == null ? ""
					: TradeConstants.fundAccount);
			// Several keys ("branchNo ", "opStation ", "purchaser ") end in a space, so the page
			// receives them with it. branchNo comes from the second column of the first trade
			// account.
			json.put("branchNo ",
					UserSession.tradeAccounts == null ? "" : UserSession.tradeAccounts[0][1]);
			json.put("opStation ", mpn);
			json.put("clientId",EarmarkedEitor.extraInfo);
			json.put("purchaser ", TradeConstants.purchaser == null ? ""
					: TradeConstants.purchaser);
			json.put("purchaserId", "");
			json.put("purchaserMobile", mpn);
			json.put("opEntrustWay", "8");
			json.put("pushid", pushid);
			json.put("riskNo", AppropriatenessMenu.riskType == null ? "" : AppropriatenessMenu.riskType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// keyEncryptString is used as both AES key and IV, as in the leave-mark flow.
			markInfo = encryptAes(json.toString(), keyEncryptString, keyEncryptString);
			String body2final = decryptAes(markInfo, keyEncryptString, keyEncryptString).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("markInfo", markInfo);
			jsonObject.put("ServerTime", serverTime);
			jsonObject.put("keyRandomString", keyRandomString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body3 = jsonObject.toString().replace("\\", "");
		String finalResult = "";
		try {
			// Wraps the envelope with the same public key that decrypted the page's input.
			finalResult = RsaUtil.encryptRsa(body3, resultPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String markResult = finalResult;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(String.format("javascript:getDZHAppDataInfoResult('%s')", markResult));
			}
		});
	}
}
