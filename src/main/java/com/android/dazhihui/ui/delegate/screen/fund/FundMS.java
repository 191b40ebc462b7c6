/*
 * Screen for submitting a fund share merge or split order; the integer "mark" extra picks the
 * mode, and 71 gets the merge title and label while any other value gets the split ones. The
 * confirm button works in two steps. The first press sends a code lookup, whose reply fills the
 * name, may move the account spinner and starts a balance query. Once that lookup has returned a
 * row, the next press sends the order. Every reply arrives in handleResponse, which tells them
 * apart by comparing the request with the stored request fields. pendingRequestId records which
 * kind of request is outstanding so that timeouts, the back key and the dialog button can react to
 * it.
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

public class FundMS extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	/**
	 * Shows the amount from the balance query, or "0" when that query returns no rows.
	 */
	EditText balanceInput;
	private TradeRequest balanceRequest;
	/**
	 * Account string taken from the lookup reply. Later requests send it, or "0" while it is null,
	 * and clearInputs resets it to null.
	 */
	String subAccount;
	private Spinner accountSpinner;

	EditText nameInput;
	EditText codeInput;
	EditText amountInput;
	String initialCode;

	private DzhHeader header;

	private String accountCode;
	private String accountName = "";
	/**
	 * True once a code lookup has returned a row. Any edit of the code field sets it back to
	 * false, so the next button press looks the code up again instead of ordering.
	 */
	private boolean queried = false;
	/**
	 * Holds the packet type of the outstanding request (11102 or 11116 here), or -1 once any
	 * response or timeout has arrived.
	 */
	private int pendingRequestId = -1;
	private TradeRequest queryCodeRequest;
	private TradeRequest orderRequest;

	/**
	 * Row of TradeUtils.accounts used by every request. Column 0 of that row is sent as the
	 * account code and column 1 as the account name.
	 */
	int selectedAccountIndex;

	// 71 合并份额, 70 拆分份额
	int mode;

	/**
	 * Callers include network callbacks, so the dialog is built on the UI thread. Its OK button
	 * closes the screen only if, at the moment of the tap, an order is still marked pending and a
	 * lookup is still marked done.
	 */
	public void showMessage(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(FundMS.this)
						.setTitle("提示")
						.setMessage(msg)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if ((pendingRequestId == 11116)
												&& queried) {
											FundMS.this.finish();
										}
									}
								}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Setting the code text fires the code watcher, which also clears queried. With subAccount
	 * back to null, the next request sends "0" in its place.
	 */
	private void clearInputs() {
		subAccount = null;
		codeInput.setText("");
		balanceInput.setText("");
		amountInput.setText("");
		nameInput.setText("");

	}

	//基金合并拆分
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		Resources r = getResources();
		String hString = "";
		// Any mode other than 71 gets the split title and label. This includes the 0 left when the
		// intent carries no extras.
		if (mode == 71) {
			hString = r.getString(R.string.HZ_CNHB);
			// The label is looked up in the content view, so this relies on the layout already
			// being set; init calls setContentView before header.setup.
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
			// Bundle.getInt returns 0 when the "mark" key is absent.
			mode = bundle.getInt("mark");
		}

		setContentView(R.layout.trade_fundms);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		// Throws if TradeUtils.accounts is null. An empty array gives an empty spinner, and
		// selectedAccountIndex stays 0.
		String[] accountNames = new String[TradeUtils.accounts.length];
		for (int i = 0; i < accountNames.length; i++) {
			accountNames[i] = TradeUtils.accounts[i][1];
		}
		accountSpinner = (Spinner) findViewById(R.id.if_spinner1);
		accountSpinner.setPrompt("请选择股东帐号");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The account spinner stays hidden here, but a lookup reply can still change its
		// selection.
		accountSpinner.setVisibility(Spinner.INVISIBLE);
		accountSpinner.setAdapter(adapter);

		accountSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// handleResponse stores the matched row in selectedAccountIndex before
						// calling setSelection. When that selection callback arrives with queried
						// already true, pos equals the stored index and the fields are kept. Any
						// other pick, or a callback while queried is false, clears the inputs.
						boolean fromLookup = queried && pos == selectedAccountIndex;
						selectedAccountIndex = pos;
						accountCode = TradeUtils.accounts[pos][0];
						accountName = TradeUtils.accounts[pos][1];
						if (!fromLookup) {
							clearInputs();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						clearInputs();
					}

				});

		codeInput = (EditText) findViewById(R.id.if_tx2);

		nameInput = (EditText) findViewById(R.id.if_tx3);

		balanceInput = (EditText) findViewById(R.id.if_tx4);

		amountInput = (EditText) findViewById(R.id.if_tx5);

		initialCode = codeInput.getText().toString();

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change resets the lookup state, including the one clearInputs makes.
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
				// The same button first looks the code up and, after a successful lookup, submits
				// the order.
				if (!queried) {
					queryFundCode();
				} else {
					submitOrder();
					pendingRequestId = 11116;
				}
			}

		});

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
		// With no accounts there is no row to read, so no order is sent.
		if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
			return;
		}
		pendingRequestId = 11116;
		String code = codeInput.getText().toString();
		String amount = amountInput.getText().toString();
		// The row is reread because the lookup reply may have moved selectedAccountIndex.
		accountCode = TradeUtils.accounts[selectedAccountIndex][0];
		accountName = TradeUtils.accounts[selectedAccountIndex][1];
		TradePacket request = null;
		// Both cases build the same fields and send mode itself as the "1026" value.
		switch (mode) {
		case 70:
			request = TradeUtils.createPacket("11116")
					.put("1026", mode)
					.put("1021", accountCode)
					.put("1019", accountName)
					.put("1003",
							subAccount == null ? "0" : subAccount)
					.put("1036", code).put("1041", "")
					.put("1029", "1").put("1040", amount);
			break;
		case 71:
			request = TradeUtils.createPacket("11116")
					.put("1026", mode)
					.put("1021", accountCode)
					.put("1019", accountName)
					.put("1003",
							subAccount == null ? "0" : subAccount)
					.put("1036", code).put("1041", "")
					.put("1029", "1").put("1040", amount);
			break;
		}
		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		orderRequest = new TradeRequest(packets);
		registRequestListener(orderRequest);
		sendRequest(orderRequest, true);
		// Clearing right after sending also resets queried through the code watcher, so the next
		// order needs a fresh lookup.
		clearInputs();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);

		// Any response clears the pending id, which lets the back key work normally again.
		pendingRequestId = -1;
		TradeResponse2 tdxResponse = (TradeResponse2) response;
		CryptoPacket request2 = tdxResponse.getPacket();
		if (request2 != null) {
			// Replies are matched by identity against the latest request of each kind, so a reply
			// to a request that has since been replaced matches none of the branches.
			if (request == queryCodeRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				// A failed lookup still goes on to read rows if the reply carries any.
				if (!req.isSuccess()) {
					showMessage(req.getMessage());
				}
				if (req.getRowCount() != 0) {
					String account = req.getString(0, "1021");
					if (TradeUtils.accounts.length > 0
							&& !account
									.equals(TradeUtils.accounts[selectedAccountIndex][0])) {
						// The loop scans from the last row down and stops at a matching row whose
						// column 2 is "1". Without such a row, the lowest matching row wins. For
						// example, with matches at rows 1 and 3 and only row 1 typed "1", it stops
						// at 1. With neither typed "1" it also ends at 1. If only row 3 is typed
						// "1", it stops at 3. With no match, the index is unchanged.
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
					nameInput.setText(req.getString(0, "1037"));
					// This is the same reply field that was compared with account column 0 above.
					subAccount = req.getString(0, "1021");
					queried = true;

					// The balance query uses the updated selectedAccountIndex and subAccount.
					queryBalance();
				}
			} else if (request == balanceRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				if (req.getRowCount() == 0) {
					balanceInput.setText("0");
				} else {
					balanceInput.setText(req.getString(0, "1061"));
				}
			} else if (request == orderRequest) {
				TradePacket req = TradePacket.parse(request2.getPayload());
				if (req.isSuccess()) {
					// The success text includes reply field "1042" as the contract number.
					showMessage("委托请求提交成功。合同号为：" + req.getString(0, "1042"));
				} else {
					showMessage(req.getMessage());
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// Lookups get the network message and the order gets a message asking the user to check
		// the order list. Any other id shows nothing, and every case resets the id.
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
		// The lookup sends only the code, with "0" in the account slot, so it works before any
		// account row is confirmed.
		pendingRequestId = 11102;
		String code = codeInput.getText().toString();
		TradePacket request = TradeUtils
				.createPacket("11102").put("1003", "0").put("1036", code);
		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		queryCodeRequest = new TradeRequest(packets);
		registRequestListener(queryCodeRequest);
		sendRequest(queryCodeRequest, true);
	}

	public void queryBalance() {
		if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
			return;
		}
		// This query is marked 11102 although it sends packet type 11110; handleTimeout gives both
		// the same message.
		pendingRequestId = 11102;
		accountCode = TradeUtils.accounts[selectedAccountIndex][0];
		accountName = TradeUtils.accounts[selectedAccountIndex][1];
		TradePacket request = TradeUtils
				.createPacket("11110")
				.put("1021", accountCode)
				.put("1019", accountName)
				.put("1003",
						subAccount == null ? "0" : subAccount)
				.put("1036", codeInput.getText().toString())
				.put("1041", "1").put("1078", "0")
				.put("1247", "0").put("1026", mode)
				.put("1750", 2).put("1552", 0);
		CryptoPacket[] packets = { new CryptoPacket(request.build()) };
		balanceRequest = new TradeRequest(packets);
		registRequestListener(balanceRequest);
		sendRequest(balanceRequest, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the stock search screen and then still falls through to the checks
		// below.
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
