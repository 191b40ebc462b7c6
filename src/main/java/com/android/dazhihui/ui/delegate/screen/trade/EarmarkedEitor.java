/*
 * Edits the account's reserved information text and submits it to the server. initViews fills the
 * field from Security.infoValue unless AppConfig.getFlag() returns 8654, sets the length limit,
 * and wires up the header and confirm button. Confirming sends request 13036 with the trimmed
 * text. On success, handleResponse writes the text back to Security.infoValue and, after the
 * dialog, finishes with result code 2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleCallback;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppConfig;

public class EarmarkedEitor extends DelegateBaseActivity implements TitleCallback,
		DzhHeader.TitleListener {
	private DzhHeader header;
	private EditText infoEdit;
	private Button confirmButton;
	private TradeRequest submitRequest;
	private boolean isNew;
	private String inputText;
	/**
	 * Static, so every instance shares it. It is sent as field 6251 only when the flag is 8623,
	 * and as an empty string when unset.
	 */
	public static String extraInfo = "";
	
	/**
	 * 文本最大输入长度，非ASCII字符按2计
	 */
	int maxLength = 20;
	/**
	 * Counts characters below 128 as 1 and all others as 2, against maxLength, which is raised to
	 * 30 in initViews when the flag is 8623. It first sums the existing text and returns a prefix
	 * of dest if that alone exceeds the limit. Otherwise it keeps adding source characters and
	 * stops after the first one that pushes the total over. Example: maxLength 20, 18 ASCII
	 * characters in dest, two non-ASCII characters in source: the count reaches 20, then 22 with i
	 * ending at 2, so source.subSequence(0, 1) is returned and only the first character fits.
	 */
	InputFilter lengthFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int count = 0;
			int i = 0;
			for (i = 0; count <= maxLength && i < dest.length(); i++) {
				char c = dest.charAt(i);
				if (c < 128) {
					count = count + 1;
				} else {
					count = count + 2;
				}
			}
			if (count > maxLength) {
				return dest.subSequence(0, i - 1);
			}
			for (i = 0; count <= maxLength && i < source.length(); i++) {
				char c = source.charAt(i);
				if (c < 128) {
					count = count + 1;
				} else {
					count = count + 2;
				}
			}
			if (count > maxLength) {
				return source.subSequence(0, i - 1);
			}
			return source.subSequence(0, i);
		}
	};

	private void submitInfo() {
		// Sends the trimmed text in field 9007; handleResponse matches the reply against
		// submitRequest.
		TradePacket bp = TradeUtils.createPacket("13036");
		bp.set("9007", inputText);
		if(AppConfig.getFlag() == 8623) {
			bp.set("6251", TextUtils.isEmpty(extraInfo) ? "" : extraInfo);
		}
		CryptoPacket[] params = { new CryptoPacket(bp.toBytes()) };
		submitRequest = new TradeRequest(params);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	private void initViews() {
		// isNew becomes true only here. It decides whether the old value is filled in and which
		// title createTitleObj uses.
		if(AppConfig.getFlag() == 8654) {
			isNew = true;
		}
		confirmButton = (Button) findViewById(R.id.btn_ok);
		infoEdit = (EditText) findViewById(R.id.et_information);
		if(!isNew) {
			infoEdit.setText(Security.infoValue);
		}
		if(AppConfig.getFlag() == 8623) {
			maxLength = 30;
		}

		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of whitespace is rejected as
				// empty.
				inputText = infoEdit.getText().toString().trim();
				if (TextUtils.isEmpty(inputText)) {
					ToastMaker.showCenterToast(EarmarkedEitor.this, "预留信息不能为空");
				} else {
					submitInfo();
				}
			}
		});

		infoEdit.setFilters(new InputFilter[] { lengthFilter });
		// Touching the field forces focus, and gaining focus clears the text, so the filled-in
		// value is wiped as soon as editing starts. Returning false lets normal touch handling
		// continue.
		infoEdit.setOnTouchListener((View view, MotionEvent event) -> {
				infoEdit.requestFocus();
				return false;
		});
		infoEdit.setOnFocusChangeListener((View view, boolean hasFocus) -> {
			if(hasFocus) {
				infoEdit.setText("");
			}
		});
	}

	@Override
	public boolean OnChildClick(View view) {
		if (((Integer) view.getTag()).intValue() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context,
			TitleConfig titleConfig) {
		titleConfig.title = isNew ? "预留信息编辑" : "预留信息修改";
		titleConfig.style = 40;
		titleConfig.listener = this;
	}

	public void getTitle(DzhHeader dzhHeader) {
	}


	@Override
	public void handleResponse(NetRequest arg0, NetResponse arg1) {
		super.handleResponse(arg0, arg1);
		// Only replies to submitRequest are handled.
		if (arg0 == submitRequest) {
			CryptoPacket response = ((TradeResponse2) arg1).getTradePack();
			if (CryptoPacket.checkConnected(response, this)) {
				TradePacket bp = TradePacket.parse(response.getPayload());
				if (bp.isSuccess()) {
					// The shared copy is updated before the dialog appears. Both supplied
					// listeners set result 2 and finish, so either choice closes the page.
					Security.infoValue = inputText;
					promptTrade("提示",
							bp.getValue("1208"),
							"确认",
							null,
							new ConfirmListener() {
								@Override
								public void onListener() {
									setResult(2);
									finish();
								}
							}, null, new ConfirmListener() {
								@Override
								public void onListener() {
									setResult(2);
									finish();
								}
							});
				} else {
					Toast toast = Toast.makeText(EarmarkedEitor.this,
							bp.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// Raised when checkConnected fails; the text is kept as-is.
				Toast toast = Toast.makeText(EarmarkedEitor.this,
						"　　连接失败，请重试。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	protected void init(Bundle bundle) {
		// The layout must be set before initViews looks up its views.
		super.init(bundle);
		setContentView(R.layout.edit_information);
		initViews();
	}
}
