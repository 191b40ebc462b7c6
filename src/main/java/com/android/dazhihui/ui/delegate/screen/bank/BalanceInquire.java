/*
 * Runs a screen where a logged-in trade user checks the balance of a linked bank account. On start
 * it inflates the layout, wires the views and sends a bank-list request (packet 11130). When the
 * reply arrives, handleResponse fills parallel arrays (bankCodes, accountTypes and, under flag
 * 8647, accountNames), all indexed by the drop-down position. Picking a bank calls
 * applyPasswordMode, which enables the password fields that bank needs. Submitting opens a confirm
 * dialog that checks those fields, then sendBalanceRequest sends packet 11126 and handleResponse
 * shows the returned balance.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class BalanceInquire extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	private View divider;
	private DzhHeader header;
	private EditText passwordEdit; // 银行密码输入框
	private EditText accountNameEdit; // 资金账号输入框
	private LinearLayout accountLayout; // 资金账号所在Layout
	private Button submitButton;
	private DropDownEditTextView bankNameSpinner;
	private EditText fundPasswordEdit; // 资金密码输入框
	private TextView balanceText;
	/** 资金账户 */
	private ArrayList<String> accountNames;
	private String bankPasswordRequired; // 银行密码要求
	private String fundPasswordRequired; // 资金密码要求
	private String passwordMode;// 密码模式
	private int bankCount; // 可转账银行个数
	/**
	 * Currency index for each bank row, parallel to bankCodes and the drop-down positions; it
	 * stays null until a bank list arrives, and sendBalanceRequest treats null as the feature
	 * being closed.
	 */
	private int[] accountTypes = null;
	private String[] bankCodes; // 银行代码
	private ArrayList<String> bankNames; // 银行名称
	private TradePacket bankData; // 存放从bankListRequest返回的响应数据
	private TradePacket responseData; // 响应报文
	private TradeRequest bankListRequest;
	private TradeRequest balanceRequest; // 查询余额请求

	/**
	 * Indexed by the currency code read from field 1028; handleResponse forces codes outside 0..2
	 * to 0, so index 0 is the fallback.
	 */
	private String[] currencyUnits = { "人民币", "美元", "港币" };

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		accountNameEdit = (EditText) findViewById(R.id.page_one_accoutname);
		accountLayout = (LinearLayout) findViewById(R.id.page_one_ll_accout);
		balanceText = (TextView) findViewById(R.id.tv_balance);

		bankNameSpinner = (DropDownEditTextView) findViewById(R.id.page_one_bankname);
		bankNameSpinner.setEditable(false);
		bankNameSpinner.initDropDown();

		passwordEdit = (EditText) findViewById(R.id.page_one_password_cx);
		fundPasswordEdit = (EditText) findViewById(R.id.page_one_password_cx2);
		divider = findViewById(R.id.divide_line1);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	private void initAccountSection() {
		header.setup(this, this);
		// accountNames is only created under this flag, and onItemChange and handleResponse only
		// touch it under the same check, so the list exists whenever it is used.
		boolean fundIdentify = AppConfig.getFlag() == 8647;
		if (fundIdentify) {
			if (accountNames == null) {
				accountNames = new ArrayList<String>();
			}
			accountLayout.setVisibility(View.VISIBLE);
			accountNameEdit.setText("资金账号");
			accountNameEdit.setEnabled(false);
			divider.setVisibility(View.VISIBLE);
		} else {
			accountLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		class ItemChangeListener implements DropDownEditTextView.OnItemChangeListener {
			@Override
			public void onItemChange(String currentItem, int currentIndex) {
				bankNameSpinner.setSelection(currentIndex, false);
				// Re-applying the mode also empties both password fields, so a password typed for
				// one bank is not sent for another; the old balance is hidden for the same reason.
				applyPasswordMode(currentIndex);
				balanceText.setVisibility(View.GONE);
				if (AppConfig.getFlag() == 8647) {
					accountNameEdit.setText(accountNames.get(currentIndex));
				}
			}
		}

		bankNameSpinner.setOnItemChangeListener(new ItemChangeListener());

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
	}

	/**
	 * Reads fields 1303, 1339 and 1340 from the chosen bank row, defaulting blanks to "1", "2" and
	 * "1". Only the mode (1340) drives the UI: 0 disables both fields, 1 enables the bank field, 2
	 * the fund field, and 3 both. Any other mode leaves the fields as they were.
	 */
	private void applyPasswordMode(int index) {
		// Returns before a list has arrived or when it has no rows, because getString would have
		// no row to read.
		if (bankData == null || bankData.getRowCount() == 0) {
			return;
		}
		bankPasswordRequired = bankData.getString(index, "1303");
		fundPasswordRequired = bankData.getString(index, "1339");
		passwordMode = bankData.getString(index, "1340");

		if (bankPasswordRequired == null || bankPasswordRequired.equals("")) {
			bankPasswordRequired = "1";
		}
		if (fundPasswordRequired == null || fundPasswordRequired.equals("")) {
			fundPasswordRequired = "2";
		}
		if (passwordMode == null || passwordMode.equals("")) {
			passwordMode = "1";
		}
		if (passwordMode.equals("0")) {// 无密码
			passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			passwordEdit.setText("");
			passwordEdit.setHint("无需填写");
			passwordEdit.setEnabled(false);

			fundPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("无需填写");
			fundPasswordEdit.setEnabled(false);
		} else if (passwordMode.equals("1")) {// 使用银行密码
			passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
			passwordEdit.setText("");
			passwordEdit.setHint("请输入银行密码");
			passwordEdit.setEnabled(true);

			fundPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("无需填写");
			fundPasswordEdit.setEnabled(false);
		} else if (passwordMode.equals("2")) {// 使用资金密码
			passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			passwordEdit.setText("");
			passwordEdit.setHint("无需填写");
			passwordEdit.setEnabled(false);

			fundPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("请输入资金密码");
			fundPasswordEdit.setEnabled(true);
		} else if (passwordMode.equals("3")) {// 同时使用银行与资金密码
			passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
			passwordEdit.setText("");
			passwordEdit.setHint("请输入银行密码");
			passwordEdit.setEnabled(true);

			fundPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("请输入资金密码");
			fundPasswordEdit.setEnabled(true);
		}
	}

	/** 查询余额 */
	public void sendBalanceRequest() {
		if (bankData == null || accountTypes == null) {
			showMessage("此功能已经关闭.");
			return;
		}

		if (!TradeUtils.isLoggedIn())
			return;

		// The drop-down position indexes the parallel arrays directly, which works because the
		// drop-down list is built in the same loop that fills them.
		String bankCode = bankCodes[bankNameSpinner.getSelectedItemPosition()]; // 银行代码
		int currentType = accountTypes[bankNameSpinner.getSelectedItemPosition()]; // 币种
		TradePacket tradePacket = TradeUtils.createPacket("11126"); // 查询余额
		tradePacket.setString("1186", bankCode);// 银行代码
		tradePacket.setString("1189", passwordEdit.getText().toString());// 银行密码
		tradePacket.setString("1031", fundPasswordEdit.getText().toString());// 资金密码
		// The currency index goes back out in field 1028, the same field it was read from, after
		// any clamping to 0.
		tradePacket.setInt("1028", currentType);
		if (AppConfig.getFlag() == 8647) {
			tradePacket.setString("1017", accountNameEdit.getText().toString());// 资金账号
		}

		// The request is registered before it is sent so its reply reaches handleResponse, which
		// tells the two requests apart by object identity.
		CryptoPacket[] cryptoPackets = { new CryptoPacket(tradePacket.toBytes()) };
		balanceRequest = new TradeRequest(cryptoPackets);
		registRequestListener(balanceRequest);
		sendRequest(balanceRequest, true);
	}

	/** 确认提示弹窗 */
	public void showConfirmDialog() {
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.transfer_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setContentView(view);
		dialog.setTitle("提示信息");
		TextView tv_banker_name = (TextView) view.findViewById(R.id.transfer_banker_name);
		TextView tv_banker_number = (TextView) view.findViewById(R.id.transfer_banker_number);
		TextView tv_banker_tips = (TextView) view.findViewById(R.id.transfer_banker_tips);
		String bankername = bankNameSpinner.getCurrentItem().toString();
		String bankpasswrod = passwordEdit.getText().toString();// 银行密码
		String fundpassword = fundPasswordEdit.getText().toString();// 资金账号密码
		String currentType = null;
		if (accountTypes != null) {
			// The index was already limited to 0..2 in handleResponse, so this lookup stays within
			// currencyUnits.
			currentType = currencyUnits[accountTypes[bankNameSpinner.getSelectedItemPosition()]];
			currentType = "币种类型：" + currentType;
		} else {
			currentType = "币种类型：--";
		}
		tv_banker_tips.setText("是否确认查询？");
		// && binds tighter than ||, so the message appears when either enabled field is empty;
		// disabled fields are ignored. For example, in mode 2 an empty bank field passes the
		// check. On return the dialog is built but never shown.
		if (passwordEdit.isEnabled() && bankpasswrod.equals("") || fundPasswordEdit.isEnabled()
				&& fundpassword.equals("")) {
			showMessage("请输入密码");
			return;
		}
		tv_banker_number.setText(currentType);
		tv_banker_name.setText("银行名称：" + bankername);
		Button btn_negative = (Button) view.findViewById(R.id.transfer_negativeButton);
		Button btn_positive = (Button) view.findViewById(R.id.transfer_positiveButton);
		btn_negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBalanceRequest();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Only the back tag is handled, and it closes the screen; the method always returns false.
	 */
	public boolean OnChildClick(View v) {
		switch (((Integer) v.getTag()).intValue()) {
		case DzhHeader.TAG_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		String name = context.getResources().getString(R.string.balanceinquiry);
		config.style = 40;
		config.title = name;
		config.listener = this;
	}

	public void getTitle(DzhHeader title) {
		header = title;
	}

	/**
	 * A null payload only produces a message for the bank-list request; a failed balance request
	 * returns silently. When checkConnected fails, handling also stops.
	 */
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		CryptoPacket cryptoPackets = tradeResponse.getTradePack();
		if (cryptoPackets == null) {
			if (request == bankListRequest) {
				showMessage("获取可转账银行列表失败，请返回重试。");
			}
			return;
		}

		if (!CryptoPacket.checkConnected(cryptoPackets, this)) {
			return;
		}
		if (request == bankListRequest) {
			responseData = TradePacket.parse(cryptoPackets.getPayload());
			if (responseData.isSuccess()) {
				bankData = responseData;// 保留数据
				// bankData is kept even when there are no rows, so applyPasswordMode's row-count
				// check is what then guards reads.
				bankCount = bankData.getRowCount();
				if (bankCount > 0) {// 有返回记录
					bankNames = new ArrayList<String>();
					accountTypes = new int[bankCount];
					bankCodes = new String[bankCount];
					if (accountNames != null) {
						// Removing the list from itself empties it, so a repeated bank-list reply
						// does not append duplicate accounts after the old ones.
						accountNames.removeAll(accountNames);
					}

					for (int i = 0; i < bankCount; i++) {
						String capitalAccount = responseData.getString(i, "1017"); // 资金账号
						String name = Functions.nonNull(responseData.getString(i, "1187"));// 银行名称
						String fullName = name.trim();
						String level = responseData.getString(i, "1415");
						level = Functions.nonNull(level);
						bankCodes[i] = responseData.getString(i, "1186"); // 银行代码
						accountTypes[i] = responseData.getInt(i, "1028"); // 币种
						// Example: a currency code of 5 becomes 0, so the label reads "人民币"
						// instead of indexing past currencyUnits.
						if (accountTypes[i] < 0 || accountTypes[i] >= currencyUnits.length) {
							accountTypes[i] = 0;
							Functions.log("Exception ", "Transfer.java: type index out of boundary");
						}
						if (AppConfig.getFlag() == 8647) {
							// Shows only the last two characters of the capital account in the
							// label; a shorter value is shown whole and a missing one as
							// empty.
							String accout = capitalAccount == null ? "" : capitalAccount.length() < 2 ? capitalAccount
									: capitalAccount.substring(capitalAccount.length() - 2, capitalAccount.length());
							// Example: name "A银行", account "12345678" and currency 1 give the
							// label "A银行 (78美元)".
							bankNames.add(fullName + " (" + accout + "" + currencyUnits[accountTypes[i]] + ")");
							accountNames.add(capitalAccount);
							// Set on every pass, but always to the first account, which matches
							// the drop-down starting at position 0.
							accountNameEdit.setText(accountNames.get(0));
						} else {
							bankNames.add(fullName + " (" + currencyUnits[accountTypes[i]] + ")");
						}
					}
					// Hands the labels to the drop-down with position 0 as the starting choice, so
					// the array indexes line up with the drop-down positions.
					bankNameSpinner.setDataList(bankNames, 0, true);
				} else {
					// With no rows, the drop-down text is cleared, but the arrays from any earlier
					// reply are left as they were.
					bankNameSpinner.setText("");
				}
			} else {
				showMessage(responseData.getErrorMessage());
			}
		} else if (request == balanceRequest) {
			responseData = TradePacket.parse(cryptoPackets.getPayload());
			if (responseData.isSuccess()) {
				// The balance comes from field 1194 of the first row and is shown only when
				// non-empty. On success the bank password field is cleared whether or not a
				// balance came back, but the fund password field is not.
				String balance = responseData.getString(0, "1194");
				if (balance != null && !balance.equals("")) {
					balanceText.setVisibility(View.VISIBLE);
					balanceText.setText("当前余额为： " + balance + "元");
				}
				passwordEdit.setText("");
			} else {
				showMessage(responseData.getErrorMessage());
			}
		}
	}

	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		// A duration of 0 equals Toast.LENGTH_SHORT.
		Toast.makeText(this, "请求超时......", 0).show();
	}

	/**
	 * The order matters: the content view must exist before initViews looks up views, listeners
	 * need those views, initAccountSection uses the header, and the list request goes last so its
	 * reply finds everything wired.
	 */
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.banlance_inquire_activity);
		initViews();
		setListeners();
		initAccountSection();
		requestBankList();
	}

	/** 获取可转账的列表 */
	public void requestBankList() {
		// When not logged in, no list is requested, so bankData stays null and a later submit only
		// shows "此功能已经关闭.".
		if (!TradeUtils.isLoggedIn())
			return;

		TradePacket tradePacket = TradeUtils.createPacket("11130"); // 获取可转账的银行列表
		CryptoPacket[] cryptoPackets = { new CryptoPacket(tradePacket.toBytes()) };
		bankListRequest = new TradeRequest(cryptoPackets);
		registRequestListener(bankListRequest);
		sendRequest(bankListRequest, true);
	}
}
