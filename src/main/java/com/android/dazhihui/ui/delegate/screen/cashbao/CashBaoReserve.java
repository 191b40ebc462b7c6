/*
 * Lets the user book a withdrawal (mode 0) or change an existing booking (mode 1), with the mode
 * read from the intent's "id_Mark" extra. In mode 0 it builds a paged table from a list query,
 * fills the code field and the date spinner from the first or a tapped row, and then asks for the
 * available balance. In mode 1 it hides the code and add-booking rows, shows the date passed in,
 * and only asks for the balance. Both modes check that an amount was typed, show a confirm dialog,
 * and then send one submit request. Every reply passes through handleResponse to
 * handleTradeResult, which tells the three request kinds apart by object identity. The fields
 * dateStr, callArg and fundCode carry values from the intent or the chosen row into sendReserve.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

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
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 现金宝取款预约
 */
public class CashBaoReserve extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/**
	 * Replaced by getTitle and refreshed in changeLookFace when the look changes.
	 */
	private DzhHeader header;
	/**
	 * 0为预约取款 1为修改
	 */
	private int mark;
	/**
	 * Shown both as the header title and as the confirm dialog title.
	 */
	private String nameMark;
	/**
	 * These start out as intent extras and are overwritten by onRowSelected or fillFromQuery; in
	 * mode 0 dateStr holds the raw 0x02-separated date list used to fill the spinner.
	 */
	private String dateStr,callArg,fundCode;
	private EditText codeEdit,dateEdit,canEdit,operateEdit;
	private TableRow codeRow,addReserveRow,modifyReserveRow;
	/**
	 * Backing list of spinnerAdapter, so it is refilled in place and never replaced.
	 */
	private ArrayList<String> dateList;
	private ArrayAdapter<String> spinnerAdapter;
	private Spinner dateSpinner;
	private String[] headerColumns;
	private String[] columnKeys;
	private TableLayoutGroup entrustTable;
	private TableLayoutGroup.TableRow2 selectedRow;
	private int selectedRowIndex;
	/**
	 * maxCount is read from each list reply and stops loadingDown once the table holds that many
	 * rows.
	 */
	protected int rowCount = 0;
	protected int maxCount = 0;
	/**
	 * Kept so replies can be matched by reference; sending a new request of the same kind replaces
	 * the field, so a late reply to the older one matches no branch.
	 */
	private TradeRequest listRequest, reserveRequest, balanceRequest;
	/**
	 * Set only in mode 0 so the first list reply fills the form from row 0 once.
	 */
	private boolean needRefresh = false;
	/**
	 * Offset passed to refreshData and saveRowData: 0 on reload, the current page count when
	 * loading more.
	 */
	private int startPosition = 0;
	private int loadMode;//加载模式，往下10往上20

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Replies are unwrapped only after checkConnected passes; otherwise nothing is parsed.
		CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
		if (CryptoPacket.checkConnected(cryptoPacket, this)) {
			TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
			handleTradeResult(request, tradePacket);
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		dateList = new ArrayList<String>();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is missing, so a bundle without this extra
			// opens in booking mode.
			mark = bundle.getInt("id_Mark");
			nameMark = bundle.getString("name_Mark");
			dateStr = bundle.getString("id_DATE");
			callArg = bundle.getString("id_callARG");
			fundCode = bundle.getString("id_fundcode");
		}
		// The layout must be set before any findViewById below.
		setContentView(R.layout.trade_cashbao_reserve);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		codeRow = (TableRow) findViewById(R.id.CodeRow);
		addReserveRow = (TableRow) findViewById(R.id.AddReserve);
		modifyReserveRow = (TableRow) findViewById(R.id.ModifyReserve);
		codeEdit = (EditText) findViewById(R.id.CodeEdit);
		dateSpinner = (Spinner) findViewById(R.id.DateSpinner);
		dateEdit = (EditText) findViewById(R.id.DateEdit);
		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateEdit = (EditText) findViewById(R.id.OperateEdit);
		entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		spinnerAdapter = new ArrayAdapter<String>(CashBaoReserve.this,
				android.R.layout.simple_spinner_item, dateList);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSpinner.setAdapter(spinnerAdapter);
		// Runs last, because both modes use the views and the adapter set up above.
		loadPage();
	}
	/**
	 * 布局
	 */
	private void setupTable() {
		modifyReserveRow.setVisibility(View.GONE);
		dateEdit.setText(dateStr);
		// Index 0 holds the header titles and index 1 the packet keys, matched by position: column
		// j shows the value stored under columnKeys[j].
		String[][] strings = StockRequestFields.lookupCodeLists("12319");
		headerColumns = strings[0];
		columnKeys = strings[1];
		entrustTable.setVisibility(View.VISIBLE);
		entrustTable.setHeaderColumn(headerColumns);
		entrustTable.setPullDownLoading(false);
		entrustTable.setColumnClickable(null);
		entrustTable.setContinuousLoading(true);
		entrustTable.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		entrustTable.setDrawHeaderSeparateLine(false);
		entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
		entrustTable.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		entrustTable.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		entrustTable.setLeftPadding(25);
		entrustTable.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		entrustTable.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		entrustTable.setRowHighLightBackgroudDrawable(getResources()
				.getDrawable(R.drawable.highlight_pressed_trade));
		entrustTable.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
		entrustTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void loadingUp() {
				loadMode = 20;
				// A pull-up reload restarts from offset 0, so refreshData replaces the table from
				// the top.
				startPosition = 0;
				requestList();
			}

			@Override
			public void loadingDown(int pageCount) {
				// 如果没有下一页数据那么就不能再往下拉动。
				if (pageCount >= maxCount) {
					entrustTable.finishLoading();
				} else {
					loadMode = 10;
					startPosition = pageCount;
					requestList();
				}
			}
		});
		entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow2) {

			}

			@Override
			public void onTableHeaderClick(int index) {

			}

			@Override
			public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow2, int index,
					int row) {

			}

			@Override
			public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow2, int index) {
				// The index is stored so onRowSelected can fetch the saved raw record with the
				// same position.
				selectedRowIndex = index;
				selectedRow = tableRow2;
				onRowSelected();
			}
		});
		Button btn = (Button) findViewById(R.id.Button01);
		btn.setText("预约取款");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty amount is rejected here; any other text goes on to the dialog.
				if (validateAmount()) {
					showConfirmDialog();
				}
			}
		});

	}

	private boolean validateAmount() {
		if (operateEdit.getText().toString().equals("")) {
			promptTrade("\t\t请填写取款金额！");
			return false;
		}
		return true;
	}

	private static String[] splitRecords(String raw) {
		char flag = 0x02;
		return raw.split(String.valueOf(flag));
	}

	private void fillSpinner(String raw) {
		String[] resArr = splitRecords(raw);
		if(resArr ==null){
			return;
		}
		List<String> dateArrayList = Arrays.asList(resArr);
		// The list is emptied and refilled rather than replaced, since the adapter keeps this same
		// list object.
		dateList.removeAll(dateList);
		dateList.addAll(dateArrayList);
		spinnerAdapter.notifyDataSetChanged();
	}

	/**
	 * 弹出确认对话框
	 */
	private void showConfirmDialog() {
		ArrayList<String[]> tableList = null;
		// For any mark other than 0 or 1, tableList stays null.
		switch (mark) {
		case 0:
			tableList = buildCodeDialogList();
			break;
		case 1:
			tableList = buildModifyDialogList();
			break;
		}
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(nameMark);
		dialog.setListData(tableList);
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				submitAction();
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(this);
	}

	/**
	 * 提交修改或者预约取款获取数据
	 */
	private void submitAction() {
		switch (mark) {
		case 0:
			// The amount is cleared as soon as the request is sent, before any reply comes back.
			sendReserve(0);
			clearAmount();
			break;
		case 1:
			sendReserve(1);
			clearAmount();
			break;

		default:
			break;
		}
	}

	private ArrayList<String[]> buildCodeDialogList() {
		String date = "";
		try {
			// getSelectedItem returns null when the spinner is empty, so toString throws and the
			// catch falls back to Functions.nonNull(null).
			date = dateSpinner.getSelectedItem().toString();
		} catch (Exception e) {
			date = Functions.nonNull(null);
		}
		DialogModel dialogModel = DialogModel.create();
		dialogModel.add("产品代码:", codeEdit.getText().toString());
		dialogModel.add("预约日期:", date);
		dialogModel.add("取款金额:", operateEdit.getText().toString());
		return dialogModel.getTableList();
	}

	private ArrayList<String[]> buildModifyDialogList() {
		DialogModel dialogModel = DialogModel.create();
		dialogModel.add("预约日期:", dateEdit.getText().toString());
		dialogModel.add("取款金额:", operateEdit.getText().toString());
		return dialogModel.getTableList();
	}

	private void clearAmount() {
		operateEdit.setText("");
	}

	private void loadPage() {
		switch (mark) {
		case 0:
			needRefresh = true;
			setupTable();
			requestList();
			break;
		case 1:
			showModifyMode();
			requestBalance();
			break;
		}
	}

	private void requestList() {
		// The list query carries only its function number and no other fields.
		int funcNo = 12318;
		String functionNo = String.valueOf(funcNo);
		TradePacket tradePacket = TradeUtils.createPacket(functionNo);
		CryptoPacket[] cryptoPackets = { new CryptoPacket(tradePacket.getData()) };
		listRequest = new TradeRequest(cryptoPackets);
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	private void handleTradeResult(NetRequest request, TradePacket tradePacket) {
		// On failure only the server message is shown, and no table or form state changes.
		if (!tradePacket.isSuccess()) {
			promptTrade(tradePacket.getMessage());
		} else {
			if (request == listRequest) {
				maxCount = tradePacket.getInt("1289");
				rowCount = tradePacket.getRowCount();
				// The empty-record background is used only when this reply has no rows and the
				// table is already empty, so rows loaded earlier stay on screen.
				if (rowCount == 0 && entrustTable.getDataModel().size() <= 0) {
					entrustTable.setBackgroundResource(R.drawable.norecord);
				} else {
					entrustTable
							.setBackgroundResource(R.drawable.white_shadow_bg);
					List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<TableLayoutGroup.TableRow2>();
					if (rowCount > 0) {
						for (int i = 0; i < rowCount; i++) {
							TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
							// Each record becomes one row; a key that cannot be read shows "-"
							// before formatValue runs.
							String[] row = new String[headerColumns.length];
							int[] colors = new int[headerColumns.length];
							for (int j = 0; j < headerColumns.length; j++) {
								try {
									row[j] = tradePacket.getString(i, columnKeys[j])
											.trim();
								} catch (Exception e) {
									row[j] = "-";
								}
								row[j] = TradeUtils.formatValue(columnKeys[j], row[j]);
								colors[j] = getResources()
										.getColor(
												R.color.list_header_text_color);
							}
							tableRow.data = row;
							tableRow.colors = colors;
							dataModel.add(tableRow);
						}
						// Raw records are saved at the same offset the table uses, so
						// getRowData(index) matches the row index a click reports.
						saveRowData(tradePacket, startPosition);
						entrustTable.refreshData(dataModel, startPosition);
						fillFromQuery();
					}
					// The balance is requested after every list reply that is not an empty first
					// load.
					requestBalance();
				}
			} else if (request == reserveRequest) {
				String msg = tradePacket.getString(0, "1208");
				showMessage(msg, true);
			}else if (request == balanceRequest) {
				String balance =tradePacket.getString(0, "1078");
				canEdit.setText(balance);
			}
		}
	}

	public void onRowSelected() {		
		clearAmount();
		// Each field goes through Functions.nonNull before it is used.
		Hashtable hashtable = getRowData(selectedRowIndex);
		dateStr = Functions.nonNull((String) hashtable.get("1287"));
		callArg = Functions.nonNull((String) hashtable.get("1800"));
		fundCode = Functions.nonNull((String) hashtable.get("1090"));		
		codeEdit.setText(fundCode);
		// dateStr here is the raw multi-date value; fillSpinner splits it into spinner entries.
		fillSpinner(dateStr);
	}

	private void fillFromQuery() {
		if (needRefresh) {
			needRefresh = false;
			Hashtable hashtable = getRowData(0);
			dateStr = Functions.nonNull((String) hashtable.get("1287"));
			callArg = Functions.nonNull((String) hashtable.get("1800"));
			fundCode = Functions.nonNull((String) hashtable.get("1090"));
			codeEdit.setText(fundCode);
			fillSpinner(dateStr);
		}
	}

	/**
	 * 修改或者预约取款发送数据
	 */
	private void sendReserve(int id) {
		int funcNo = 12312;
		String functionNo = String.valueOf(funcNo);
		// Callers pass the current mark, so field "1026" carries 0 for a booking and 1 for a
		// change.
		String keyword1ValS = String.valueOf(id);
		String keyword2ValS = "";
		// A booking takes its date from the spinner, while a change reuses the date passed in the
		// intent.
		switch (mark) {
		case 0:
			try {
				keyword2ValS = dateSpinner.getSelectedItem().toString();
			} catch (Exception e) {
				keyword2ValS = Functions.nonNull("");
			}
			break;
		case 1:
			keyword2ValS = Functions.nonNull(dateStr);
			break;
		}
		// The amount is sent exactly as typed.
		String keyword3ValS = operateEdit.getText().toString();
		String keyword5ValS = Functions.nonNull(callArg);
		String keyword4ValS = Functions.nonNull(fundCode);
		String keyword6ValS = Functions.nonNull("");
		TradePacket tradePacket = TradeUtils.createPacket(functionNo);
		tradePacket.setString("1192", keyword3ValS);
		tradePacket.setString("1287", keyword2ValS);
		tradePacket.setString("1800", keyword5ValS);
		tradePacket.setString("1090", keyword4ValS);
		tradePacket.setString("1026", keyword1ValS);
		tradePacket.setString("1186", keyword6ValS);
		CryptoPacket[] cryptoPackets = { new CryptoPacket(tradePacket.getData()) };
		reserveRequest = new TradeRequest(cryptoPackets);
		registRequestListener(reserveRequest);
		sendRequest(reserveRequest, true);
	}
	/**
	 * 查询可取金额
	 */
	private void requestBalance() {
		int funcNo = 11104;
		String functionNo = String.valueOf(funcNo);
		TradePacket tradePacket = TradeUtils.createPacket(functionNo);
		tradePacket.setString("1028", "0");
		CryptoPacket[] cryptoPackets = { new CryptoPacket(tradePacket.getData()) };
		balanceRequest = new TradeRequest(cryptoPackets);
		registRequestListener(balanceRequest);
		sendRequest(balanceRequest, true);
	}
	/**
	 * 更改模式布局
	 */
	public void showModifyMode() {
		// A change keeps the date from the intent, so the code row and the date picker row are
		// hidden.
		codeRow.setVisibility(View.GONE);
		addReserveRow.setVisibility(View.GONE);
		dateEdit.setText(dateStr);
		Button nButton = (Button) findViewById(R.id.Button01);
		nButton.setText("修改");
		nButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateAmount()) {
					showConfirmDialog();
				}

			}

		});
	}

	@Override
	public boolean OnChildClick(View view) {
		// The tag must be an Integer; only tag 0 closes the screen, and false is returned in every
		// case.
		int childId = ((Integer) view.getTag()).intValue();
		switch (childId) {
		case 0:
			finish();
			break;
		}
		return false;

	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.title = nameMark;
		titleConfig.style = 40;
		titleConfig.listener = this;

	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace newLookFace) {
		super.changeLookFace(newLookFace);
		header.refreshLookFace();
	}

}
