/*
 * Runs one screen for four cash-product operations, picked by the integer extras "id_Mark" and
 * "query_Mark" that init reads from the launching intent. init builds the view and table, then
 * sends one of three list queries (12294, 12300 or 12318). handleResponse fills the table from the
 * answer and, through applyFirstResponse, copies the first row into the input fields; tapping a
 * row refills them through onRowClick. The action button checks the inputs and shows a confirm
 * dialog, whose confirm runs executeAction to send one of four submit requests. A successful
 * submit leads to resetAndReload, which clears the table, the paging and the selection and repeats
 * the list query.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** 现金宝办理、预约界面 */
public class CashBaoHandlerReservation extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	/**
	 * Each pair is a display name then a wire code; setupModifyView lists the names in this order,
	 * so spinner position i is always statusOptions[i].
	 */
	public final String[][] statusOptions = { { "正常", "0" }, { "暂停", "1" } };

	/**
	 * When 12318, the list query becomes requestListAlt, init uses the "12319" column lookup, and
	 * applyFirstResponse also reads fields 1078 and 1287.
	 */
	private int queryMark;

	/**
	 * Chooses the view layout, the dialog rows, the submit request and the list query; only 12296,
	 * 12304, 12306 and 12312 are handled, and any other value leaves setupView and executeAction
	 * doing nothing.
	 */
	private int functionId;
	private String title;// 功能标题
	/**
	 * headerNames and columnKeys are parallel: handleResponse loops over headerNames.length and
	 * reads columnKeys[i] for the same i, so columnKeys must be at least as long.
	 */
	private String[] headerNames;// 表头
	private String[] columnKeys;// 对应中文表头要展示的数据的key

	private DzhHeader header;

	private ScrollView scrollView;
	private TableLayoutGroup tableLayout;

	private EditText stockCodeEdit;// 产品代码
	private EditText stockNameEdit;// 产品名称
	private EditText amountEdit;// 份额
	private EditText canEdit;// 可申购现金宝

	private Spinner dateSpinner;// 预约取款日期
	private Spinner stateSpinner;// 合约状态
	private Button actionButton;// 申请、修改按钮

	private TextView operateText;// 数量一栏的标题
	private TextView dateText;// 预约取款日期

	private EditText regiEdit;// 约定委托编号

	private TableRow dateRow;
	private TableRow stateRow;
	private TableRow canRow;
	private TableRow regiRow;

	/**
	 * handleResponse matches responses by object identity against these fields, so each holds the
	 * latest request of its kind, and a reply to a replaced request matches no branch.
	 */
	private TradeRequest listRequest;
	private TradeRequest reserveRequest;
	private TradeRequest bankRequest;
	private TradeRequest submitRequest;
	private TradeRequest cancelRequest;
	private TradeRequest fieldRequest;
	private TradeRequest listRequestAlt;
	private TradeRequest listRequestLegacy;

	/**
	 * Backing list of dateAdapter; it starts with one empty entry, and fillCodeSpinner refills
	 * this same instance because the adapter keeps a reference to it.
	 */
	private ArrayList<String> dateList;

	private TableLayoutGroup.TableRow2 selectedRow;
	/**
	 * Index into the saved row data used by every submit; it stays 0 until a row is tapped, so
	 * submits then use the first row.
	 */
	private int selectedIndex;

	private ArrayAdapter<String> dateAdapter;

	/**
	 * Offset where the rows of the current reply are saved and drawn; loadingDown sets it and
	 * loadingUp and resetAndReload put it back to 0.
	 */
	private int pageStart = 0;
	protected int rowCount = 0; // 本次返回的条数
	/**
	 * Total row count from field 1289; loadingDown stops paging once the requested offset reaches
	 * it.
	 */
	protected int totalCount = 0;

	/**
	 * onDateSet stores the month one higher than the picker's zero-based value, for example picker
	 * month 0 is stored as 1, and onCreateDialog passes these fields back as the picker's start
	 * date.
	 */
	private int month;
	private int day;
	private int year;

	/**
	 * Set to 20 by loadingUp and 10 by loadingDown.
	 */
	protected int pageSize;

	/**
	 * One-shot flag: init and resetAndReload set it before a first-page list query, and
	 * applyFirstResponse clears it, so only the first non-empty page of that query fills the
	 * input fields.
	 */
	private boolean needsFill = false;

	/**
	 * Skipped when the title equals the CashBaoMenu_XJBJY string, so in that mode the amount
	 * survives submits and row taps.
	 */
	private void clearAmountField() {
		if (amountEdit != null && !title.equals(getString(R.string.CashBaoMenu_XJBJY))) {
			amountEdit.setText("");
		}
	}

	// 用列表第一行的数据填充输入框
	private void applyFirstResponse() {
		// Returns at once after the first fill, so later pages never overwrite what the user has
		// typed.
		if (!needsFill)
			return;
		needsFill = false;

		// Reads the row saved at offset 0; handleResponse calls this only after saveRowData, so
		// that row is there.
		Hashtable<String, String> hashtable = this.getRowData(0);
		String stockCode = Functions.nonNull(hashtable.get("1090"));
		String stockName = Functions.nonNull(hashtable.get("1091"));
		String status = Functions.nonNull(hashtable.get("1026"));// 合约状态
		String saveAmount = Functions.nonNull(hashtable.get("1089"));// 约定委托编号
		String assetYield = Functions.nonNull(hashtable.get("1098"));
		this.stockCodeEdit.setText(stockCode);
		this.stockNameEdit.setText(stockName);
		this.regiEdit.setText(saveAmount);

		// For 12306 the value goes to amountEdit, which setupCancelView makes non-focusable. For
		// 12304 it goes to canEdit, unless flag 8659 is set and the title is the XJBZTWH string,
		// in which case the 11104 reply fills canEdit later.
		if (this.functionId == 12306) {
			this.amountEdit.setText(assetYield);// 现金宝解约
		} else if (this.functionId == 12304) {
			if (AppConfig.getFlag() == 8659) {
				if (this.title.equals(this.getString(R.string.CashBaoMenu_XJBZTWH))) {
					this.requestFieldValue();
				} else {
					this.canEdit.setText(assetYield);// 可申购现金宝(修改)
				}
			} else {
				this.canEdit.setText(assetYield);// 可申购现金宝(修改)
			}
		}

		// 合约状态Spinner根据返回的值自动选定
		int i = 0;
		// The loop does not break, so the last matching code wins; a status matching no code
		// leaves the spinner where it was.
		for (int len = statusOptions.length; i < len; i++) {
			if (status.equals(statusOptions[i][1])) {
				this.stateSpinner.setSelection(i);
			}
		}
		
		// Runs after the branch above, so in this mode 1078 replaces whatever was put into
		// canEdit, and the date options come from 1287.
		if(this.queryMark == 12318){
			assetYield = Functions.nonNull(hashtable.get("1078"));
			this.canEdit.setText(assetYield);
			
			// 预约取款日期
			String dates = Functions.nonNull(hashtable.get("1287"));
			fillCodeSpinner(dates);
		}
	}

	/**
	 * The request packet reads amountEdit while it is being built, so clearing the field right
	 * afterwards does not change what is sent; the field is cleared before any reply arrives.
	 */
	private void executeAction() {
		if (this.functionId == 12296) {
			requestReserve();// 预约取款申请
			this.clearAmountField();
		} else if (this.functionId == 12304) {
			this.requestSubmit();// 现金宝修改
			this.clearAmountField();
		} else if (this.functionId == 12306) {
			this.requestCancel();
			this.clearAmountField();
		} else if (this.functionId == 12312) {
			requestBank();
			this.clearAmountField();
		}
	}

	/**
	 * Only 12296 and 12306 get a subtitle; for the other two modes subTitle stays null, and for
	 * any other functionId table is null too.
	 */
	private void showConfirmDialog() {
		ArrayList<String[]> table = null;
		String subTitle = null;
		if (this.functionId == 12296) {// 预约取款
			table = this.reserveDialogRows();
			subTitle = "是否确认设置？";
		} else if (this.functionId == 12304) {// 产品修改交易
			table = this.submitDialogRows();
		} else if (this.functionId == 12306) {// 预约取款解约
			table = this.cancelDialogRows();
			subTitle = "分红日前解约当期只能享受活期利率。";
		} else if (this.functionId == 12312) {// 现金宝预约到银行账户
			table = this.bankDialogRows();
		}

		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(this.title);
		dialog.setListData(table);
		dialog.setContentText(subTitle);

		dialog.setConfirmButton(this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				CashBaoHandlerReservation.this.executeAction();
			}
		});

		dialog.setCancelButton(this.getString(R.string.cancel), null);
		dialog.showIn(this);
	}

	/**
	 * Shows the same amount and selected date that requestBank sends, since both read amountEdit
	 * and the same spinner selection.
	 */
	public ArrayList<String[]> bankDialogRows() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", this.stockCodeEdit.getText().toString());
		model.add("产品名称:", this.stockNameEdit.getText().toString());
		model.add("预约取款金额:", this.amountEdit.getText().toString());
		model.add("预约取款日期:", this.dateSpinner.getSelectedItem().toString());
		return model.getTableList();
	}

	/**
	 * Shows amountEdit, which applyFirstResponse fills from field 1098 in this mode; requestCancel
	 * sends no amount and takes its fields from the selected row.
	 */
	public ArrayList<String[]> cancelDialogRows() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", this.stockCodeEdit.getText().toString());
		model.add("产品名称:", this.stockNameEdit.getText().toString());
		model.add("产品份额:", this.amountEdit.getText().toString());
		return model.getTableList();
	}

	public ArrayList<String[]> reserveDialogRows() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", this.stockCodeEdit.getText().toString());
		model.add("产品名称:", this.stockNameEdit.getText().toString());
		model.add("保留额度:", this.amountEdit.getText().toString());
		model.add("保留日期:", this.dateSpinner.getSelectedItem().toString());
		return model.getTableList();
	}

	/**
	 * Takes the name at the spinner's current position, the same index requestSubmit uses to pick
	 * the code.
	 */
	public ArrayList<String[]> submitDialogRows() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", this.stockCodeEdit.getText().toString());
		model.add("产品名称:", this.stockNameEdit.getText().toString());
		// 合约状态Spinner 通过最新的选项加载名称
		String content = statusOptions[stateSpinner.getSelectedItemPosition()][0];
		model.add("合约状态:", content);
		return model.getTableList();
	}

	/**
	 * Sets needsFill so the first page of the new query refills the inputs; the query is chosen
	 * exactly as in init and loadingUp.
	 */
	private void resetAndReload() {
		this.tableLayout.clearData();
		this.tableLayout.finishLoading();
		this.tableLayout.postInvalidate();

		this.pageStart = 0;
		this.selectedIndex = 0;
		this.selectedRow = null;
		this.needsFill = true;

		if (this.functionId == 12296) {// 预约取款开通
			this.requestListLegacy();
		} else if (this.functionId == 12312) {// 现金宝预约到银行账户
			if(this.queryMark == 12318)
				this.requestListAlt();
			else {
				this.requestList();
			}
		} else {
			this.requestList();
		}

	}

	// 获取可申购现金宝额度
	private void requestFieldValue() {
		// The reply is handled in the fieldRequest branch of handleResponse, which reads field
		// 1079 into canEdit.
		String actionId = String.valueOf(11104);
		TradePacket outPacket = TradeUtils.createPacket(actionId);
		outPacket.put("1028", "");
		outPacket.put("1234", "1");

		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.fieldRequest = new TradeRequest(requests);
		this.registRequestListener(this.fieldRequest);
		this.sendRequest(this.fieldRequest, true);
	}

	// 查询的请求(预约取款开通)
	private void requestListLegacy() {
		// Like requestList and requestListAlt, this packet carries only the action id, with no
		// paging fields.
		String actionId = String.valueOf(12294);
		TradePacket outPacket = TradeUtils.createPacket(actionId);
		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.listRequestLegacy = new TradeRequest(requests);
		this.registRequestListener(this.listRequestLegacy);
		this.sendRequest(this.listRequestLegacy, true);
	}

	// 查询的请求
	private void requestList() {
		String actionId = String.valueOf(12300);
		TradePacket outPacket = TradeUtils.createPacket(actionId);
		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.listRequest = new TradeRequest(requests);
		this.registRequestListener(this.listRequest);
		this.sendRequest(this.listRequest, true);
	}

	// 查询的请求(可赎回到银行的又一个交易码)
	private void requestListAlt() {
		String actionId = String.valueOf(12318);
		TradePacket outPacket = TradeUtils.createPacket(actionId);
		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.listRequestAlt = new TradeRequest(requests);
		this.registRequestListener(this.listRequestAlt);
		this.sendRequest(this.listRequestAlt, true);
	}

	private void requestReserve() { // 预约取款开通传递的参数
		// Field 1115 comes from the selected row while 1090 comes from stockCodeEdit; 1026 is
		// always "1" and 1737 is the typed amount.
		Hashtable<String, String> hashtable = this.getRowData(this.selectedIndex);
		String stockCode = Functions.nonNull(hashtable.get("1115")); // 证券代码
		String stockName = this.stockCodeEdit.getText().toString(); // 产品代码
		String actionId = String.valueOf(12296);
		String amount = this.amountEdit.getText().toString(); // 保留金额

		TradePacket outPacket = TradeUtils.createPacket(actionId);
		outPacket.put("1115", stockCode);
		outPacket.put("1090", stockName);
		outPacket.put("1026", "1");
		outPacket.put("1737", amount);

		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.reserveRequest = new TradeRequest(requests);
		this.registRequestListener(this.reserveRequest);
		this.sendRequest(this.reserveRequest, true);
	}

	private void requestSubmit() {
		// 1042 and 1800 come from the selected row, 1026 from the spinner's position through
		// statusOptions, and 1090 from the code field.
		Hashtable<String, String> hashtable = this.getRowData(this.selectedIndex);
		String time = Functions.nonNull(hashtable.get("1042")); // 委托日期
		String actionId = Functions.nonNull(hashtable.get("1800")); // 委托编号
		String state = this.statusOptions[this.stateSpinner.getSelectedItemPosition()][1];// 合约状态
		// 发送的
		String stockCode = this.stockCodeEdit.getText().toString(); // 证券代码

		TradePacket outPacket = TradeUtils.createPacket(String.valueOf(12304));
		outPacket.put("1042", time);
		outPacket.put("1026", state);
		outPacket.put("1800", actionId);
		outPacket.put("1090", stockCode);
		// 1737 is added only under flag 8659, even though setupModifyView requires amountEdit to
		// be non-empty in every case.
		if (AppConfig.getFlag() == 8659) {
			outPacket.put("1737", this.amountEdit.getText().toString());
		}

		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.submitRequest = new TradeRequest(requests);
		this.registRequestListener(this.submitRequest);
		this.sendRequest(this.submitRequest, true);
	}

	private void requestCancel() {
		// Every field comes from the selected row; nothing typed in the inputs is sent.
		Hashtable<String, String> hashtable = this.getRowData(this.selectedIndex);
		String actionId = String.valueOf(12306);
		String stockCode = Functions.nonNull(hashtable.get("1090")); // 证券代码
		String actionId2 = Functions.nonNull(hashtable.get("1800")); // 委托编号
		String time = Functions.nonNull(hashtable.get("1042")); // 委托日期
		// 发送的
		TradePacket outPacket = TradeUtils.createPacket(actionId);
		outPacket.put("1042", time);
		outPacket.put("1090", stockCode);
		outPacket.put("1800", actionId2);

		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.cancelRequest = new TradeRequest(requests);
		this.registRequestListener(this.cancelRequest);
		this.sendRequest(this.cancelRequest, true);
	}

	private void requestBank() {// 预约转银行的传递数据

		// Mixes sources: amount and code come from the inputs, the date from the spinner, and 1800
		// and 1186 from the selected row; 1026 is sent empty.
		Hashtable<String, String> hashtable = this.getRowData(this.selectedIndex);

		String amount = this.amountEdit.getText().toString(); // 申请取款的金额
		String stockCode = this.stockCodeEdit.getText().toString(); // 证券代码

		String actionId = String.valueOf(12312);
		String date = this.dateSpinner.getSelectedItem().toString(); // 预约取款日期
		String actionId2 = Functions.nonNull(hashtable.get("1800")); // 委托编号
		String saveAmount = Functions.nonNull(hashtable.get("1186")); // 保留金额

		// 发送的
		TradePacket outPacket = TradeUtils.createPacket(actionId);
		outPacket.put("1192", amount); // 申请
		outPacket.put("1287", date); // 预约取款日期
		outPacket.put("1800", actionId2); // 委托编号
		outPacket.put("1090", stockCode); // 证券代码
		outPacket.put("1026", "");
		outPacket.put("1186", saveAmount); // 保留额度

		CryptoPacket[] requests = { new CryptoPacket(outPacket.toBytes()) };
		this.bankRequest = new TradeRequest(requests);
		this.registRequestListener(this.bankRequest);
		this.sendRequest(this.bankRequest, true);
	}

	private void setupView() {// 设置不同类型对应的显示类型
		if (this.functionId == 12296) {// 预约取款开通
			this.setupOpenView();
		} else if (this.functionId == 12304) {// 产品修改交易
			this.setupModifyView();
		} else if (this.functionId == 12306) {// 预约取款解约
			this.setupCancelView();
		} else if (this.functionId == 12312) {// 现金宝预约到银行账户
			this.setupBankView();
		}
	}

	private void setupBankView() {
		this.operateText.setText("预约取款金额");
		this.canRow.setVisibility(View.GONE);
		this.dateText.setText("预约取款日期");
		this.stateRow.setVisibility(View.GONE);

		// Button01 is the same view as actionButton, found again here.
		Button button = (Button) this.findViewById(R.id.Button01);
		button.setText("申请");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(amountEdit.getText().toString())) {
					promptTrade("预约取款金额未填写");
					return;
				}
				// The empty entry placed in dateList by init, or by fillCodeSpinner on empty
				// input, fails this check, so a real date must be chosen first.
				if (TextUtils.isEmpty(dateSpinner.getSelectedItem().toString())) {
					promptTrade("预约取款日期不能为空");
					return;
				}
				showConfirmDialog();
			}
		});
	}

	/**
	 * No input check; the amount shown is read-only and requestCancel does not send it.
	 */
	public void setupCancelView() {
		this.regiRow.setVisibility(View.VISIBLE);// 约定委托编号
		this.dateRow.setVisibility(View.GONE);
		this.canRow.setVisibility(View.GONE);
		this.stateRow.setVisibility(View.GONE);

		this.amountEdit.setFocusable(false);
		this.operateText.setText("产品份额");
		this.actionButton.setText("解约");
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
	}

	private void setupDefault() {
	}

	// 开通预约取款设置的一些东西
	private void setupOpenView() {
		this.dateRow.setVisibility(View.GONE);
		this.stateRow.setVisibility(View.GONE);
		this.canRow.setVisibility(View.GONE);

		this.setupDefault();

		this.actionButton.setText("开通");
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the amount is checked, since this mode hides the date, state and available
				// rows.
				if (CashBaoHandlerReservation.this.amountEdit.getText().toString().equals("")) {
					CashBaoHandlerReservation.this.promptTrade("\t\t额度不能为空");
				} else {
					CashBaoHandlerReservation.this.showConfirmDialog();
				}
			}
		});
	}

	// 产品修改交易的界面设置
	private void setupModifyView() {
		this.regiRow.setVisibility(View.VISIBLE);// 约定委托编号
		this.dateRow.setVisibility(View.GONE);

		// Names are copied in statusOptions order so spinner positions map back to the codes.
		int stateLen = this.statusOptions.length;// 正常，暂停
		String[] optionName = new String[stateLen];
		for (int i = 0; i < stateLen; i++) {
			optionName[i] = this.statusOptions[i][0];
		}
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, optionName);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.stateSpinner.setAdapter(statusAdapter);

		this.actionButton.setText("修改");
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CashBaoHandlerReservation.this.amountEdit.getText().toString().equals("")) {
					CashBaoHandlerReservation.this.promptTrade("\t\t保留金额不能为空");
				} else {
					CashBaoHandlerReservation.this.showConfirmDialog();
				}
			}
		});
	}

	// 配置返回数据
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Every response is cast to TradeResponse2, and nothing is handled unless checkConnected
		// passes for the packet.
		super.handleResponse(request, response);
		TradeResponse2 threadResponse2 = (TradeResponse2) response;
		CryptoPacket cryptoPacket = threadResponse2.getTradePack();
		if (CryptoPacket.checkConnected(cryptoPacket, this)) {
			if (request == this.listRequest || request == this.listRequestLegacy || request == this.listRequestAlt) {// 列表查询的返回结果

				TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isSuccess()) {
					this.promptTrade(tradePacket.getErrorMessage());
					return;
				}
				this.totalCount = tradePacket.getInt("1289");
				this.rowCount = tradePacket.getRowCount();
				// The no-record background appears only when this reply is empty and the table
				// holds nothing; an empty later page keeps the existing rows and only resets the
				// background.
				if (this.rowCount == 0 && this.tableLayout.getDataModel().size() <= 0) {
					this.tableLayout.setBackgroundResource(R.drawable.norecord);
					
				} else {
					this.tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
					List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
					if (this.rowCount > 0) {
						for (int j = 0; j < this.rowCount; j++) {
							TableLayoutGroup.TableRow2 rowData = new TableLayoutGroup.TableRow2();
							String[] tableValue = new String[this.headerNames.length];
							int[] color = new int[this.headerNames.length];
							for (int i = 0; i < this.headerNames.length; ++i) {
								// A column the packet cannot supply is shown as "-" before
								// formatting, so one bad field does not drop the row.
								try {
									tableValue[i] = tradePacket.getString(j, this.columnKeys[i]).trim();
								} catch (Exception e) {
									tableValue[i] = "-";
								}
								tableValue[i] = TradeUtils.formatValue(this.columnKeys[i], tableValue[i]);
								color[i] = this.getResources().getColor(R.color.list_header_text_color);
							}

							rowData.data = tableValue;
							rowData.colors = color;
							rows.add(rowData);
						}
						// Rows are saved before applyFirstResponse runs because it reads them back
						// with getRowData(0).
						this.saveRowData(tradePacket, this.pageStart);
						this.tableLayout.refreshData(rows, this.pageStart);

						applyFirstResponse();
					}
				}

			} else if (request == this.reserveRequest || request == this.bankRequest || request == this.submitRequest || request == this.cancelRequest) {// 提交操作的返回结果
				TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isSuccess()) {
					this.promptTrade(tradePacket.getErrorMessage());
					return;
				}
				// Field 1208 of the first row is shown as the result, then the list is reloaded so
				// the table reflects the change.
				String content = tradePacket.getString(0, "1208");
				this.promptTrade(content);
				this.resetAndReload();
			} else if (request == this.fieldRequest) {

				TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isSuccess()) {
					return;
				}
				String amount = tradePacket.getString(0, "1079");
				if (amount == null)
					amount = "";
				// canEdit is filled only when visible; canRow is hidden in the bank, cancel and
				// open modes.
				if (this.canEdit.isShown()) {
					this.canEdit.setText(amount);
				}
			}
		}
	}

	@Override
	public void init(Bundle bundle) {
		Intent intent = this.getIntent();
		Bundle bundle1 = intent.getExtras();
		this.dateList = new ArrayList<String>();
		this.dateList.add("");

		// Without extras both integers stay 0 and title stays null, so the default 12300 query
		// runs and setupView sets nothing.
		if (bundle1 != null) {
			this.functionId = bundle1.getInt("id_Mark");
			this.queryMark = bundle1.getInt("query_Mark");
			this.title = bundle1.getString("name_Mark");
		}
		
		// The 12318 check comes last, so it wins: with functionId 12296 and queryMark 12318 the
		// columns come from "12319".
		String[][] columnKeys = StockRequestFields.lookupCodeLists("12301"); // 表头与对应key的列表
		if(this.functionId == 12296){
			columnKeys = StockRequestFields.lookupCodeLists("12295"); // 预约取款
		}
		
		if(this.queryMark == 12318){
			columnKeys = StockRequestFields.lookupCodeLists("12319"); // 产品赎回
		}
		
		this.headerNames = columnKeys[0];
		this.columnKeys = columnKeys[1]; // 对应中文表头要展示的数据的key

		this.setContentView(R.layout.trade_cashbao_handler_reservation);
		this.header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
		this.header.setup(this, this);

		this.stockCodeEdit = (EditText) this.findViewById(R.id.StockCodeEdit);
		this.stockNameEdit = (EditText) this.findViewById(R.id.StockNameEdit);
		this.amountEdit = (EditText) this.findViewById(R.id.AmountEdit);
		this.dateSpinner = (Spinner) this.findViewById(R.id.DateSpinner);
		this.stateSpinner = (Spinner) this.findViewById(R.id.StateEdit);
		this.canEdit = (EditText) this.findViewById(R.id.CanEdit);

		this.operateText = (TextView) this.findViewById(R.id.OperateText);
		this.dateText = (TextView) this.findViewById(R.id.DateText);

		this.regiEdit = (EditText) this.findViewById(R.id.RegiEdit);

		TableRow amountRow = (TableRow) this.findViewById(R.id.AmountRow);
		this.dateRow = (TableRow) this.findViewById(R.id.DateRow);
		this.stateRow = (TableRow) this.findViewById(R.id.StateRow);
		this.canRow = (TableRow) this.findViewById(R.id.CanRow);
		this.regiRow = (TableRow) this.findViewById(R.id.RegiRow);

		this.actionButton = (Button) this.findViewById(R.id.Button01);

		this.scrollView = (ScrollView) this.findViewById(R.id.sv);
		// Posted so the scroll runs after layout, when the view has content to scroll by 100
		// pixels.
		this.scrollView.post(new Runnable() {
			@Override
			public void run() {
				CashBaoHandlerReservation.this.scrollView.scrollTo(0, 100);
			}
		});

		this.tableLayout = (TableLayoutGroup) this.findViewById(R.id.entrustable_tableLayout);
		this.tableLayout.setHeaderColumn(this.headerNames);
		this.tableLayout.setPullDownLoading(false);
		this.tableLayout.setColumnClickable(null);
		this.tableLayout.setContinuousLoading(false);
		this.tableLayout.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
		this.tableLayout.setDrawHeaderSeparateLine(false);
		this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));

		this.tableLayout.setLeftPadding(25);
		this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

		this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void loadingUp() {
				// A pull-up restarts from offset 0 with page size 20, using the same query choice
				// as init.
				CashBaoHandlerReservation.this.pageSize = 20;
				CashBaoHandlerReservation.this.pageStart = 0;
				if (CashBaoHandlerReservation.this.functionId == 12296) {// 预约取款开通
					CashBaoHandlerReservation.this.requestListLegacy();
				} else if (CashBaoHandlerReservation.this.functionId == 12312) {// 现金宝到银行
					if (CashBaoHandlerReservation.this.queryMark == 12318) {// 可赎回到银行的查询的id
						CashBaoHandlerReservation.this.requestListAlt();
					} else {
						CashBaoHandlerReservation.this.requestList();
					}
				} else {
					CashBaoHandlerReservation.this.requestList();
				}
			}

			@Override
			public void loadingDown(int pageStart) {
				// Paging stops at the end: with totalCount 15 and a requested offset of 20,
				// finishLoading runs and nothing is sent.
				if (pageStart >= CashBaoHandlerReservation.this.totalCount) {
					CashBaoHandlerReservation.this.tableLayout.finishLoading();
				} else {
					CashBaoHandlerReservation.this.pageSize = 10;
					CashBaoHandlerReservation.this.pageStart = pageStart;
					if (CashBaoHandlerReservation.this.functionId == 12296) {// 预约取款开通
						CashBaoHandlerReservation.this.requestListLegacy();
					} else if (CashBaoHandlerReservation.this.functionId == 12312) {// 现金宝到银行
						if (CashBaoHandlerReservation.this.queryMark == 12318)
							CashBaoHandlerReservation.this.requestListAlt();
						else {
							CashBaoHandlerReservation.this.requestList();
						}
					} else {
						CashBaoHandlerReservation.this.requestList();
					}
				}
			}
		});

		this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onTableHeaderClick(int col) {
			}

			@Override
			public void onTableColumnClick(TableLayoutGroup.TableRow2 rowData, int row, int col) {
			}

			@Override
			public void onTableRowClick(TableLayoutGroup.TableRow2 rowData, int row) {
				// Stores the tapped row and its index for the next submit, then refills the inputs
				// from it.
				CashBaoHandlerReservation.this.selectedIndex = row;
				CashBaoHandlerReservation.this.selectedRow = rowData;
				CashBaoHandlerReservation.this.onRowClick();
			}

			@Override
			public void onTablePlateClick(TableLayoutGroup.TableRow2 rowData) {
			}
		});

		// Set before the first query so its first non-empty page fills the inputs.
		this.needsFill = true;
		

		this.dateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.dateList);
		this.dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.dateSpinner.setAdapter(this.dateAdapter);
		
		
	
		

		this.setupView();
		// 查询请求
		if (this.functionId == 12296) {// 预约取款开通
			this.requestListLegacy();
		} else if (this.functionId == 12312) {// 现金宝到银行
			if (this.queryMark == 12318)// 可赎回到银行的查询的id
				this.requestListAlt();
			else {
				this.requestList();
			}
		} else {
			this.requestList();
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			DatePickerDialog mDatePicker = new DatePickerDialog(this, 3, dateSetListener, this.year, this.month, this.day);
			if (AppConfig.getFlag() == 8659) {
				if (Build.VERSION.SDK_INT >= 11) {
					long start = java.util.Calendar.getInstance().getTime().getTime();
					mDatePicker.getDatePicker().setMinDate(start);
				}
			}
			mDatePicker.setTitle("请选择 保留日期");
			return mDatePicker;
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myear, int mmonth, int mday) {
			CashBaoHandlerReservation.this.year = myear;
			CashBaoHandlerReservation.this.month = mmonth + 1;
			CashBaoHandlerReservation.this.day = mday;
			CashBaoHandlerReservation.this.onDateChanged();
		}
	};

	private void onDateChanged() {
	}

	/**
	 * Clears the amount first, then copies the code and name and replaces the date options with
	 * field 1287 of the tapped row.
	 */
	public void onRowClick() {
		this.clearAmountField();
		Hashtable<String, String> hashtable = this.getRowData(this.selectedIndex);
		String stockCode = Functions.nonNull(hashtable.get("1090"));
		String stockName = Functions.nonNull(hashtable.get("1091"));

		this.stockCodeEdit.setText(stockCode);
		this.stockNameEdit.setText(stockName);
		
		// 预约取款日期
		String dates = Functions.nonNull(hashtable.get("1287"));
		fillCodeSpinner(dates);
	}

	@Override
	public void getTitle(DzhHeader title) {
		this.header = title;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		String title = this.title;
		titleConfig.style = 40;
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		this.header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View v) {

		// Finishes only on the back tag and returns false in every case.
		if ((Integer) v.getTag() == DzhHeader.TAG_BACK) {
			this.finish();
		}
		return false;
	}

	// 以字符 0x02 分隔
	private static String[] splitCodes(String code) {
		return code.split(String.valueOf((char) 2));
	}

	/**
	 * removeAll with the list itself empties it in place; an empty input leaves only the single
	 * empty entry, which the bank-mode date check rejects.
	 */
	private void fillCodeSpinner(String codes) {
		String[] codeArray = splitCodes(codes);
		if (codeArray != null) {
			List<String> codeList = Arrays.asList(codeArray);
			this.dateList.removeAll(this.dateList);
			this.dateList.addAll(codeList);
			this.dateAdapter.notifyDataSetChanged();
		}
	}

}
