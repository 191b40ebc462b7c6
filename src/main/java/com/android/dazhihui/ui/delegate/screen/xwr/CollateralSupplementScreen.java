/*
 * Screen for submitting a supplementary collateral pledge against an existing protocol, above a
 * table of rows loaded by the base list screen. The protocol is picked on another screen and comes
 * back through the static pending fields, which onResume applies along with the market it belongs
 * to. Typing a six-character stock code sends a stock query, and its response fills the stock
 * name, resolves the market and then requests the redeemable quantity. A submission is validated,
 * confirmed in a dialog and sent. All three requests reply through handleResponse, which tells
 * them apart by comparing against the stored request objects.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

public class CollateralSupplementScreen extends TableListScreen {
	// 提交请求
	private TradeRequest submitRequest;
	// 选择标的证券代码
	private EditText stockCodeEdit;
	// 获取标的证券名称、市场
	private TradeRequest stockQueryRequest;
	// 可质押数量
	private TradeRequest redeemableQueryRequest;
	// 市场
	private EditText marketEdit;
	// 证券名称
	private TextView stockNameView;
	// 补充质押方式
	private Spinner methodSpinner;
	// 可质押数量、可用资金
	private EditText redeemableEdit;
	// 标签--可质押数量、可用资金
	private TextView redeemableLabel;
	// 补充质押数量、补充质押金额
	private EditText supplementEdit;
	// 标签--补充质押数量、补充质押金额
	private TextView supplementLabel;
	// 选择按钮
	private Button chooseButton;
	// 提交按钮
	private Button submitButton;
	// 协议编号
	private CustomTextView protocolNoView;
	// 当前标的证券代码
	private String stockCode;
	// 组合列表中界面返回的协议编号
	public static String pendingProtocolNo;
	// 组合列表中界面返回的协议编号对应的市场代码
	public static String pendingStockCode;

	/**
	 * Row index into TradeUtils.accounts for the market resolved from the stock-query response;
	 * validateInputs refuses submission when it differs from selectedMarketIndex.
	 */
	private int marketIndex = 0;

	/**
	 * Row index into TradeUtils.accounts for the market handed back with the chosen protocol in
	 * onResume; submitSupplement takes its account columns from this row, and the default 0
	 * matches the market text initDefaults shows.
	 */
	private int selectedMarketIndex = 0;

	// 客户所属营业部编号
	public static String pendingSeat;
	// 清空界面控件中的值
	private void clearProtocolAndCode() {
		protocolNoView.setText("");
		// Clearing the code fires the code watcher, which also empties the name, redeemable and
		// supplement fields; clearing the protocol fires its watcher with empty text, which sends
		// nothing.
		stockCodeEdit.setText("");
	}

	// 清空界面控件中的值
	private void clearStockFields() {
		stockNameView.setText("");
		redeemableEdit.setText("");
		supplementEdit.setText("");
	}

	// 界面初始化
	private void initDefaults() {
		stockCodeEdit.setText("");

		clearStockFields();
		// 市场代码
		marketEdit.setText(TradeUtils.getMarketName(TradeUtils.accounts[0][0])
				+ TradeUtils.accounts[0][1]);
		// 补充质押方式
		String[] spinnerDatas = { "证券补充" };
		// Only one method is offered, so the spinner stays at position 0 and every successful
		// stock lookup goes on to request the redeemable quantity.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				spinnerDatas);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		methodSpinner.setAdapter(spinnerAdapter);
	}

	// 验证输入
	private boolean validateInputs() {
		if (protocolNoView.getText().toString().length() == 0){
			showToast("　　请先选择协议编号。");
			return false;
		} else if (stockCodeEdit.getText().toString().length() != 6){
			showToast("　　质押证券代码必须为完整的6位。");
			return false;
		} else if (stockCodeEdit.getText().toString().length() == 6
				&& supplementEdit.getText().toString().length() == 0) {
			showToast("　　质押证券代码、可质押数量必须填写。");
			return false;
		}
		// The two indexes come from different sources, the stock lookup and the picked protocol;
		// confirming the notice clears the code, and its watcher then empties the stock fields as
		// well.
		if (marketIndex != selectedMarketIndex) {
			promptTrade("提示信息",
					"不支持跨市补充，请选择同一市场的证券进行补充！", "确定", null,
					new ConfirmDialog.ConfirmListener() {

						@Override
						public void onListener() {
							stockCodeEdit.setText("");
						}
					}, null, null);
			return false;
		}

		// The quantity check only runs once the redeemable count has arrived; Double.valueOf
		// throws on non-numeric text, and the supplement field is already known to
		// be non-empty here.
		if (redeemableEdit.getText().toString().length() != 0) {
			// For example, a supplement of 500 against a redeemable 300 gives 500.0 > 300.0 and is
			// refused, while equal values pass.
			double number = Double.valueOf(supplementEdit.getText().toString())
					.doubleValue();
			double number1 = Double.valueOf(redeemableEdit.getText().toString())
					.doubleValue();
			if (number > number1) {
				showToast("　　质押数量不能大于可质押数量。");
				return false;
			}
		}

		return true;
	}

	private void bindListeners() {
		// One listener serves both buttons and dispatches on the view id.
		ButtonClickListener listener = new ButtonClickListener();
		submitButton.setOnClickListener(listener);
		chooseButton.setOnClickListener(listener);

		// The filter caps the code at six characters, so the watcher's complete-code branch runs
		// exactly when the sixth character is entered.
		stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		stockCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit that leaves fewer than six characters wipes name, redeemable and
				// supplement, so no stale quantity sits beside a changed code; stockCode itself
				// keeps the last complete code.
				if (s.length() != 6) {
					/*
					 * 清空界面中控件的值
					 */
					clearStockFields();
				} else if (s.length() == 6) {
					/*
					 * 查询标的证券名称、市场
					 */
					stockCode = s.toString();
					// The response handler fills the name and market and then asks for the
					// redeemable quantity.
					queryStock();
					((InputMethodManager) getActivity().getSystemService(
							Activity.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									stockCodeEdit.getWindowToken(), 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		protocolNoView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// queryRedeemable sends nothing until stockCode holds six characters, so a
				// protocol picked before any code is typed requests nothing here.
				if (s.length() != 0) {
					/*
					 * 查询可质押数量
					 */
					queryRedeemable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					/*
					 * 可质押数量、补充质押数量
					 */
					redeemableLabel.setText("可质押数量    ");
					supplementLabel.setText("补充质押数量");

					// Switching the method empties both numbers so a value fetched under one label
					// is not shown under the other.
					redeemableEdit.setText("");
					supplementEdit.setText("");
				} else if (position == 1) {
					/*
					 * 可用资金、补充质押金额
					 */
					redeemableLabel.setText("可用资金        ");
					supplementLabel.setText("补充质押金额");

					redeemableEdit.setText("");
					supplementEdit.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_oprate:
				// 委托
				if (!validateInputs()) {
					return;
				}
				// The confirmation text is built from the current field values; nothing is sent
				// until the user confirms.
				StringBuilder builder = new StringBuilder();
				builder.append("协议编号：" + "\n\t" + protocolNoView.getText().toString() + "\n");
				builder.append("质押担保证券代码：" + stockCodeEdit.getText().toString() + "\n");
				builder.append("质押担保证券名称：" + stockNameView.getText().toString() + "\n");
				String choice="证券补充";
				if(methodSpinner.getSelectedItemPosition()==0){
					choice="证券补充";
				}else{
					choice="现金补充";
				}
				builder.append("补充质押方式：" + choice + "\n");
				builder.append("补充质押数量：" + supplementEdit.getText().toString() + "\n");
				builder.append("\t\t是否确认补充？");
				promptTrade("委托确认", builder.toString(), "确认", "取消",
						new ConfirmDialog.ConfirmListener() {

							@Override
							public void onListener() {
								// submitSupplement reads stockCode, the supplement text and
								// selectedMarketIndex before clearProtocolAndCode empties the
								// form, so this order must stay.
								submitSupplement();
								clearProtocolAndCode();
							}
						}, null, null);
				break;
			case R.id.btn_choose:
				/*
				 * 跳转到查询界面选择协议编号
				 */
				Bundle bundle = new Bundle();
				// The chosen protocol is not returned through this call; onResume picks up
				// pendingProtocolNo and pendingStockCode instead.
				bundle.putInt("id_Mark", 12738);
				bundle.putInt("mark_type", 1);
				bundle.putBoolean("gotoFlag", true);
				bundle.putString("name_Mark", getResources().getString(R.string.XWRMenu_RZHYCX));
				startScreen(XwrFragmentActivity.class, bundle);
				break;
			}
		}
	}

	private void submitSupplement() {
		TradePacket packet = TradeUtils.createPacket(
				"12746");
		// The account columns come from the protocol's market row, not from marketIndex;
		// pendingSeat falls back to an empty string when none was handed over.
		packet.setString("1021", TradeUtils.accounts[selectedMarketIndex][0]);
		packet.setString("1019", TradeUtils.accounts[selectedMarketIndex][1]);
		packet.setString("1036", stockCode);
		packet.setString("1730", "");
		packet.setString("2431", supplementEdit.getText().toString());
		packet.setString("2432", "");
		packet.setString("2436", "");
		packet.setString("1026", "1");
		packet.setString("1800",pendingSeat!=null?pendingSeat:"");
		packet.setString("1552", "0");
		packet.setString("2315", "0");

		CryptoPacket[] arrayOfCryptoPacket = { new CryptoPacket(
				packet.getData()) };

		submitRequest = new TradeRequest(arrayOfCryptoPacket);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	private void queryStock() {
		// Nothing is sent before a complete six-character code has been typed.
		if (this.stockCode == null || this.stockCode.length() != 6)
			return;

		TradePacket shareholderPacket = TradeUtils.createPacket(
				"12732");
		shareholderPacket.setString("1021", "");
		shareholderPacket.setString("1036", this.stockCode);
		shareholderPacket.setString("2427", "");
		shareholderPacket.setString("2428", "");
		shareholderPacket.setString("1552", "0");
		shareholderPacket.setInt("2315", 0);
		CryptoPacket[] arrayOfCryptoPacket = { new CryptoPacket(
				shareholderPacket.getData()) };
		// The request object is kept so handleResponse can recognise its reply by identity.
		this.stockQueryRequest = new TradeRequest(arrayOfCryptoPacket);
		registRequestListener(stockQueryRequest);
		sendRequest(stockQueryRequest, false);
	}

	@Override
	public void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			this.category = arguments.getInt("category", 0);
		}
	}

	@Override
	public void initColumns() {
		View view = layoutInflater.inflate(R.layout.trade_xwr_bczy, null);
		addContentView(view);
		protocolNoView = (CustomTextView) view.findViewById(R.id.et_xybh);
		chooseButton = (Button) view.findViewById(R.id.btn_choose);
		marketEdit = (EditText) view.findViewById(R.id.et_coount);
		stockCodeEdit = (EditText) view.findViewById(R.id.et_code);
		stockNameView = (TextView) view.findViewById(R.id.tv_name);
		methodSpinner = (Spinner) view.findViewById(R.id.sp_bczyfs);
		redeemableLabel = (TextView) view.findViewById(R.id.tv_kzysl);
		supplementLabel = (TextView) view.findViewById(R.id.tv_bczysl);
		redeemableEdit = (EditText) view.findViewById(R.id.et_kzysl);
		supplementEdit = (EditText) view.findViewById(R.id.et_bczysl);
		submitButton = (Button) view.findViewById(R.id.btn_oprate);

		// initDefaults runs before bindListeners, so its clearing of the code field fires no
		// watcher.
		initDefaults();
		bindListeners();
	}

	@Override
	public void onVisible() {
		// The table is reloaded each time the screen becomes visible.
		requestData(true);
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 value2, int index, String[] key,
			String[] value) {
		Hashtable<String, String> item = getRowData(index);
		// A row's code is copied into the edit field, and if it has six characters the watcher
		// runs the stock query as if typed; rows without a code are ignored.
		String stockCode = (String) item.get("1036");
		if (!TextUtils.isEmpty(stockCode))
			stockCodeEdit.setText(stockCode);
	}

	public void queryRedeemable() {
		// Same guard as queryStock; the protocol watcher can call this before any code exists.
		if (this.stockCode == null || this.stockCode.length() != 6)
			return;

		TradePacket shareholderPacket = TradeUtils.createPacket(
				"12750");// 查询余额
		shareholderPacket.setInt("1026", 2);
		shareholderPacket.setString("1021", "");
		shareholderPacket.setString("1036", this.stockCode);
		shareholderPacket.setString("1878", "");
		shareholderPacket.setString("1730", "");
		shareholderPacket.setString("1887", "");
		shareholderPacket.setString("2427", "");
		shareholderPacket.setString("1800",
				"");
		shareholderPacket.setInt("1552", 0);
		shareholderPacket.setString("2315", "0");
		CryptoPacket[] arrayOfCryptoPacket = { new CryptoPacket(
				shareholderPacket.getData()) };
		this.redeemableQueryRequest = new TradeRequest(arrayOfCryptoPacket);
		registRequestListener(redeemableQueryRequest);
		sendRequest(redeemableQueryRequest, false);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		CryptoPacket thsCryptoPacket = tradeResponse.getTradePack();
		// When the connection check fails, no field is touched.
		if (!CryptoPacket.checkConnected(thsCryptoPacket, getActivity()))
			return;
		if (request == stockQueryRequest) {
			// 获取标的证券名称、市场
			TradePacket packet = TradePacket.parse(thsCryptoPacket
					.getPayload());
			if (packet.isSuccess() && packet.getRowCount() != 0) {
				// 证券名称
				String name = "";
				if (packet.getString(0, "1037") != null) {
					name = packet.getString(0, "1037");
				}
				stockNameView.setText(name);
				// 市场：优先取标记为"1"的账户，否则取序号最小的匹配账户
				String marketCode = packet.getString(0, "1021");
				// Scanning from the last row down: if rows 0 and 2 match and neither is flagged
				// "1", the index ends at 0; if row 2 is flagged, the loop stops there at 2. With
				// no match, marketIndex keeps its previous value.
				for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
					if (TradeUtils.accounts[i][0].equals(marketCode)) {
						String[] data = TradeUtils.accounts[i];
						if (data[2] != null && data[2].equals("1")) {
							marketIndex = i;
							break;
						} else {
							marketIndex = i;
						}
					}
				}
				// The quantity depends on the resolved stock, so it is requested only after this
				// lookup succeeds.
				if (methodSpinner.getSelectedItemPosition() == 0) {
					queryRedeemable();
				}
				return;
			}
			showMessage("您输入的证券不在标的证券范围内，请重新输入!");
			// A failed or empty lookup clears the code, and the watcher then empties the dependent
			// fields.
			stockCodeEdit.setText("");
			return;
		} else if (request == redeemableQueryRequest) {
			// 可质押数量
			TradePacket packet = TradePacket.parse(thsCryptoPacket
					.getPayload());
			// A failed quantity query is dropped silently, leaving the field empty, which also
			// skips the quantity comparison in validateInputs.
			if (!packet.isSuccess()) {
				return;
			}
			String redeemable = packet.getString(0, "1040");
			if (redeemable != null) {
				redeemableEdit.setText(redeemable);
			}
		} else if (request == submitRequest) {
			TradePacket packet = TradePacket.parse(thsCryptoPacket
					.getPayload());
			if (!packet.isSuccess()) {
				showMessage(packet.getMessage());
				return;
			}
			showMessage("\t补充质押委托成功");

			// 清空协议编号控件中的值
			protocolNoView.setText("");
			stockCodeEdit.setText("");
			// After a successful submission the table is emptied and its rows fetched anew.
			tableLayout.clearData();
			requestData(true);
		}
	}

	@Override
	public void onDestroy() {
		// Cleared so a protocol handed to a destroyed instance is not applied to a later one.
		pendingProtocolNo = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingProtocolNo != null) {
			// Setting the text fires the protocol watcher, which requests the quantity if a code
			// is already complete; nulling the pending value makes it apply only once.
			protocolNoView.setText(pendingProtocolNo);
			pendingProtocolNo = null;
		}
		if (pendingStockCode != null) {
			// Same rule as the stock-query response: a row flagged "1" wins, otherwise the lowest
			// matching index; the match is on account column 0, which pendingStockCode holds as a
			// market code.
			for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
				if (TradeUtils.accounts[i][0].equals(pendingStockCode)) {
					String[] data = TradeUtils.accounts[i];
					if (data[2] != null && data[2].equals("1")) {
						selectedMarketIndex = i;
						break;
					} else {
						selectedMarketIndex = i;
					}
				}
			}
			marketEdit
					.setText(TradeUtils.getMarketName(TradeUtils.accounts[selectedMarketIndex][0])
							+ TradeUtils.accounts[selectedMarketIndex][1]);
			pendingStockCode = null;
		}
	}
}
