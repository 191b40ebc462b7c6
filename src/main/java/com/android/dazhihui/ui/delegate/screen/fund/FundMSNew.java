/*
 * Screen for a fund share merge or split order that also shows the two child funds, their ratio
 * and the shares for each side. The first press of the confirm button looks the code up. Its reply
 * fills the name, may move the account spinner and starts a chain: the share query (12922) fills
 * the balance field, and its reply starts the fund info query (18010). That reply fills the A/B
 * views and, in split mode, computes each side's shares from the balance. After a successful
 * lookup the next press sends the order (12908). handleResponse routes replies by comparing the
 * request with the stored request fields, and pendingRequestId marks the outstanding kind for
 * timeouts, the back key and the dialog.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.screen.LookFace;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;

public class FundMSNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	/**
	 * Each of these request fields holds the latest request of its kind. handleResponse matches
	 * replies by identity against them.
	 */
	private TradeRequest stockQueryRequest;
	private TradeRequest ratioRequest;
	private TradeRequest submitRequest;


	private DzhHeader header;

	private String accountCode;
	private String accountName = "";
	/**
	 * True once a code lookup has returned a row. Editing the code field resets it, so the next
	 * press looks the code up again.
	 */
	private boolean queried = false;
	/**
	 * Packet type of the outstanding request (11102, 11116 or 18010), or -1 after any response or
	 * timeout.
	 */
	private int pendingRequestId = -1;
	private TradeRequest queryCodeRequest;

	// 71 合并份额, 70 拆分份额
	private int mode;

	private EditText codeInput;
	TextView nameView;

	private Spinner accountSpinner;
	/**
	 * Row of TradeUtils.accounts whose column 0 and column 1 are sent as the account code and
	 * name.
	 */
	int selectedAccountIndex;
	/**
	 * These seven views show the A and B fund codes, names, share counts and the ratio, with "--"
	 * when a value is absent.
	 */
	private TextView aFundCodeView,aFundNameView,aNumView,bFundCodeView,bFundNameView,bNumView,scaleTextView;
	String subAccount;

	/**
	 * Filled from the share query reply. The split computation in the fund info reply reads its
	 * text back.
	 */
	EditText balanceInput;

	/**
	 * 申请份额
	 */
	EditText amountInput;

	String initialCode;

	/**
	 * The dialog is built on the UI thread because network callbacks call this. OK closes the
	 * screen only if, at the moment of the tap, an order is still pending and a lookup is still
	 * marked done.
	 */
	public void showMessage(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(FundMSNew.this)
						.setTitle("提示").setMessage(msg)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if ((pendingRequestId == 11116) && queried) {
									FundMSNew.this.finish();
								}
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * This writes to all seven A/B views, so it must not run before init has looked them up.
	 * Setting the code text also clears queried through the code watcher.
	 */
	private void clearInputs() {
		subAccount = null;
		codeInput.setText("");
		balanceInput.setText("");
		amountInput.setText("");
		nameView.setText("\t\t\t\t");
		aFundCodeView.setText("--");
		aFundNameView.setText("--");
		aNumView.setText("--");
		bFundCodeView.setText("--");
		bFundNameView.setText("--");
		bNumView.setText("--");
		scaleTextView.setText("--");

	}

	//基金合并拆分
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		Resources r = getResources();
		String hString = "";
		// Any mode other than 71, including the default 0, gets the split title and label.
		if (mode == 71) {
			hString = r.getString(R.string.HZ_CNHB);
			TextView textView = (TextView) findViewById(R.id.if_name5);
			textView.setText("合并份额");
		} else {
			hString = r.getString(R.string.HZ_CNCF);
			TextView textView = (TextView) findViewById(R.id.if_name5);
			textView.setText("拆分份额");
		}

		config.style = 40;
		config.title = hString;
		config.listener = this;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		Intent it = getIntent();

		Bundle bundle = it.getExtras();
		if (bundle != null) {
			mode = bundle.getInt("mark");
		}

		setContentView(R.layout.trade_fundms_new);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		String[] accountNames = new String[TradeUtils.accounts.length];
		for (int i = 0; i < accountNames.length; i++) {
			accountNames[i] = TradeUtils.accounts[i][1];
		}
		accountSpinner = (Spinner) findViewById(R.id.if_spinner1);
		accountSpinner.setPrompt("请选择股东帐号");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Unlike a hidden spinner, this one lets the user pick the account directly.
		accountSpinner.setVisibility(Spinner.VISIBLE);
		accountSpinner.setAdapter(adapter);

		accountSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// handleResponse updates selectedAccountIndex before calling setSelection, so the
				// callback that follows sees no change and keeps the looked-up fields. A user pick
				// of a different row clears them. The first callback at row 0 also clears nothing,
				// because the index starts at 0.
				boolean changed = pos != selectedAccountIndex;
				selectedAccountIndex = pos;
				accountCode = TradeUtils.accounts[pos][0];
				accountName = TradeUtils.accounts[pos][1];
				if (changed) {
					clearInputs();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				clearInputs();
			}

		});

		codeInput = (EditText) findViewById(R.id.if_tx2);

		nameView = (TextView) findViewById(R.id.if_tx3);

		balanceInput = (EditText) findViewById(R.id.if_tx4);

		amountInput = (EditText) findViewById(R.id.if_tx5);

		initialCode = codeInput.getText().toString();

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change, including the one from clearInputs, forces a new lookup
				// before the next order.
				queried = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		Button okButton = (Button) findViewById(R.id.if_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first press looks the code up; after a successful lookup, the next press
				// submits.
				if (!queried) {
					queryFundCode();
				} else {
					submitOrder();
					pendingRequestId = 11116;
				}
			}

		});

		// These views are looked up last, and clearInputs and the fund info reply both depend on
		// them.
		aFundCodeView = (TextView) findViewById(R.id.aFundCode);
		aFundNameView = (TextView) findViewById(R.id.aFundName);
		aNumView = (TextView) findViewById(R.id.aNumText);
		bFundCodeView = (TextView) findViewById(R.id.bFundCode);
		bFundNameView = (TextView) findViewById(R.id.bFundName);
		bNumView = (TextView) findViewById(R.id.bNumText);
		scaleTextView = (TextView) findViewById(R.id.scaleText);

	}

	@Override
	protected void changeLookFace(LookFace theme) {
		super.changeLookFace(theme);
		header.refreshLookFace();
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View v) {
		// tag 0 is the back button
		if (((Integer) v.getTag()).intValue() == DzhHeader.TAG_BACK) {
			finish();
		}
		return false;
	}

	public void onHeaderAction(int id) {
	}

	public void submitOrder() {
		// This requires TradeUtils.accounts to have a row at selectedAccountIndex.
		pendingRequestId = 11116;
		String code = codeInput.getText().toString();
		String amount = amountInput.getText().toString();
		accountCode = TradeUtils.accounts[selectedAccountIndex][0];
		accountName = TradeUtils.accounts[selectedAccountIndex][1];
		TradePacket request = null;
		// The two cases differ only in the "1026" value: 1 for mode 70 and 2 for mode 71. The code
		// is sent in both "1090" and "1036".
		switch (mode) {
		case 70:
			request = TradeUtils.createPacket("12908").put("1026", 1)
					.put("1021", accountCode)
					.put("1019", accountName)
					.put("1090", codeInput.getText().toString())
					.put("1396", "")
					.put("2315", "")
					.put("1036", code)
					.put("1040", amount);
			break;
		case 71:
			request = TradeUtils.createPacket("12908").put("1026", 2)
					.put("1021", accountCode)
					.put("1019", accountName)
					.put("1090", codeInput.getText().toString())
					.put("1396", "")
					.put("2315", "")
					.put("1036", code)
					.put("1040", amount);
			break;
		}
		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		submitRequest = new TradeRequest(packets);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
		// Clearing also drops queried, so the next order needs a fresh lookup.
		clearInputs();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);

		// Every reply clears the pending id, so the back key works normally again.
		pendingRequestId = -1;
		TradeResponse2 tdxResponse = (TradeResponse2) response;
		CryptoPacket request2 = tdxResponse.getPacket();
		if (request2 != null) {
			if (request == queryCodeRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				if (!req.isSuccess()) {
					showMessage(req.getMessage());
				}
				// A failed lookup still reads rows if the reply carries any.
				if (req.getRowCount() != 0) {
					String account = req.getString(0, "1021");
					if (TradeUtils.accounts.length > 0 &&
							!account.equals(TradeUtils.accounts[selectedAccountIndex][0])) {
						// The scan runs from the last row down and stops at a matching row whose
						// column 2 is "1"; otherwise the lowest matching row wins. For example,
						// with matches at rows 1 and 3 and only row 3 typed "1", it stops at 3;
						// with neither typed "1", it ends at 1. With no match, the index is
						// unchanged.
						for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
							if (TradeUtils.accounts[i][0].equals(account)) {
								String accountType2 = TradeUtils.accounts[i][2];
								if (accountType2 != null
										&& accountType2.equals("1")) {
									selectedAccountIndex = i;
									break;
								} else {
									selectedAccountIndex = i;
								}
							}
						}
						accountSpinner.setSelection(selectedAccountIndex);

					}
					nameView.setText(req.getString(0, "1037"));
					subAccount = req.getString(0, "1021");
					queried = true;

					// This starts the chain: the share query, then the fund info query from its
					// reply.
					ratioQuery();
				}
			} else if (request == ratioRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				if (req.getRowCount() == 0) {
					balanceInput.setText("0");
				} else {
					balanceInput.setText(req.getString(0, "1462"));
				}
				// The fund info query is sent only after the balance field is filled, because the
				// split computation in its reply reads that field.
				queryStockInfo();
			} else if (request == submitRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				if (req.isSuccess()) {
					showMessage("委托请求提交成功。合同号为：" + req.getString(0, "1042"));
				} else {
					showMessage(req.getMessage());
				}
			} else if (request == stockQueryRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				// An unsuccessful reply or an empty one resets all A/B views to "--".
				if(req.isSuccess() && req.getRowCount() != 0){
					String scaleA = req.getString(0, "6114");
					String scaleB = req.getString(0, "6115");
					String fundCodeA = req.getString(0,"6112");
					String aFundName = req.getString(0, "6122");
					String fundCodeB = req.getString(0,"6113");
					String bFundName = req.getString(0, "6123");
					String aNumStr = req.getString(0,"6172");
					String bNumStr = req.getString(0,"6173");

					int totalScale = 0;
					int scaleAI = 0;
					int scaleBI = 0;
					if(!TextUtils.isEmpty(scaleA) && !TextUtils.isEmpty(scaleB)){
						// Both ratio strings must parse as integers, or Integer.valueOf throws.
						// With "1" and "1", the view shows 1:1 and totalScale is 2.
						scaleAI = Integer.valueOf(req.getString( 0, "6114"));
						scaleBI = Integer.valueOf(req.getString( 0, "6115"));
						totalScale = scaleAI + scaleBI;
						scaleTextView.setText(scaleAI + ":" + scaleBI);
					}else{
						scaleTextView.setText("--");
					}

					if(!TextUtils.isEmpty(fundCodeA)){
						aFundCodeView.setText(fundCodeA);
					}else{
						aFundCodeView.setText("--");
					}

					if(!TextUtils.isEmpty(aFundName)){
						aFundNameView.setText(aFundName);
					}else{
						aFundNameView.setText("--");
					}

					if(!TextUtils.isEmpty(fundCodeB)){
						bFundCodeView.setText(fundCodeB);
					}else{
						bFundCodeView.setText("--");
					}

					if(!TextUtils.isEmpty(bFundName)){
						bFundNameView.setText(bFundName);
					}else{
						bFundNameView.setText("--");
					}

					int aNum;
					int bNum;
					String aShareStr;
					String bShareStr;
					// A decimal balance is truncated; an empty or unreadable one counts as 0.
					int balance = (int) DataUtils.parseDoubleSafe(balanceInput.getText().toString());
					// In merge mode the reply's own share amounts are shown, with "份" appended.
					if(mode == 71){//合并
						if(!TextUtils.isEmpty(aNumStr)){
							aNumView.setText(aNumStr + "份");
						}else{
							aNumView.setText("--");
						}

						if(!TextUtils.isEmpty(bNumStr)){
							bNumView.setText(bNumStr + "份");
						}else{
							bNumView.setText("--");
						}
					}else if(mode == 70){//拆分

						// For non-negative ratios this guard keeps totalScale above zero. B gets
						// the remainder, so the two sides always add up to the balance. For
						// example, balance 1000 with 4:6 gives A 400 and B 600; balance 1001 with
						// 1:2 gives A 333 and B 668.
						if(scaleAI != 0 && scaleBI != 0){
							aNum = balance * scaleAI / totalScale;
							bNum = balance - balance * scaleAI / totalScale;
							aShareStr = String.valueOf(aNum);
							bShareStr = String.valueOf(bNum);
							aNumView.setText(aShareStr + "份");
							bNumView.setText(bShareStr + "份");
						}else{
							aNumView.setText("--");
							bNumView.setText("--");
						}
					}
				}else{
					aFundCodeView.setText("--");
					aFundNameView.setText("--");
					aNumView.setText("--");
					bFundCodeView.setText("--");
					bFundNameView.setText("--");
					bNumView.setText("--");
					scaleTextView.setText("--");
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// Lookups and share queries get the network message and orders get the check-your-orders
		// message. A timed-out fund info query (18010) shows nothing, but the id is still reset.
		switch (pendingRequestId) {
		case 11102:
		case 11110:
			showMessage("网络中断，请设置网络连接");
			break;
		case 11116:
			showMessage("请求超时，请查看委托查询，确认是否成功提交  ");
			break;

		}
		pendingRequestId = -1;
	}

	public void queryFundCode() {
		pendingRequestId = 11102;
		String code = codeInput.getText().toString();
		TradePacket request = TradeUtils
				.createPacket("11102").put("1003", "0").put("1036", code);
		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		queryCodeRequest = new TradeRequest(packets);
		registRequestListener(queryCodeRequest);
		sendRequest(queryCodeRequest, true);
	}

	public void queryStockInfo(){//根据基金代码查询
		// The fund info query is keyed only by the code text, not by account.
		pendingRequestId = 18010;
		String code = codeInput.getText().toString();
		TradePacket request = TradeUtils
				.createPacket("18010")
				.put("1090",code)
				.put("1972","")
				.put("1206","0")
				.put("1277","20");
		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		stockQueryRequest = new TradeRequest(packets);
		registRequestListener(stockQueryRequest);
		sendRequest(stockQueryRequest, true);
	}

	public void ratioQuery(){//查询可拆合份额
		// It is marked 11102 so that a timeout shows the network message.
		pendingRequestId = 11102;
		accountCode = TradeUtils.accounts[selectedAccountIndex][0];
		accountName = TradeUtils.accounts[selectedAccountIndex][1];
		TradePacket request = TradeUtils
				.createPacket("12922")
				.put("1021", accountCode)
				.put("1019", accountName)
				.put("1041", "")
				.put("6125", "")
				.put("2315", "")
				.put("1090", codeInput.getText().toString());
		// Merge sends 2 and split sends 1 as "1026"; any other mode sends no "1026" field.
		if(mode == 71){//合并
			request.put("1026", 2);
		}else if(mode == 70){//拆分
			request.put("1026", 1);
		}

		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		ratioRequest = new TradeRequest(packets);
		registRequestListener(ratioRequest);
		sendRequest(ratioRequest, true);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens stock search and still falls through to the checks below.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent();
			intent.setClass(this, SearchStockScreen.class);
			startActivity(intent);
		}
		// While an order is pending, back shows a reminder and returns without calling the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& pendingRequestId == 11116) {
			showMessage("委托请求已发送，请查看委托查询，确认是否成功提交 ");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
