/*
 * Repays margin interest and fees. On start it sends request 12472, fills the account and
 * amount-due fields from the first row of the reply, and lists the reply rows in a table laid out
 * by the 12473 column list. The user picks a repayment type, enters an amount and confirms in a
 * dialog, which sends 12026. A successful reply is shown and sends 12472 again to refresh the
 * amounts. interestTypes, interestLabels and interestValues are parallel arrays indexed by
 * selectedType.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView.OnItemChangeListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.ui.widget.DzhHeader.TitleListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 融资融券 归还息费
 */
public class PayMarginInterest extends DelegateBaseActivity implements
		ChildClickListener, TitleListener {

	private EditText amountEdit;
	private TextView value1Text, value2Text, value3Text, value4Text;
	private TextView typeLabel;
	private DropDownEditTextView typeDropDown;
	private EditText accountEdit;
	private EditText rateEdit;
	private EditText feeEdit;
	private TableLayoutGroup tableLayout;
	private TradeRequest queryRequest;
	private TradeRequest submitRequest;
	private Button sureButton, cancelButton;
	private final String[] interestTypes = { "全部归还", "仅还利息", "仅还费用" };
	private final String[] interestLabels = { "息费总额:\t", "应还利息:\t", "应还费用:\t" };
	/**
	 * Amounts due from fields 1986, 1987 and 1988 of the first reply row. This stays null until a
	 * query succeeds, and the confirm button checks for that.
	 */
	private String[] interestValues;
	private int selectedType;
	/**
	 * Set by a row click just before showRowDetail reads them.
	 */
	private int selectedIndex;
	private TableRow2 selectedRow;
	/**
	 * Only ever 0; it is passed to both saveRowData and refreshData.
	 */
	private int selectedSort = 0;
	/**
	 * Column titles and field codes from the 12473 list, matched by index.
	 */
	private String[] columnTitles;
	private String[] headerNames;
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.paymargininterest_layout);
		initViews();
		initListeners();
		requestInterest();
	}

	@Override
	protected void changeLookFace(LookFace mLook) {
		super.changeLookFace(mLook);
		header.refreshLookFace();
	}

	private void clearAmount() {
		amountEdit.setText("");
	}

	// 显示每条记录的详细信息
	private void showRowDetail() {
		// Builds one "\ntitle: value" line per cell, using "-" for null cells, and opens
		// TradeTextNew with that text under the key "str". columnTitles needs at least as many
		// entries as the row has cells.
		if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size()) {
			return;
		}
		String[] rowValues = selectedRow.data;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < rowValues.length; i++) {
			String value = rowValues[i];
			if (value == null) {
				value = "-";
			}
			buffer.append("\n");
			buffer.append(columnTitles[i]);
			buffer.append(": ");
			buffer.append(value);
		}
		Bundle bundle = new Bundle();
		bundle.putString("str", buffer.toString());
		startScreen(TradeTextNew.class, bundle);
	}

	/**
	 * Runs after every successful query reply, so the three types and the listener are set up
	 * again on each refresh.
	 */
	private void initTypeDropDown() {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < interestTypes.length; i++) {
			items.add(interestTypes[i]);
		}
		// Choosing an item updates the label, selectedType and rateEdit (when that amount is
		// known), then clears the amount so a figure typed for one type does not stay under
		// another.
		typeDropDown.setOnItemChangeListener(new OnItemChangeListener() {
			@Override
			public void onItemChange(String item, int position) {
				typeLabel.setText(interestLabels[position]);
				selectedType = position;
				if (interestValues != null && interestValues[position] != null) {
					rateEdit.setText(interestValues[position]);
				}
				clearAmount();
			}
		});
		typeDropDown.setDataList(items, 0, true);
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.trade_header);
		header.setVisibility(View.VISIBLE);
		header.setup(this, this);
		typeLabel = (TextView) findViewById(R.id.TextView4);
		value1Text = (TextView) findViewById(R.id.list_value1);
		value2Text = (TextView) findViewById(R.id.list_value2);
		value3Text = (TextView) findViewById(R.id.list_value3);
		value4Text = (TextView) findViewById(R.id.list_value4);
		accountEdit = (EditText) findViewById(R.id.EditText1);
		amountEdit = (EditText) findViewById(R.id.EditText3);
		rateEdit = (EditText) findViewById(R.id.EditText4);
		feeEdit = (EditText) findViewById(R.id.EditText5);
		sureButton = (Button) findViewById(R.id.sure);
		cancelButton = (Button) findViewById(R.id.cancel);
		typeDropDown = (DropDownEditTextView) findViewById(R.id.Spinner2);
		typeDropDown.setEditable(false);
		
		// Index [0] of the result becomes the column titles and [1] the field codes read from each
		// reply row.
		String[][] codeLists;
		codeLists = StockRequestFields.lookupCodeLists("12473"); // columns
		columnTitles = codeLists[0];
		headerNames = codeLists[1];

		// If either array is missing, both are replaced by one empty column, so the table and the
		// row loops still have a length to use.
		if (columnTitles == null || headerNames == null) {
			columnTitles = new String[] { "" };
			headerNames = new String[] { "" };
		}
		tableLayout = (TableLayoutGroup) findViewById(R.id.tableLayout);
		tableLayout.setHeaderColumn(columnTitles);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(false);
		// 设置表头
		tableLayout.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(
				R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		// 设置表格
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setRowHighLightBackgroudDrawable(getResources()
				.getDrawable(R.drawable.highlight_pressed_trade));
		tableLayout.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
		tableLayout.setFirstColumnColorDifferent(true);
		// Only row clicks act: they record the row and open its detail. Header, column and plate
		// clicks do nothing.
		tableLayout.setOnTableLayoutClickListener(new TableClickListener() {
			@Override
			public void onTableRowClick(TableRow2 row, int position) {
				selectedIndex = position;
				selectedRow = row;
				showRowDetail();
			}

			@Override
			public void onTableHeaderClick(int position) {

			}

			@Override
			public void onTableColumnClick(TableRow2 row, int rowIndex, int colIndex) {

			}

			@Override
			public void onTablePlateClick(TableRow2 row) {

			}
		});
		
		// Both loading callbacks are empty; the table is filled only from the query reply.
		tableLayout.setOnLoadingListener(new LoadingListener() {
			
			@Override
			public void loadingUp() {
				
			}
			
			@Override
			public void loadingDown(int direction) {
				
			}
		});
	}

	private void initListeners() {
		// Cancel only empties the amount and sends nothing.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAmount();
			}
		});
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: no query data yet, empty text, text that Double cannot
				// parse, and a value of exactly zero (for example "0.00" parses to 0.0). Each
				// failure shows a prompt and sends no request.
				if (interestValues == null) {
					promptTrade("  未取得应还款信息！");
					return;
				}
				String amount = amountEdit.getText().toString();
				if (amountEdit.getText().toString().length() == 0) {
					promptTrade("  请输入还款金额！");
					return;
				}
				// Non-numeric input is refused with a prompt when it cannot be parsed.
				double nAmount;
				try {
					nAmount = Double.valueOf(amount);
				} catch (NumberFormatException e) {
					promptTrade("  请输入有效的还款金额！");
					return;
				}
				double nInterest = Double
						.valueOf(interestValues[selectedType]);
				if (nAmount == 0.0) {
					promptTrade("  输入金额不能为0！");
					return;
				}
				showConfirmDialog();
			}
		});
	}

	/**
	 * Each call replaces queryRequest, so handleResponse matches only the latest query.
	 */
	private void requestInterest() {
		TradePacket outgoing = TradeUtils.createPacket("12472");
		outgoing.setField("1552", "1");
		CryptoPacket[] outgoingData = new CryptoPacket[]{new CryptoPacket(outgoing.toBytes())};
		queryRequest = new TradeRequest(outgoingData);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	private void submitRepayment() {
		int amountType = 0;
		// The dropdown index and the sent code differ for the partial types: interest only (1)
		// sends 2, fees only (2) sends 1, and full repayment (0) sends 0.
		switch (selectedType) {
		case 0: // 全部归还
			amountType = 0;
			break;
		case 1: // 仅还利息
			amountType = 2;
			break;
		case 2: // 仅还费用
			amountType = 1;
			break;
		}
		String amount = amountEdit.getText().toString();
		TradePacket outgoing = TradeUtils.createPacket("12026");
		// Fields 1019, 1021, 1036 and 1040 are sent empty. Only 1026, the amount in 1041 and the
		// type in 1558 carry values.
		outgoing.setField("1026", "7");
		outgoing.setField("1019", "");
		outgoing.setField("1021", "");
		outgoing.setField("1036", "");
		outgoing.setField("1041", amount); // amount
		outgoing.setField("1040", "");
		outgoing.setIntField("1558", amountType); // amount type
		CryptoPacket[] outgoingData = new CryptoPacket[]{new CryptoPacket(outgoing.toBytes())};
		submitRequest = new TradeRequest(outgoingData);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Every response arriving here is cast to TradeResponse2.
		TradeResponse2 commonResponse = (TradeResponse2) response;
		CryptoPacket cryptoPacket = commonResponse.getTradePack();
		if (CryptoPacket.checkConnected(cryptoPacket, this)) {
			// Requests are told apart by identity. A reply to an earlier query or submission,
			// whose field has since been replaced, matches neither branch and is dropped.
			if (request == queryRequest) {
				TradePacket incoming = TradePacket.parse(cryptoPacket.getPayload());
				if (!incoming.isSuccess()) {
					promptTrade(incoming.getErrorMessage());
					return;
				}
				
				if (incoming.getRowCount() == 0) {
					promptTrade("数据异常");
					return;
				}
				// The account, the value put in feeEdit and the three amounts all come from row 0.
				// The amounts also become interestValues for the dropdown and the confirm check.
				String accountNo = Functions.toStr(incoming.getValue(0, "1017"));
				String stockholderNo = Functions.toStr(incoming.getValue(0, "1078"));
				String value1 = Functions.toStr(incoming.getValue(0, "1986"));
				String value2 = Functions.toStr(incoming.getValue(0, "1987"));
				String value3 = Functions.toStr(incoming.getValue(0, "1988"));
				interestValues = new String[] {value1, value2, value3 };
				value1Text.setText(accountNo); //账户
				accountEdit.setText(accountNo);
				feeEdit.setText(stockholderNo);
				value2Text.setText(value1);
				value3Text.setText(value2);
				value4Text.setText(value3);
				initTypeDropDown();
				
				// The table is filled only in list show mode 0; in other modes only the summary
				// fields change.
				int showMode = AppConfig.getListShowMode();
				if (showMode == 0) {
					int count = incoming.getRowCount();
					if (count == 0 && tableLayout.getDataModel().size() == 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
						return;
					} else {
						tableLayout.setBackgroundColor(getResources().getColor(
								R.color.white));
					}
					if (count > 0) {
						ArrayList<TableRow2> rows = new ArrayList<TableRow2>();
						for (int i = 0; i < count; i++) {
							TableRow2 r = new TableRow2();
							// Each row gets one cell per column, read by the matching code in
							// headerNames and then passed through TradeUtils.formatValue.
							String[] values = new String[columnTitles.length];
							int[] profitColor = new int[columnTitles.length];
							for (int j = 0; j < columnTitles.length; j++) {
								// Any exception while reading a cell, such as trim on a null
								// value, leaves "--" in that cell.
								try {
									values[j] = incoming.getValue(i, headerNames[j]).trim();
									if(values[j] == null){
										values[j] = "--";
									}
								} catch (Exception e) {
									values[j] = "--";
								}
								// The colour comes from the row's 1026 field, so every cell in a
								// row gets the same colour: "0" is red, any other value is
								// bule_color, and a missing value is black.
								String matchFlag = incoming.getValue(i, "1026");
								int color = Color.BLACK;
								if (matchFlag == null) {
									color = Color.BLACK;
								} else {
									if (matchFlag.equals("0")) {
										color = Color.RED;
									} else {
										color = getResources().getColor(
												R.color.bule_color);
									}
								}
								
								values[j] = TradeUtils
										.formatValue(headerNames[j], values[j]);
								profitColor[j] = color;
							}
							r.data = values;
							r.colors = profitColor;
							rows.add(r);
						}
						saveRowData(incoming, selectedSort);
						tableLayout.refreshData(rows, selectedSort);
					}
				}
			} else if (request == submitRequest) {
				TradePacket incoming = TradePacket.parse(cryptoPacket.getPayload());
				// A success with no rows is still reported as bad data. Otherwise field 1042 of
				// row 0 is shown and the query is sent again to refresh the amounts due.
				if (incoming.isSuccess()) {
					if (incoming.getRowCount() == 0) {
						promptTrade("数据异常");
						return;
					}
					String message = incoming.getValue(0, "1042");
					promptTrade("操作结果：" + message);
					requestInterest();
				} else {
					promptTrade(incoming.getErrorMessage());
					return;
				}
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Header views must carry Integer tags. Tag 0 closes the screen, and false is returned in
		// every case.
		int tag = ((Integer)v.getTag()).intValue();
		if(tag == 0){ //返回
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, TitleConfig config) {
		config.style = 40;
		config.listener = this;
		config.title = getResources().getString(R.string.MarginMenuMain_GHRQLX);
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces header with the instance passed in, which changeLookFace later refreshes.
		this.header = header;
	}

	/**
	 * Shows the account, type and amount for review. Only the confirm button sends the repayment;
	 * cancel is given no listener.
	 */
	public void showConfirmDialog() {
		DialogModel model = DialogModel.create();
		model.add("资金账号:", accountEdit.getText().toString());
		model.add("还款类型:", typeDropDown.getCurrentItem());
		model.add("还款金额:", amountEdit.getText().toString());
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setContentText("您确认付款吗？");
		dialog.setListData(model.getTableList());
		dialog.setTitle("是否交易?");
		dialog.setConfirmButton("确定", new ConfirmListener() {
			@Override
			public void onListener() {
				// submitRepayment reads amountEdit before clearAmount empties it; swapping these
				// two calls would send an empty amount.
				submitRepayment();
				clearAmount();
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.showIn(this);
	}
}
