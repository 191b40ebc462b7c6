/*
 * Process-wide flags that steer the off-exchange entrust screens, held by a lazily created
 * singleton whose setters return that instance so calls chain. startEntrustScreen reads them with
 * the static entrust key to choose a screen. It opens the entrust list when listOnly is set.
 * Otherwise it opens the entrust detail for a non-empty key, clearing the key afterwards, or
 * CapitalInitActivity when the key is empty.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class CapitalSession {
	/**
	 * Created on the first getInstance call; the chaining setters return this field.
	 */
	private static CapitalSession instance = null;
	//场外委托
	private boolean outsideLogin;
	//委托
	private boolean listMode;
	//委托详情
	private boolean detailMode;
	//只显示委托记录列表
	private boolean listOnly = false;
	//从离线记账进入交易登录
	private boolean fromOffline;
	//再添加一个账户
	private boolean addAccount;
	//同步的委托名称
	private String entrustName;
	//委托Key
	private static String entrustKey;

	public static String getEntrustKey() {
		return entrustKey;
	}

	public static CapitalSession getInstance() {
		if(instance == null) {
			instance = new CapitalSession();
		}
		return instance;	
	}
	
	public CapitalSession withAccount(String name){
		return instance;
	}

	public boolean isListOnly() {
		return listOnly;
	}

	public boolean isOutsideLogin() {
		return outsideLogin;
	}

	public boolean isDetailMode() {
		return detailMode;
	}

	public boolean isListMode() {
		return listMode;
	}

	public CapitalSession setListOnly(boolean listOnly) {
		this.listOnly = listOnly;
		return instance;
	}
	
	public CapitalSession setOutsideLogin(boolean outsideLogin) {
		this.outsideLogin = outsideLogin;
		return instance;
	}
	
	public CapitalSession setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
		return instance;
	}

	
	public CapitalSession setListMode(boolean listMode) {
		this.listMode = listMode;
		return instance;
	}

	public CapitalSession setFromOffline(boolean fromOffline) {
		this.fromOffline = fromOffline;
		return instance;
	}

	public CapitalSession setAddAccount(boolean addAccount) {
		this.addAccount = addAccount;
		return instance;
	}

	public CapitalSession setEntrustName(String entrustName) {
		this.entrustName = entrustName;
		return instance;
	}

	/**
	 * 编辑已有委托：不是新建（列表模式），在详情模式下按短名称查找。
	 */
	public CapitalSession setEditEntrust(boolean edit) {
		// Editing turns detail mode on and list mode off, and not editing does the reverse, so the
		// two flags are opposite after this call.
		this.listMode = !edit;
		this.detailMode = edit;
		return instance;
	}
	
	public static CapitalSession setEntrustKey(String entrustKey) {
		CapitalSession.entrustKey = entrustKey;
		return instance;
	}
	
	public static void startEntrustScreen(Activity activity) {
		CapitalSession session = CapitalSession.getInstance();
		Intent intent = new Intent();
		if(session.isListOnly()) {
			//只显示委托记录列表
			intent.setClass(activity, EntrustListActivity.class);
		}else {
			//跳转登录
			String key = getEntrustKey();
			if(TextUtils.isEmpty(key)) {
				intent.setClass(activity, CapitalInitActivity.class);
			}else {
				//显示委托
				intent.setClass(activity, EntrustDetailActivity.class);
				intent.putExtra("entrustName", key);
				// Clearing the key means the next call without a new key goes to
				// CapitalInitActivity instead.
				setEntrustKey(null);
			}
		}
		activity.startActivity(intent);
	}

}
