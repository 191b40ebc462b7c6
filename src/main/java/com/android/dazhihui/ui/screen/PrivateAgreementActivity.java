/*
 * Shows the privacy and service agreement dialogs that must be answered before the app proceeds,
 * then records the answer and launches the main screen. Agreement text comes from the bundled
 * TIP_JSON.txt asset, which is copied into preferences under TIP_JSON; on a version update the
 * stored copy is used instead, after an update notice. The JSON is read either with Gson into
 * TipJson objects or with org.json as a "kjxy" item list, depending on AppConfig. Agree and
 * decline handlers both end in acceptAgreement or an app exit; acceptAgreement writes the outcome
 * to DzhDatabase, starts app services and redirects to the launcher intent.
 */
package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateAgreementActivity extends Activity implements PermissionRequester.PermissionCallback {
	private PermissionRequester permissionRequester;
	/**
	 * Set by showAgreementDialogs so parseTipJson shows the simple dialog at most once per
	 * activity instance.
	 */
	private boolean dialogShown;
	/**
	 * First Content entry of the yshy1, mzsm1 and ysfwxy lists from the first TipJson element;
	 * each stays null when its list is absent.
	 */
	private TipJson.Content yshyContent, mzsmContent, ysfwxyContent;

	/**
	 * One parsed "kjxy" entry used only by buildAgreementNames; readFlag is the item's "rb" read
	 * as an int, defaulting to 0.
	 */
	class AgreementItem {
		String value;
		String flag;
		int readFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_agreement_layout);
		loadAgreement();
		// Paired with onDestroy, which clears the same flag, so other code can tell the agreement
		// screen is up.
		com.android.dazhihui.push.AppContext.getInstance().setAgreementShowing(true);
	}

	// 加载协议内容
	private void loadAgreement() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing extras bundle or key means a first-run flow, which reads the asset rather than
		// the stored copy.
		boolean isVersionUpdate = false;
		if (bundle != null) {
			isVersionUpdate = bundle.getBoolean("isVersionUpdate", false);
		}
		AppPreferences preferences = AppPreferences.getInstance(this);
		String json_str = preferences.getString("TIP_JSON");
		// The update path relies on TIP_JSON already being in preferences from an earlier run; the
		// asset is not re-read here.
		if (isVersionUpdate) {
			showUpdateDialog(json_str);
		} else {
			try {
				InputStream in = getAssets().open("TIP_JSON.txt");
				json_str = com.android.dazhihui.util.Functions.readString(in);
				// Stored before parsing so buildAgreementNames and later update runs can read the
				// same text from preferences.
				preferences.putString("TIP_JSON", json_str);
				if (AppConfig.isSupportStandardProtocolShow()) {
					parseAndShowTipJson(json_str);
				} else {
					parseTipJson(json_str);
				}
			} catch (IOException e) {
				com.android.dazhihui.util.Functions.printException(e);
			}
		}
	}

	private void parseTipJson(String json_str) {
		Gson parser = new Gson();
		List<TipJson> list = parser.fromJson(json_str, new TypeToken<List<TipJson>>() {
		}.getType());
		// Only the first list element is used, and only the first Content of each sub-list.
		if (list != null && list.size() > 0) {
			if (list.get(0).getData().getYshy1() != null) {
				yshyContent = list.get(0).getData().getYshy1().get(0);
			}
			if (list.get(0).getData().getMzsm1() != null) {
				mzsmContent = list.get(0).getData().getMzsm1().get(0);
			}
			if (list.get(0).getData().getYsfwxy() != null) {
				ysfwxyContent = list.get(0).getData().getYsfwxy().get(0);
			}
		}
		if (!dialogShown) {
			showAgreementDialogs();
		}
	}

	// 弹出协议
	private void showAgreementDialogs() {
		dialogShown = true;
		AgreementDialog agreementDialog = new AgreementDialog();
		// Flag 8636 shows just the ysfwxy entry as one text; every other flag lists the yshy and
		// mzsm entries as separate agreements.
		if (AppConfig.getFlag() == 8636) {
			agreementDialog.setTitle(ysfwxyContent.getFlag_id());
			agreementDialog.setContentText(ysfwxyContent.getInfo());
		} else {
			// addContentItems appends each non-empty title and each non-empty info independently,
			// so an entry with a title but no info adds only to titles.
			ArrayList<String> titles = new ArrayList<>();
			ArrayList<String> contents = new ArrayList<>();
			addContentItems(titles, contents, yshyContent);
			addContentItems(titles, contents, mzsmContent);
			agreementDialog.setAgreements(this, titles.toArray(new String[titles.size()]),
					contents.toArray(new String[contents.size()]),
					new boolean[titles.size()]);
		}
		agreementDialog.setCancelable(false);
		agreementDialog.setNeedReadAll(false);
		agreementDialog.setCancelButton("拒绝", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				DzhApplication.getInstance().exitApp();
				finish();
			}
		});
		agreementDialog.setConfirmButton("同意", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				// Accepting here always saves version "0.00" and tip type "10", since this path
				// has no config or lb values.
				acceptAgreement("0.00", true, "10");
			}
		});
		agreementDialog.showIn(PrivateAgreementActivity.this);
	}

	private void addContentItems(ArrayList<String> titles, ArrayList<String> contents, TipJson.Content content) {
		if (content != null) {
			if (!TextUtils.isEmpty(content.getFlag_id())) {
				titles.add(content.getFlag_id());
			}
			if (!TextUtils.isEmpty(content.getInfo())) {
				contents.add(content.getInfo());
			}
		}
	}

	private void parseAndShowTipJson(String json_str) {
		// lb and config are taken only from the "tysm" item; if there is none, lb stays "" and the
		// later tip-type checks fall into the read-all branch.
		String flag = "", lb = "", content = "", value = "", rb = "";
		String config = "0.00";
		List<String> contents = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		List<String> flags = new ArrayList<>();
		Map<String, String> rbmap = new HashMap<>();
		String tysmFlag = "", tysmInfo = "", tysmValue = "";
		String tysm1Flag = "", tysm1Info = "", tysm1Value = "";
		try {
			JSONArray array = new JSONArray(json_str);
			JSONObject data = array.getJSONObject(0).getJSONObject("data");
			JSONArray kjxyArray = data.getJSONArray("kjxy");
			for (int i = 0; i < kjxyArray.length(); i++) {
				JSONObject item;
				item = kjxyArray.getJSONObject(i);
				value = item.optString("value");
				flag = item.optString("flag");
				rb = item.optString("rb");
				content = item.optString("info");
				// Every item's flag maps to its rb string; a repeated flag keeps the later item's
				// value.
				rbmap.put(flag, rb);
				// "tysm" is the main statement, "tysm1" the follow-up shown on decline, and every
				// other flag becomes a listed agreement, in array order.
				if (flag.equals("tysm")) {
					tysmValue = value;
					lb = item.optString("lb");
					config = item.optString("config");
					tysmFlag = flag;
					tysmInfo = content;
				} else if (flag.equals("tysm1")) {
					tysm1Value = value;
					tysm1Flag = flag;
					tysm1Info = content;
				} else {
					titles.add(value);
					flags.add(flag);
					String lc = "" + value.length();
					contents.add(content);
				}
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
		if (config == null || TextUtils.isEmpty(config)) {
			config = "0.00";
		}
		showAgreementDialog(tysmValue, tysmInfo, tysmFlag, tysm1Flag,
				tysm1Value, tysm1Info, titles, contents, flags, lb, rbmap, config);
	}

	private void showAgreementDialog(String tysm_title, String tysm_content, String tysm_flag,
									 String tysm1_flag, String tysm1_title, String tysm1_content,
									 List<String> kjxy_titles, List<String> kjxy_contents,
									 List<String> flags, String tiptype,
									 Map<String, String> rbmap, final String agreementVersion) {
		final AgreementDialog dialog = new AgreementDialog();
		dialog.setDirectWeb(false);
		dialog.setDirectText(false);
		dialog.setCancelable(false);
		// An rb of "1" on the main item means its info is a URL loaded into a WebView instead of
		// shown as text, with no checkbox.
		if (rbmap.get(tysm_flag) != null && rbmap.get(tysm_flag).equals("1")) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
			WebView webView = (MyWebVeiw) view.findViewById(R.id.webview);
			if (8635 == AppConfig.getFlag()) {
				webView.getSettings().setDefaultTextEncodingName("GBK");
			}
			webView.loadUrl(tysm_content);
			dialog.setCustomView(view);
			dialog.setNeedReadAll(false);
			dialog.setCheckVisible(false);
		} else {
			dialog.setTitle(tysm_title);
			if (kjxy_titles.size() > 0) {
				dialog.setTipText(tysm_content);
				// An item is pre-checked when its rb exists and is not "0": rb "2" gives true, rb
				// "0" or a missing flag gives false.
				boolean[] checkedItems = new boolean[kjxy_titles.size()];
				for (int i = 0; i < checkedItems.length; i++) {
					if (rbmap.get(flags.get(i)) != null && !rbmap.get(flags.get(i)).equals("0")) {
						checkedItems[i] = true;
					} else {
						checkedItems[i] = false;
					}
				}
				dialog.setAgreements(this, kjxy_titles.toArray(new String[kjxy_titles.size()]),
						kjxy_contents.toArray(new String[kjxy_contents.size()]), checkedItems, true);
				// Tip type "0" needs neither checkbox nor reading; "10" shows the checkbox without
				// requiring every item read; any other value, including "", requires both.
				if (tiptype.equals("0")) {
					dialog.setNeedReadAll(false);
					dialog.setCheckVisible(false);
				} else if (tiptype.equals("10")) {
					dialog.setNeedReadAll(false);
					dialog.setCheckVisible(true);
				} else {
					dialog.setNeedReadAll(true);
					dialog.setCheckVisible(true);
				}
			} else {
				dialog.setContentText(tysm_content);
				dialog.setNeedReadAll(false);
				dialog.setCheckVisible(false);
			}
		}
		String leftTitle = "不同意并退出";
		String rightTitle = "同意并继续";
		// Flag 8618 keeps the default labels; 8657 also hides the checkbox, overriding whatever
		// the branches above chose.
		if (AppConfig.getFlag() != 8618) {
			if (AppConfig.getFlag() == 8657) {
				dialog.setCheckVisible(false);
				leftTitle = "我不同意";
			} else if (!AppConfig.isSupportStandardProtocolShowForceAgree()) {
				leftTitle = "不同意";
				rightTitle = "同意";
			}
		}
		dialog.setCancelButton(leftTitle, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				// A non-empty follow-up title sends a decline to a second dialog instead of ending
				// the flow.
				if (!TextUtils.isEmpty(tysm1_title)) {
					showFollowUpAgreementDialog(tysm1_title, tysm1_content, tysm1_flag, kjxy_titles,
							kjxy_contents, flags, tiptype, rbmap, agreementVersion);
				} else {
					// In force-agree mode declining exits the app; otherwise the refusal is
					// recorded with agreed false and the app still continues.
					if (AppConfig.isSupportStandardProtocolShowForceAgree()) {
						DzhApplication.getInstance().exitApp();
						finish();
					} else {
						acceptAgreement(agreementVersion, false, tiptype);
					}
				}
			}
		});
		dialog.setConfirmButton(rightTitle, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				dialog.dismiss();
				acceptAgreement(agreementVersion, true, tiptype);
			}
		});
		dialog.showIn(PrivateAgreementActivity.this);
	}

	/**
	 * Follows the same layout rules as showAgreementDialog except that only tip type "0" skips
	 * reading and the checkbox, so "10" here requires both.
	 */
	private void showFollowUpAgreementDialog(String title, String content, String flag,
											 List<String> kjxy_titles, List<String> kjxy_contents,
											 List<String> flags, String tiptype, Map<String, String> rbmap,
											 final String agreementVersion) {
		final AgreementDialog dialog = new AgreementDialog();
		dialog.setCancelable(false);
		dialog.setDirectWeb(false);
		dialog.setDirectText(false);

		if (rbmap.get(flag) != null && rbmap.get(flag).equals("1")) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
			WebView webView = (MyWebVeiw) view.findViewById(R.id.webview);
			if (8635 == AppConfig.getFlag()) {
				webView.getSettings().setDefaultTextEncodingName("GBK");
			}
			webView.loadUrl(content);
			dialog.setCustomView(view);
			dialog.setNeedReadAll(false);
			dialog.setCheckVisible(false);
		} else {
			dialog.setTitle(title);
			if (kjxy_titles.size() > 0) {
				dialog.setTipText(content);
				boolean[] checkedItems = new boolean[kjxy_titles.size()];
				for (int i = 0; i < checkedItems.length; i++) {
					if (rbmap.get(flags.get(i)) != null && !rbmap.get(flags.get(i)).equals("0")) {
						checkedItems[i] = true;
					} else {
						checkedItems[i] = false;
					}
				}
				dialog.setAgreements(this, kjxy_titles.toArray(new String[kjxy_titles.size()]),
						kjxy_contents.toArray(new String[kjxy_contents.size()]), checkedItems, true);
				if (tiptype.equals("0")) {
					dialog.setNeedReadAll(false);
					dialog.setCheckVisible(false);
				} else {
					dialog.setNeedReadAll(true);
					dialog.setCheckVisible(true);
				}
				// For flag 8601 the hint and warning texts name the agreements built by
				// buildAgreementNames.
				if (AppConfig.getFlag() == 8601) {
					String agreementNames = buildAgreementNames();
					dialog.setHintText("我已阅读并同意" + agreementNames + "中所有条款");
					dialog.setNotCheckedTip("请勾选\"我已阅读并同意" + agreementNames + "中所有条款\"");
					dialog.setNotReadTip("经检测您还未阅读相关协议，请点击打开" + agreementNames + "完成阅读");
				}
			} else {
				dialog.setContentText(content);
				dialog.setNeedReadAll(false);
				dialog.setCheckVisible(false);
			}
		}
		String leftTitle = "不同意并退出";
		String rightTitle = "同意并继续";
		// Unlike the first dialog, no flag-specific labels apply here; only the force-agree
		// setting chooses them.
		if (!AppConfig.isSupportStandardProtocolShowForceAgree()) {
			leftTitle = "不同意";
			rightTitle = "同意";
		}
		dialog.setCancelButton(leftTitle, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				if (AppConfig.isSupportStandardProtocolShowForceAgree()) {
					DzhApplication.getInstance().exitApp();
					finish();
				} else {
					acceptAgreement(agreementVersion, false, tiptype);
				}
			}
		});

		dialog.setConfirmButton(rightTitle,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onListener() {
						acceptAgreement(agreementVersion, true, tiptype);
					}
				});
		dialog.setCancelColor(getResources().getColor(R.color.dialog_gray));
		dialog.showIn(PrivateAgreementActivity.this);
	}

	/**
	 * Builds the agreement names from the stored TIP_JSON. If the "tysm" item has rb 1 it returns
	 * only that title right away; otherwise it joins every item other than "tysm" and "tysm1".
	 * Example: tysm "A" with rb 0, then x "B" and y "C", gives "《B》《C》"; with only tysm "A" it
	 * gives "《A》".
	 */
	private String buildAgreementNames() {
		String contract = "";
		String otherAgreement = "";
		String json_str = AppPreferences.getInstance(this).getString("TIP_JSON");
		try {
			JSONArray jsonArray = new JSONArray(json_str);
			JSONObject data = jsonArray.getJSONObject(0).getJSONObject("data");
			JSONArray array = data.getJSONArray("kjxy");
			for (int i = 0; i < array.length(); i++) {
				AgreementItem agreementItem = new AgreementItem();
				JSONObject item = array.getJSONObject(i);
				agreementItem.value = item.optString("value");
				agreementItem.flag = item.optString("flag");
				item.optString("info");
				agreementItem.readFlag = item.optInt("rb", 0);
				item.optInt("lb");
				item.optString("config");
				if (agreementItem.flag.equals("tysm")) {
					contract = "《" + agreementItem.value + "》";
					if (agreementItem.readFlag == 1) {
						return contract;
					}
				} else if (!agreementItem.flag.equals("tysm1")) {
					otherAgreement += "《" + agreementItem.value + "》";
				}
			}
			// Skipped when parsing throws, so an error returns only the names gathered so far,
			// which may be empty.
			if (TextUtils.isEmpty(otherAgreement)) {
				otherAgreement = contract;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return otherAgreement;
	}

	/**
	 * Confirm always uses the org.json parser, whatever isSupportStandardProtocolShow returns, and
	 * the notice cannot be cancelled.
	 */
	private void showUpdateDialog(final String json_str) {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("温馨提示");
		dialog.setContentText("隐私政策内容有更新，请重新阅读并接受协议！");
		dialog.setConfirmButton(getResources().getString(R.string.confirm),
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onListener() {
						parseAndShowTipJson(json_str);
					}
				});
		dialog.setCancelable(false);
		dialog.showIn(PrivateAgreementActivity.this);
	}


	/**
	 * Records both agreement and refusal; either way the version is saved and the main screen
	 * starts.
	 */
	private void acceptAgreement(final String agreementVersion, boolean agreed, String tiptype) {
		DzhDatabase.getInstance().setAgreementAccepted(agreed);
		saveAgreementVersion(agreementVersion, tiptype);
	}

	private void saveAgreementVersion(String agreementVersion, String tiptype) {
		DzhDatabase database = DzhDatabase.getInstance();
		database.getStringValue("YSXY_VERSION");
		database.saveStringValue("YSXY_VERSION", agreementVersion);
		// The tip type is stored as YSXY_FORCE_READ next to the agreement version.
		database.saveStringValue("YSXY_FORCE_READ", tiptype);
		database.releaseResources();
		// Services start only after the answer is persisted.
		DzhApplication.getInstance().initAppServices();
		startMainActivity();
	}

	private void startMainActivity() {
		RedirectUtil.resolveIntent(new RedirectServiceData(null, null, null, 0, 5029));
		Intent intent = getIntent();
		// Reuses the intent that launched this activity so its extras carry through the redirect.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		Intent redirectIntent = RedirectUtil.resolveIntent(new RedirectServiceData(PrivateAgreementActivity.this, intent, 1));
		startActivity(redirectIntent);
		// Finishing removes this screen from the back stack once the next activity starts.
		finish();
	}


	@Override
	public void onDenied(List<String> deniedPermissions) {
		// A denial takes the same path as a grant, so the app starts either way.
		onGranted(true, permissionRequester.requestCode);
	}

	@Override
	public void onGranted(boolean firstRequest, int requestCode) {
		DzhApplication.getInstance().initAppServices();
		startMainActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.android.dazhihui.push.AppContext.getInstance().setAgreementShowing(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results to permissionRequester, which calls back onGranted or onDenied.
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
