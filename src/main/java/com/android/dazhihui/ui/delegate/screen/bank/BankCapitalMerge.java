package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.BankInfoHolder.BankAccountInfo;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BankCapitalMerge extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	private DzhHeader header;
	EditText accountEdit;
	EditText amountEdit;
	DropDownEditTextView moneyTypeSpinner;
	EditText passwordEdit;
	Button confirmButton;
	Button detailButton;
	private ArrayList<BankAccountInfo> accountList;
	private TradeRequest queryRequest;
	private TradeRequest mergeRequest;
	private boolean hasMainAccount = false;
	private String accountCode;
	private String currency;
	private ArrayList<String> moneyTypeNames;

	private String accountName;
	private double totalAmount;
	private String mainAccountNo;
	private int pendingRequestId = -1;
	
	/**
	 * 弹出确认对话框，确认后自动发送委托请求
	 */

	private void showConfirmDialog() {
		String password = passwordEdit.getText().toString();

		// The fund password is only required when BankInfoHolder.initialized is set; init makes
		// the field unfocusable otherwise.
		if (BankInfoHolder.initialized && password.length() == 0) {
			promptTrade("　　请输入资金密码。");
			return;
		}

		DialogModel dialogModel = DialogModel.create();
		dialogModel.add("归集账号:", accountEdit.getText().toString());
		dialogModel.add("币种:", currency);
		dialogModel.add("可转资金:", amountEdit.getText().toString());

		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("资金归集");
		dialog.setListData(dialogModel.getTableList());
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				sendMergeRequest();
				clearPassword();
			}
		});
		dialog.setCancelButton(getResources().getString(R.string.cancel), null);
		dialog.showIn(this);
	}

	/**
	 * 向服务器发出委托请求
	 */
	private void sendMergeRequest() {
		// mainAccountNo is set only after a query reply with at least one RMB row, so this skips
		// sending before that.
		if (mainAccountNo == null)
			return;

		// Marks a merge in flight; onKeyDown reads this to warn before leaving, and handleResponse
		// resets it to -1.
		pendingRequestId = 12100;
		TradePacket packet = TradeUtils.createPacket("12100");

		packet.setString("1406", mainAccountNo);
		packet.setString("1028", accountCode);
		packet.setString("1031", passwordEdit.getText().toString());
		CryptoPacket[] cryptoPackets = { new CryptoPacket(packet.toBytes()) };
		mergeRequest = new TradeRequest(cryptoPackets);
		registRequestListener(mergeRequest);
		sendRequest(mergeRequest, true);
	}

	/**
	 * 向服务器发送查询请求
	 */
	private void requestMergeAccounts() {
		pendingRequestId = 12092;
		TradePacket packet = TradeUtils.createPacket("12092");

		CryptoPacket[] cryptoPackets = { new CryptoPacket(packet.toBytes()) };
		queryRequest = new TradeRequest(cryptoPackets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	private void clearPassword() {
		passwordEdit.setText("");
	}

	class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_detail:
				startScreen(CapitalAccountDetail.class);
				break;
			case R.id.btn_confirm:
				showConfirmDialog();
				break;
			default:
				break;
			}
		}
	}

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
		config.style = 40;
		config.title = "资金归集";
		config.listener = this;
	}

	public void getTitle(DzhHeader title) {
		header = title;
	}

	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Reset before the null check so that any reply, even an empty one, ends the in-flight
		// state.
		pendingRequestId = -1;
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		CryptoPacket cryptoPackets = tradeResponse.getTradePack();
		if (cryptoPackets == null) {

			return;
		}

		if (request == queryRequest) {
			TradePacket responsePacket = TradePacket.parse(cryptoPackets.getPayload());
			if (!responsePacket.isSuccess()) {
				promptTrade(responsePacket.getErrorMessage());
				return;
			}
			// 币种为0的记录存入accountList
			int recordCount = responsePacket.getRowCount();
			// Only a reply with no rows at all reaches this alert. If rows arrive but none is RMB,
			// accountList stays empty and accountList.get(0) below throws.
			if (recordCount == 0) {
				showMessage("未取到资金账号", true);
				return;
			}
			for (int i = 0; i < recordCount; i++) {
				String currencyCode = responsePacket.getString(i, "1028"); // 币种
				String serialId = "0";

				// 只取人民币币种
				if(currencyCode.equals(serialId)){
				BankAccountInfo accountInfo = new BankAccountInfo();
				accountInfo.capitalAccount = responsePacket.getString(i, "1017");
				accountInfo.capitalBalance = responsePacket.getString(i, "1077");
				accountInfo.bankCode = responsePacket.getString(i, "1186");
				accountInfo.bankName = responsePacket.getString(i, "1187");

				if (!TextUtils.isEmpty(accountInfo.bankName)) {
					accountInfo.bankName = accountInfo.bankName.trim();
				}

				accountInfo.needPwdSecurityTransfer = responsePacket.getString(i, "1303");
				accountInfo.withdrawableFunds = responsePacket.getString(i, "1079");
				accountInfo.availableFunds = responsePacket.getString(i, "1078");
				accountInfo.currency = responsePacket.getString(i, "1028");
				accountInfo.level = responsePacket.getString(i, "1413");
				accountInfo.flag = responsePacket.getString(i, "1415");
				accountInfo.needPwdQuery = responsePacket.getString(i, "1340");
				accountInfo.needPwdBankTransfer = responsePacket.getString(i, "1339");

				accountList.add(accountInfo);

				// 有标记的账号作为主账号，多个时取最后一个
				if (accountInfo.isFlagSet()) {
					hasMainAccount = true;
					mainAccountNo = accountInfo.capitalAccount;
					accountName = accountInfo.bankName;
					currency = TradeUtils.getCurrencyName(accountInfo.currency);
					accountCode = accountInfo.currency;
				}
				}
			}
			if (hasMainAccount) {
				accountEdit.setText(mainAccountNo + "(" + accountName + ")");
				// Only the main account's currency is offered, and the spinner is locked to it.
				moneyTypeNames.add(currency);
				moneyTypeSpinner.setDataList(moneyTypeNames, 0, true);
				moneyTypeSpinner.setClickable(false);
				// 计算所有可转账资金
				DecimalFormat df = new DecimalFormat("###0.00");
				int count = accountList.size();
				for (int i = 0; i < count; i++) {
					BankAccountInfo accountInfo = accountList.get(i);

					// Sums the non-main accounts in the main account's currency. The total is
					// rounded to two decimals after each addition, e.g. 0.1 + 0.2 gives 0.30, not
					// 0.30000000000000004.
					if (!accountInfo.isFlagSet() && accountInfo.currency.equals(accountCode)) {
						// queryType picks the field: 0 uses withdrawable funds, 1 uses available
						// funds, and any other value adds nothing.
						if(BankInfoHolder.queryType==0){
							double t = Double.parseDouble(accountInfo.withdrawableFunds);
							totalAmount += t;
							// Any field that is not numeric makes parseDouble throw here.
							totalAmount= Double.parseDouble(df.format(totalAmount));
						}else if(BankInfoHolder.queryType==1){
							double t = Double.parseDouble(accountInfo.availableFunds);
							totalAmount += t;
							totalAmount= Double.parseDouble(df.format(totalAmount));
						}
						

					}
				}
				String strDouble = df.format(totalAmount);
				amountEdit.setText(strDouble.toString());

			} else {
				totalAmount =0.0;// 没有标记账号时，第一个账号默认为主账号
				BankAccountInfo accountInfo = accountList.get(0);

				mainAccountNo = accountInfo.capitalAccount;
				accountName = accountInfo.bankName;
				accountEdit.setText(mainAccountNo + "(" + accountName + ")");
				currency = TradeUtils.getCurrencyName(accountInfo.currency);
				accountCode = accountInfo.currency;
				moneyTypeNames.add(currency);
				moneyTypeSpinner.setDataList(moneyTypeNames, 0, true);
				moneyTypeSpinner.setClickable(false);

				DecimalFormat df = new DecimalFormat("###0.00");
				int count = accountList.size();
				// Starts at 1 because row 0 became the main account here and must not count toward
				// its own total.
				for (int i = 1; i < count; i++) {
					BankAccountInfo accountInfo1 = accountList.get(i);

					if (!accountInfo1.isFlagSet() && accountInfo1.currency.equals(accountCode)) {
						if(BankInfoHolder.queryType==1){
							double t = Double.parseDouble(accountInfo1.availableFunds);
							totalAmount += t;
							totalAmount= Double.parseDouble(df.format(totalAmount));
						}else if(BankInfoHolder.queryType==0) {
							double t = Double.parseDouble(accountInfo1.withdrawableFunds);
							totalAmount += t;
							totalAmount= Double.parseDouble(df.format(totalAmount));

						}

					}
				}
				String strDouble = df.format(totalAmount);
				amountEdit.setText(strDouble.toString());
			}
		}

		if (request == mergeRequest) {
			TradePacket responsePacket = TradePacket.parse(cryptoPackets.getPayload());
			if (!responsePacket.isSuccess()) {
				promptTrade(responsePacket.getErrorMessage());
				return;
			}
			// The result text of a successful merge is shown as is.
			String content = responsePacket.getString(0, "1208");
			showMessage(content, true);
		}
	}

	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_capital_merge);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		accountEdit = (EditText) findViewById(R.id.et_account);
		amountEdit = (EditText) findViewById(R.id.et_valid_amount);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		detailButton = (Button) findViewById(R.id.btn_detail);
		moneyTypeSpinner = (DropDownEditTextView) findViewById(R.id.spinner_money_type);
		moneyTypeSpinner.setEditable(false);
		moneyTypeSpinner.initDropDown();
		passwordEdit = (EditText) findViewById(R.id.et_valid_pass);

		confirmButton.setOnClickListener(new ButtonClickListener());
		detailButton.setOnClickListener(new ButtonClickListener());
		if (!BankInfoHolder.initialized) {
			passwordEdit.setHint("无需填写");
			passwordEdit.setFocusable(false);
		}

		moneyTypeNames = new ArrayList<String>();
		accountList = new ArrayList<BankInfoHolder.BankAccountInfo>();
		requestMergeAccounts();
	}

	/**
	 * 归集委托发送中时拦截返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a merge is pending, back is swallowed and the user is told to check the
			// transfer query, since the outcome is unknown.
			if (pendingRequestId == 12100) {
				showMessage("委托请求已发送，请查看转账查询，确认是否成功提交", true);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onOptionMenuSelect(int index) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
