/*
 * Fills a diagnostics screen with the app's current connection and user settings: dispatch and
 * market address lists, the Shenzhen dispatch and market addresses, home and menu JSON URLs, the
 * saved market and trade server addresses, device and user fields and the version code. All work
 * happens in init, which reads each value, writes it into its TextView and hides a row when its
 * value is missing or a config flag says so. The static szDiaoduAddr and currentDiaoduAddr are
 * only read here, so they must be set before the screen opens. Buttons save or clear override
 * addresses in DzhDatabase, deliberately throw exceptions to test crash handling, and open a typed
 * URL.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrectScreen extends BaseActivity{
	/** 深证调度地址 */
	public static String szDiaoduAddr;
	/** 当前调度地址 */	
	public static String currentDiaoduAddr;	
	
	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.secret3);
	
		// 非测试模式下显示委托地址列表
		if(AppConfig.getFlag() == 8671){
			// Only for this flag value outside test mode, the label switches to the market address
			// and the trade address list is shown instead of the current dispatch row; each array
			// element must carry an "address" key, e.g. [{"address":"a"},{"address":"b"}] shows
			// "a\nb\n". A JSONException is logged and setText is skipped, so the list keeps the
			// layout's text.
			if(!AppConfig.isTestMode()){
				((TextView)findViewById(R.id.tv_diaodu_name)).setText("行情地址：");
				findViewById(R.id.tr_current_diaodu).setVisibility(View.GONE);			
				findViewById(R.id.tr_weituo).setVisibility(View.VISIBLE);
				String strText = DataUtils.readAssetFile("tradeserver_list.txt");
				StringBuilder sb = new StringBuilder();
				try {
					JSONArray data = new JSONArray(strText);
					int size = data.length();
					for (int i = 0; i < size; i++) {
						JSONObject json = data.getJSONObject(i);
						String mAddress = json.getString("address");
						sb.append(mAddress);
						sb.append("\n");
					}
					((TextView)findViewById(R.id.tv_weituo)).setText(sb.toString());
				} catch (JSONException e) {
					Functions.logException(e);
				}
			}
		}
		
		// 显示调度地址列表
 		TextView tv = (TextView) findViewById(R.id.tv_diaodu);		 
		String[] marketServers = com.android.dazhihui.util.AppConfig.getDispatchAddresses();
		// A null array leaves tv_diaodu at its layout text; each entry is trimmed and followed by
		// a newline.
		if (marketServers != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < marketServers.length; i++) {
				sb.append(marketServers[i].trim() + "\n");
			}
			String service = sb.toString();
			tv.setText(service);
		}
		
		// 显示深证调度地址		 
		tv = (TextView) findViewById(R.id.tv_sz_diaodu);			
		// With no Shenzhen dispatch address set, the whole row is hidden rather than shown empty.
		if (szDiaoduAddr != null) {
			tv.setText(szDiaoduAddr);
		} else {
			findViewById(R.id.tr_sz_diaodu).setVisibility(View.GONE);
		}	
		
		// 显示深证行情地址
		tv = (TextView) findViewById(R.id.tv_sz_hangqing);
		if(UserManager.getInstance().getmMarketSzAddr()!=null){
			tv.setText(UserManager.getInstance().getmMarketSzAddr()
					+(UserManager.getInstance().getmMarketSzAddr().contains(":")?"/":":")+""+ UserManager.getInstance().getmMarketSzPort());
		}
		else{
			findViewById(R.id.tr_sz_hangqing).setVisibility(View.GONE);
		}
		
		// 显示首页/调度url
		if (!AppConfig.isStaticHomePage()) {
			tv = (TextView) findViewById(R.id.tv_public_json);
			tv.setText(getResources().getString(R.string.DISPATCH_URL));
			tv = (TextView) findViewById(R.id.tv_home_json);
			tv.setText(AppConfig.getHomePageUrl());			
		} else {
			findViewById(R.id.tr_public_json).setVisibility(View.GONE);
			findViewById(R.id.tr_home_json).setVisibility(View.GONE);
		}
		
		// 部分版本不显示服务器调度地址列表
		if(com.android.dazhihui.util.AppConfig.isDiaoduListHidden()){
			findViewById(R.id.tr_diaodu).setVisibility(View.GONE);	
		}
		
		// 显示当前调度地址
		tv = (TextView) findViewById(R.id.tv_current_diaodu);
		// A null address leaves the field at its layout text; the row itself stays visible.
		if (currentDiaoduAddr != null) {
			tv.setText(currentDiaoduAddr);
		}
			
		// 显示行情与资讯的json地址
		tv = (TextView) findViewById(R.id.hq_json);
		tv.setText(com.android.dazhihui.util.AppConfig.getMarketMenuUrl());
		
		tv = (TextView) findViewById(R.id.zx_json);
		tv.setText(com.android.dazhihui.util.AppConfig.getNewsTitleJsonUrl());		
		
		final EditText hangqingIpEditTv = (EditText) findViewById(R.id.sce_et);
		// Prefills the editable market address with the same host/port join rule, or an empty
		// string when no address is set, so the user can edit and save it below.
		hangqingIpEditTv.setText(com.android.dazhihui.AppConfig.getInstance().getMarketAddress()
				!=null?(com.android.dazhihui.AppConfig.getInstance().getMarketAddress()+(com.android.dazhihui.AppConfig.getInstance().getMarketAddress().contains(":")?"/":":")+""+ com.android.dazhihui.AppConfig.getInstance().getMarketPort())
				:"");
		hangqingIpEditTv.setFocusable(true);
		
		final EditText tradeIpEditTv = (EditText) findViewById(R.id.sce_et_trade);
		String tradeIP = com.android.dazhihui.AppConfig.getInstance().getTradeServerHost()!=null?(
				com.android.dazhihui.AppConfig.getInstance().getTradeServerHost()+(com.android.dazhihui.AppConfig.getInstance().getTradeServerHost().contains(":")?"/":":")+""+ com.android.dazhihui.AppConfig.getInstance().getTradeServerPort()
				):"";
		String ip = com.android.dazhihui.AppConfig.getInstance().getTradeFlag();
		tradeIP = !TextUtils.isEmpty(ip)?(
				tradeIP+(!com.android.dazhihui.AppConfig.getInstance().getTradeServerHost().contains(":")?":":"/")+ip
				):tradeIP;
		tradeIpEditTv.setText(tradeIP);
		tradeIpEditTv.setFocusable(true);
		
		tv = (TextView) findViewById(R.id.sce_tx1);
		tv.setText(AppConfig.getFlag() + "");
		tv = (TextView) findViewById(R.id.tv_device_id);
		tv.setText(com.android.dazhihui.AppConfig.getInstance().getDeviceId());
		
		tv = (TextView) findViewById(R.id.tv_cloud_id);
		// The same limit-right value fills both tv_cloud_id and sce_tx2.
		tv.setText(UserManager.getInstance().getLimitRight() + "");
		tv = (TextView) findViewById(R.id.sce_tx2);
		tv.setText(UserManager.getInstance().getLimitRight() + "");
		tv = (TextView) findViewById(R.id.sce_tx3);
		tv.setText(String.valueOf(UserManager.getInstance().getUserGrade()));
		tv = (TextView) findViewById(R.id.sce_tx4);
		tv.setText(UserManager.getInstance().isLogin()? "是" : "否");

		tv = (TextView) findViewById(R.id.sce_tx5);
		String tx5 = UserManager.getInstance().getUserName();
		// A null user name is shown as the literal text "null" instead of leaving the field blank.
		tv.setText(tx5==null?"null":tx5);

		tv = (TextView) findViewById(R.id.sce_tx6);
		tv.setText(UserManager.getInstance().getUserId()+"");
		
		// The version code comes from the app's own package info; NameNotFoundException is
		// swallowed, leaving the field at its layout text.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			tv = (TextView) findViewById(R.id.version_code);
			tv.setText(String.valueOf(pinfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
		}		
		
		// 显示打包时间
		if (AppConfig.getFlag() == 8662) {
			tv = (TextView) findViewById(R.id.package_time);
			findViewById(R.id.tr_package_time).setVisibility(View.VISIBLE);
			tv.setText("2022-05-12 05:30:03");
		}else if(AppConfig.getFlag() == 8653){// 显示sdk集成版本
			tv = (TextView) findViewById(R.id.tv_sdk_version);
			findViewById(R.id.tr_sdk_version).setVisibility(View.VISIBLE);			
			Intent intent = RedirectUtil
					.resolveIntent(new RedirectServiceData(this,null,5039));
			Bundle bundleObj = intent.getExtras();
			tv.setText(bundleObj.getString("data"));
		}
		
		//异常退出测试
		Button btn = (Button) findViewById(R.id.btn_kill);
		// Throws an unchecked exception from the click handler on the UI thread, so the app
		// terminates and its crash handling can be observed.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				throw new RuntimeException("KillAppTest");
			}
		});

		Button b = (Button) findViewById(R.id.sce_btn_wt);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ss = tradeIpEditTv.getText().toString().trim();
				String[] words = ss.split(":");
				String[] words1 = ss.split("/");
				if ((words.length > 1) && (TradeUtils.isIpAddress(words[0])) || ((words1.length > 1) && (TradeUtils.isIpv6Address(words1[0])))) {
					DzhDatabase dh;
					dh = DzhDatabase.getInstance();
					// The trimmed text is stored as typed under this key, and the database is
					// released right after each save.
					dh.saveStringValue("max911_wt_address", ss);
					dh.releaseResources();
					String successText = getResources().getString(R.string.set_success);
					Toast.makeText(ScrectScreen.this, successText, Toast.LENGTH_LONG).show();
				} else {
					showShortToast("非法地址!");
				}
			}
		});
		Button b2 = (Button) findViewById(R.id.sce_btn_hq);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ss2 = hangqingIpEditTv.getText().toString().trim();
				String[] words2 = ss2.split(":");
				String[] words3 = ss2.split("/");
				if ((words2.length > 1) && (TradeUtils.isIpAddress(words2[0])) || ((words3.length > 1) && (TradeUtils.isIpv6Address(words3[0])))) {
					DzhDatabase dh;
					dh = DzhDatabase.getInstance();
					// Market overrides go under "dispatch_address", separate from the trade
					// address key.
					dh.saveStringValue("dispatch_address", ss2);
					dh.releaseResources();
					String successText = getResources().getString(R.string.set_success);
					Toast.makeText(ScrectScreen.this, successText, Toast.LENGTH_LONG).show();
				} else {
					showShortToast("非法地址!");
				}
			}
		});
		Button btnClear = (Button) findViewById(R.id.clear_btn_wt);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DzhDatabase dh;
				dh = DzhDatabase.getInstance();
				// Clearing stores an empty string under the key rather than deleting it, and still
				// reports success.
				dh.saveStringValue("max911_wt_address", "");
				dh.releaseResources();
				String successText = getResources().getString(R.string.set_success);
				Toast.makeText(ScrectScreen.this, successText, Toast.LENGTH_LONG).show();
			}
		});
		Button btnClear2 = (Button) findViewById(R.id.clear_btn_hq);
		btnClear2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DzhDatabase dh;
				dh = DzhDatabase.getInstance();
				dh.saveStringValue("dispatch_address", "");
				dh.releaseResources();
				String successText = getResources().getString(R.string.set_success);
				Toast.makeText(ScrectScreen.this, successText, Toast.LENGTH_LONG).show();
			}
		});
		// The crash button stays hidden unless enabledFlag is set; its handler divides by zero,
		// throwing ArithmeticException to crash the app.
		if (com.android.dazhihui.util.AppConfig.enabledFlag) {
			Button btnClear3 = (Button) findViewById(R.id.clear_btn_crash);
			btnClear3.setVisibility(View.VISIBLE);
			btnClear3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					@SuppressWarnings("unused")
					int c = 10 / 0;
				}
			});
		}
		final EditText urlEdit = (EditText) findViewById(R.id.webview_url);
		urlEdit.setHint("输入网址:http://");
		btn = (Button) findViewById(R.id.webview_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The typed text is passed unchanged and unchecked; the hint above only shows
				// while the field is empty.
				StockNavigator.openUrl(
						urlEdit.getText().toString(),
						ScrectScreen.this, null, null);
			}
		});
	}
}
