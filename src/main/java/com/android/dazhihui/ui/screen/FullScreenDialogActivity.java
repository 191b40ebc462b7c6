/*
 * Shows a full-screen dialog whose title, body and behaviour come from the launching intent's
 * extras: a text body or a web page, an optional header, and confirm and cancel buttons. When the
 * dtqxxy extra is true the dialog must be accepted. In that case back is ignored, and confirm
 * stores a preference flag and then either asks for the phone-state permission or goes straight
 * on. Every route onward initialises the application services and replaces this dialog with the
 * main screen.
 */
package com.android.dazhihui.ui.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.AppPreferences;

import java.util.List;

public class FullScreenDialogActivity extends Activity implements DzhHeader.ChildClickListener,
		DzhHeader.HeaderListener, PermissionRequester.PermissionCallback {

	private Button confirmButton;
	private Button cancelButton;

	private ScrollView contentScroll;
	private TextView contentText;
	private MyWebVeiw webView;

	private PermissionRequester permissionRequester;

	private DzhHeader header;

	// "0" shows plain text content, "1" loads nextUrl in the web view
	private String type, title, nextUrl, encodeType, content;

	/**
	 * Set from the dtqxxy extra; it changes the confirm button's look and action and disables
	 * back.
	 */
	private boolean mustAgree = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_dialog_layout);

		// findViews must run first because setupContent uses header and webView, and bindListeners
		// needs the buttons.
		findViews();

		setupContent();

		bindListeners();
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without mustAgree, confirm simply closes the dialog, just as cancel does.
				if (mustAgree) {
					AppPreferences.getInstance(FullScreenDialogActivity.this).setFunctionBoolean(
							"KEY_SHAREDPREFERENCES_DTQXSM", true);
					// The permission is requested only when the database reports the agreement
					// accepted and the app flag is not 8618; otherwise services start and the main
					// screen opens at once.
					if (DzhDatabase.getInstance().isAgreementAccepted() && AppConfig.getFlag() != 8618) {
						permissionRequester = new PermissionRequester(FullScreenDialogActivity.this, new String[] {
								Manifest.permission.READ_PHONE_STATE}, FullScreenDialogActivity.this);
						permissionRequester.requestPermissions();
					} else {
						DzhApplication.getInstance().initAppServices();
						launchMain();
					}
				} else {
					finish();
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean OnChildClick(View child) {
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 32;
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzh) {
		this.header = dzh;
	}

	@Override
	public void onBackPressed() {
		// While mustAgree holds, back presses are swallowed, so the dialog is left only through
		// its buttons.
		if (!mustAgree) {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// permissionRequester is set by the confirm path; after the activity is recreated it is
		// rebuilt here with the same permission before the result is passed on.
		if (permissionRequester == null) {
			permissionRequester = new PermissionRequester(this, new String[] {
					Manifest.permission.READ_PHONE_STATE}, this);
		}
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onGranted(boolean rationale, int requestCode) {
		DzhApplication.getInstance().initAppServices();
		launchMain();
	}

	@Override
	public void onDenied(List<String> list) {
		// A denial follows the same path as a grant, so startup goes on either way;
		// onRequestPermissionsResult makes sure permissionRequester exists before the result
		// arrives here.
		onGranted(true, permissionRequester.requestCode);
	}

	private void launchMain() {
		RedirectUtil.resolveIntent(new RedirectServiceData(null, null, null, 0, 5029));
		// The launching intent is reused with its extras and turned into a main/launcher intent
		// before it is resolved. finish then ends this dialog, so back from the main screen does
		// not return to it.
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent
				= RedirectUtil.resolveIntent(new RedirectServiceData(this, intent, 1));
		startActivity(intent);
		finish();
	}

	private void setupContent() {

		Bundle bundle = getIntent().getExtras();
		// With no extras every field stays null, and TextUtils.isEmpty treats null as empty, so
		// the header is hidden, no encoding is set and both content views keep their layout
		// visibility.
		if (bundle != null) {
			type = bundle.getString("type", "0");
			title = bundle.getString("title", "");
			nextUrl = bundle.getString("nexturl", "");
			mustAgree = bundle.getBoolean("dtqxxy", false);
			content = bundle.getString("content", "");
			encodeType = bundle.getString("encode_type");
		}

		if (!TextUtils.isEmpty(title)) {
			header.setup(this, this);
			header.setVisibility(View.VISIBLE);
			header.refresh();
		} else {
			header.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(encodeType)) {
			webView.getSettings().setDefaultTextEncodingName(encodeType);
		}

		// Only 0 and 1 are handled, and any other type leaves both views as the layout defines
		// them. For example, type 1 with a nexturl hides the scroll view, shows the web view and
		// loads that address.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0")) {
				webView.setVisibility(View.GONE);
				contentScroll.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(content)) {
					contentText.setText(content);
				}
			} else if (type.equals("1")) {
				contentScroll.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(nextUrl)) {
					webView.loadUrl(nextUrl);
				}
			}
		}

		// The confirm button gets its fixed colour and label only in the must-agree case.
		if (mustAgree) {
			confirmButton.setBackgroundColor(0xFFF16623);
			confirmButton.setText("好的，我知道了");
			confirmButton.setTextColor(getResources().getColor(R.color.white_color));
		}

	}

	private void findViews() {
		header = findViewById(R.id.addTitle);
		webView = findViewById(R.id.webview);
		contentScroll = findViewById(R.id.content_sv);
		contentText = findViewById(R.id.content);
		confirmButton = findViewById(R.id.confirm);
		cancelButton = findViewById(R.id.cancel);
	}
}
