/*
 * Runs one of several trade operations on a list of products, with the operation picked by the
 * "id_Mark" extra and the list source picked by "query_Mark". init reads the extras, picks the
 * column set, configures the form through setupViewForMode and sends the first list request.
 * handleResponse routes each reply by comparing the request object with the stored request fields.
 * A table row click fills the form, and the confirm button shows a summary dialog whose
 * confirmation sends the mode's request or starts AppropriatenessFlow, whose onResult sends it
 * with a path. Each successful operation reloads the list from offset 0.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the header's title source and click handler, and as the AppropriatenessFlow listener;
 * onResult, onError and onFailure at the end of the class receive the flow's outcome.
 */
public class CashBaoHandler extends DelegateBaseActivity implements DzhHeader.TitleCreator, DzhHeader.OnChildClickListener, FlowListener {
	private Button confirmButton;
	private DzhHeader header;
	private EditText stockCodeEdit;
	private EditText stockNameEdit;
	private EditText amountEdit;
	private EditText dateEdit;
	private EditText canEdit;
	private EditText regiEdit;
	private Spinner stateSpinner;
	private ScrollView scrollView;
	private TableRow amountRow;
	private TableRow dateRow;
	private TableRow canRow;
	private TableRow stateRow;
	private TableRow regiRow;
	private TextView operateText;
	private TextView dateText;
	private TextView canText;
	private TextView stateText;
	private TableLayoutGroup resultTable;

	/**
	 * Read from the "query_Mark" extra. 12318 and 12294 choose both the column set in init and the
	 * list request in init and refreshList; any other value falls back to the 12300 list.
	 */
	private int queryMark;
	// 功能标识
	private int idMark;
	// 当前类型名称
	private String titleName;
	// 所有字段表头
	private String[] headerColumns;
	// 所有字段编号
	private String[] columnKeys;
	private int pageSize;
	/**
	 * Row offset at which response rows are added to the table and saved; refreshList and
	 * loadingUp set it to 0 and loadingDown sets it to the current row count.
	 */
	private int pageOffset = 0;
	/**
	 * Index of the last clicked row, passed to getRowData by every request builder; it starts at
	 * 0, so without a click the first row's data is used.
	 */
	private int selectedIndex;
	private TableRow2 selectedRow;

	/**
	 * Seed values for the DatePickerDialog, parsed from the yyyyMMdd text in dateEdit with the
	 * month made 0-based, so month digits "03" give 2.
	 */
	private int dateDay;
	private int dateMonth;
	private int dateYear;
	/**
	 * totalCount comes from field 1289 of a list reply, and loadingDown stops loading once the
	 * table holds that many rows; recordCount is the row count of the latest list reply.
	 */
	protected int recordCount = 0;
	protected int totalCount = 0;

	/**
	 * handleResponse matches replies by object identity, so each send replaces its field and a
	 * reply to an earlier request of the same kind no longer matches any branch.
	 */
	private TradeRequest primaryListRequest;
	private TradeRequest listRequest;// 列表请求
	private TradeRequest queryRequest;// 查询请求
	private TradeRequest submitRequest;// 提交请求
	private TradeRequest openRequest = null; // 开通请求
	private TradeRequest statusRequest;// 可用资金查询
	private TradeRequest stateChangeRequest;// 状态改变请求
	private TradeRequest unsubscribeRequest;// 退订请求
	private TradeRequest preAppointRequest;// 预约取款请求
	private TradeRequest redeemRequest;// 赎回请求
	private TradeRequest purchaseRequest; // 申购请求
	private TradeRequest fundInfoRequest = null;// 查询基金开户信息

	/**
	 * Each pair is a label and a wire value; spinner position i shows [i][0] and sends [i][1], so
	 * picking position 1 sends "1".
	 */
	public final String[][] statusOptions = { { "正常", "0" }, { "暂停", "1" } };
	/**
	 * Same label/value layout as statusOptions, used only when idMark is 12492.
	 */
	public final String[][] redeemOptions = { { "巨额取消", "0" }, { "巨额顺延", "1" } };

	// 是否刚进页面（用来决定是否填充数据）
	private boolean needsInit = false;
	/**
	 * Set true by the confirm button of the missing-prerequisite dialog and false by its cancel
	 * button; onResume reads and clears it.
	 */
	private boolean returningFromOpen = false;

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		String text = "";
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		CryptoPacket cryptoPacket = tradeResponse.getTradePack();
		// Nothing is handled unless the packet check passes; what happens otherwise is left to
		// CryptoPacket.checkConnected.
		if (CryptoPacket.checkConnected(cryptoPacket, this)) {
			TradePacket tradePacket = null;
			// All three list requests share the same row handling; which columns are read depends
			// on the column set chosen in init.
			if (request == listRequest || request == primaryListRequest || request == queryRequest) {
				tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isOk()) {
					// 返回出错信息
					promptTrade(tradePacket.getMessage());
					return;
				}
				totalCount = tradePacket.getInt("1289");
				recordCount = tradePacket.getRowCount();
				// The no-record background is shown only when the reply has no rows and the table
				// is empty too, so an empty later page leaves the rows already shown in place.
				if (recordCount == 0 && resultTable.getDataModel()
						.size() <= 0) {
					resultTable.setBackgroundResource(R.drawable.norecord);
					return;
				}
				resultTable.setBackgroundResource(R.drawable.white_shadow_bg);
				List<TableRow2> rowList = new ArrayList<TableRow2>();
				if (recordCount > 0) {
					for (int i = 0; i < recordCount; i++) {
						TableRow2 tableRow2 = new TableRow2();
						// Each row has one cell per header column, read from the field named by
						// the matching entry of columnKeys; a field that cannot be read becomes
						// "-".
						String[] rowValue = new String[headerColumns.length];
						int[] colorValue = new int[headerColumns.length];
						for (int j = 0; j < headerColumns.length; j++) {
							try {
								rowValue[j] = tradePacket.getString(i, columnKeys[j])
										.trim();

							} catch (Exception e) {
								rowValue[j] = "-";
							}

							// Formatting runs on every cell, including the "-" placeholder, keyed
							// by the column's field code.
							rowValue[j] = TradeUtils.formatValue(columnKeys[j], rowValue[j]);

							colorValue[j] = getResources().getColor(R.color.list_header_text_color);
						}
						tableRow2.data = rowValue;
						tableRow2.colors = colorValue;
						rowList.add(tableRow2);
					}

					// The packet data is saved at the same offset the rows are appended at, so
					// getRowData(index) lines up with the visible row index.
					saveRowData(tradePacket, pageOffset);
					resultTable.refreshData(rowList, pageOffset);
					// Only the first list reply after init fills the form, because
					// fillFromResponse clears needsInit before filling.
					fillFromResponse();
				}

			} else if (request == unsubscribeRequest || request == preAppointRequest || request == stateChangeRequest
					|| request == submitRequest || request == redeemRequest) { // 修改 退订 预约取款 提交 赎回
				tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isOk()) {
					// 返回出错信息
					promptTrade(tradePacket.getMessage());
					return;
				}
				String info = tradePacket.getString(0, "1208");
				promptTrade(info);
				refreshList();
			} else if (request == statusRequest) { // 可用资金查询
				tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isOk()) {
					return;
				}
				text = tradePacket.getString(0, "1079");
				// A missing field gives an empty text instead of null.
				if (text == null) {
					text = "";
				}
				if (canEdit.isShown()) {
					canEdit.setText(text);
				}
			} else if (request == purchaseRequest) { // 申购
				tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isOk()) {
					// 返回出错信息
					promptTrade(tradePacket.getMessage());
					return;
				} else {
					String info = tradePacket.getString(0, "1208");

					promptTrade(info);
					refreshList();
				}
			} else if (request == openRequest) {
				tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isOk()) {
					// 返回出错信息
					promptTrade(tradePacket.getMessage());
					return;
				} else {
					// 判断基金开户和电子签名约定书签约情况
					int num = tradePacket.getRowCount();
					if (num > 0) {
						tradePacket.getStringOrDefault(0, "6090", "");
						// Kept final so the confirm listener can pass it to sendFundQuery after
						// this method has returned.
						final String fundCompanyCode = tradePacket.getStringOrDefault(0, "1115", "");
						String mhStatus = tradePacket.getStringOrDefault(0, "6041", "1");// 0代表未开户
						String signStatus = tradePacket.getStringOrDefault(0, "6154", "1");// 0代表未签约
						boolean ifMH = mhStatus.trim()
								.equals("0");
						boolean ifSign = signStatus.trim()
								.equals("0");

						if (ifMH || ifSign) {
							if (ifMH && ifSign) {
								text = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未签署电子签名约定书也未办理基金开户，您需要办理电子签名约定书 ";
							} else if (ifSign) {
								text = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未签署电子签名约定书，您需要办理电子签名约定书 ";
							} else if (ifMH) {
								text = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未办理基金开户，您需要办理未办理基金开户 ";
							}
							ConfirmDialog dialog = new ConfirmDialog();
							dialog.setTitle("温馨提示");
							dialog.setContentText(text);
							// Final copies let the anonymous listeners below read the flags.
							final boolean finalIfSign = ifSign;
							final boolean finalIfMH = ifMH;
							dialog.setCancelButton("取消", new ConfirmListener() {
								@Override
								public void onListener() {
									// Cancelling clears the flag, so onResume does not resend the
									// check.
									returningFromOpen = false;
								}
							});

							dialog.setConfirmButton("立即前往", new ConfirmListener() {
								@Override
								public void onListener() {
									// Set before leaving, so onResume sends sendOpenRequest again
									// once the user comes back.
									returningFromOpen = true;
									if (finalIfSign) {
										Bundle bundle = new Bundle();
										bundle.putInt("id_Mark", 12376);
										bundle.putString(
												"name_Mark",
												getResources().getString(
														R.string.CashBaoMenu_DZQMHDS));
										bundle.putString("str1026", "0");
										startScreen(
												CashBaoQuirys.class,
												bundle);
									} else if (finalIfMH) {
										sendFundQuery(fundCompanyCode);
									}
								}
							});
							// Not cancelable, so the dialog closes only through one of its two
							// buttons.
							dialog.setCancelable(false);
							dialog.showIn(this);
						} else {
							if (AppConfig.isNewAppropriateness()) {
								AppropriatenessFlow.getInstance()
										.start(this, this,
												stockCodeEdit.getText()
														.toString(), null,
												null, "8", "3", "2");
							} else {
								sendSubmit(null);
								clearAmountInput();
							}
						}
					}
				}
			} else if (request == fundInfoRequest) {// 查询基金开户信息
				tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (!tradePacket.isOk()) {
					// 返回出错信息
					promptTrade(tradePacket.getMessage());
					return;
				} else {
					int num = tradePacket.getRowCount();
					if (num > 0) {
						String fundCompanyCode = tradePacket.getStringOrDefault(0, "1115", "");
						String fundCompanyName = tradePacket.getStringOrDefault(0, "1089", "");

						Bundle bundle = new Bundle();
						bundle.putInt("type", 6);
						bundle.putBoolean("directopen", true);
						bundle.putString("fundcompanycode", fundCompanyCode);
						bundle.putString("fundcompanyname", fundCompanyName);
						startScreen(TipActivity.class, bundle);
					}

				}
			}

		}
	}

	/**
	 * Shows the current date in dateEdit and copies it into the picker seed fields; the date row
	 * itself is hidden by setupOpenView, its only caller.
	 */
	private void initDateInput() {
		String initDate = TradeUtils.getCurrentDate();
		dateEdit.setText(initDate);
		/* 设置保留时限的默认值 */
		dateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Id 1 is the only id onCreateDialog builds; Activity.showDialog creates that
				// dialog once and reuses it on later clicks.
				showDialog(1);
			}
		});

		// If the text is shorter than eight characters or not numeric, the catch leaves the seed
		// fields as they were.
		try {
			dateYear = Integer.valueOf(dateEdit.getText()
					.toString()
					.substring(0, 4));
			dateMonth = Integer.valueOf(dateEdit.getText()
					.toString()
					.substring(4, 6)) - 1;// 月分是从0-11
			dateDay = Integer.valueOf(dateEdit.getText()
					.toString()
					.substring(6, 8));
		} catch (Exception e) {
		}
	}

	/**
	 * Flag 8665 only changes the button label; under flag 8628 the amount row is hidden and
	 * confirming skips the empty-amount check.
	 */
	private void setupOpenView() {
		// 开通视图
		dateRow.setVisibility(View.GONE);
		stateRow.setVisibility(View.GONE);
		canRow.setVisibility(View.GONE);
		initDateInput();
		if (AppConfig.getFlag() == 8665) {
			confirmButton.setText("登记");
		} else {
			confirmButton.setText("开通");
		}
		if (AppConfig.getFlag() == 8628) {
			amountRow.setVisibility(View.GONE);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmDialog();
				}
			});
		} else {
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty amount stops here with a prompt and no dialog.
					if (amountEdit.getText()
							.toString()
							.equals("")) {
						promptTrade("\t\t额度不能为空");
						return;
					}
					showConfirmDialog();
				}
			});
		}
	}

	/**
	 * Fills the form from row 0 of the saved list data once per init; later list replies skip it
	 * because needsInit has been cleared.
	 */
	private void fillFromResponse() {
		if (needsInit) {
			needsInit = false;
			// 请求成功后回填表格数据
			Hashtable<String, String> hashtable = getRowData(0);
			String stockCode = Functions.toSafeString(hashtable.get("1090"));
			String stockName = Functions.toSafeString(hashtable.get("1091"));
			String status = Functions.toSafeString(hashtable.get("1026"));
			String partnerNo = Functions.toSafeString(hashtable.get("1089"));
			String value = Functions.toSafeString(hashtable.get("1098"));
			stockCodeEdit.setText(stockCode);
			stockNameEdit.setText(stockName);
			regiEdit.setText(partnerNo);
			// Which field goes where depends on the mode: 12306 shows field 1098 as the amount,
			// 12492 shows field 1448 as the available value, and 22030 asks the server for that
			// value instead.
			if (idMark == 12306) {
				amountEdit.setText(value);
			} else if (idMark == 12492) {
				String canUse = Functions.toSafeString(hashtable.get("1448"));
				canEdit.setText(canUse);
			} else if (idMark == 22030) {
				requestOpenStatus();
				// 重置适当性检测流程
				AppropriatenessFlow.getInstance()
						.reset();
			} else if (idMark == 12304) {
				// Under flags 8659 and 8675 the title text decides whether the value is fetched or
				// taken from field 1098; under other flags it is always field 1098.
				if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8675) {
					if (titleName.equals(getString(R.string.CashBaoMenu_XJBZTWH))) {
						requestOpenStatus();
					} else {
						canEdit.setText(value);
					}
				} else {
					canEdit.setText(value);
				}
			}
			// Selects the spinner entry whose wire value equals field 1026; with status "1"
			// position 1 is chosen, and a status matching no entry leaves the spinner where it
			// was.
			if (idMark == 12492) {
				int max = redeemOptions.length;
				for (int i = 0; i < max; i++) {
					if (status.equals(redeemOptions[i][1])) {
						stateSpinner.setSelection(i);
					}
				}
			} else {
				int max = statusOptions.length;
				for (int i = 0; i < max; i++) {
					if (status.equals(statusOptions[i][1])) {
						stateSpinner.setSelection(i);
					}
				}
			}
			// Runs after the mode-specific fill, so for queryMark 12318 field 1078 overwrites
			// anything already placed in canEdit.
			if (queryMark == 12318) {
				String stockAmount = Functions.toSafeString(hashtable.get("1078"));
				Functions.toSafeString(hashtable.get("1287"));
				canEdit.setText(stockAmount);
			}
		}
	}

	/**
	 * Called on each row click after selectedIndex is set; the amount is cleared first so a value
	 * typed for the previous row is not sent with the new one.
	 */
	public void onRowSelected() {
		clearAmountInput();
		// 选中行的数据
		Hashtable<String, String> hashtable = getRowData(selectedIndex);
		// 取得股票代码信息
		String stockCode = Functions.toSafeString(hashtable.get("1090"));
		// 取得股票名称信息
		String stockName = Functions.toSafeString(hashtable.get("1091"));
		stockCodeEdit.setText(stockCode);
		stockNameEdit.setText(stockName);
		// Redeem mode shows field 1448 as the available value and field 1089 in regiEdit.
		if (idMark == 12492) {
			String canUse = Functions.toSafeString(hashtable.get("1448"));
			String regiNumber = Functions.toSafeString(hashtable.get("1089"));
			canEdit.setText(canUse);
			regiEdit.setText(regiNumber);
		} else if (idMark == 22030) {
			// 重置适当性检测流程
			AppropriatenessFlow.getInstance()
					.reset();
			String regiNumber = Functions.toSafeString(hashtable.get("1089"));
			regiEdit.setText(regiNumber);
			requestOpenStatus();

		}
		// Resets the suitability flow so that a newly chosen product starts a fresh check.
		if (idMark == 12296) {
			// 重置适当性检测流程
			AppropriatenessFlow.getInstance()
					.reset();
		}
	}

	/**
	 * Clears the five text inputs but not the spinner or the date.
	 */
	private void clearAllInputs() {
		regiEdit.setText(""); // 清空管理号
		stockCodeEdit.setText(""); // 清空产品代码
		stockNameEdit.setText(""); // 清空产品名称
		canEdit.setText(""); // 清空可用资金
		amountEdit.setText(""); // 清空金额
	}

	/**
	 * Leaves the amount in place when the title equals the CashBaoMenu_XJBJY string, so every
	 * caller keeps the typed amount on that screen.
	 */
	private void clearAmountInput() {
		if (amountEdit != null ) {
			if(!titleName.equals(getString(R.string.CashBaoMenu_XJBJY))) {
			amountEdit.setText("");}
		}
	}

	/**
	 * The reply is handled by the statusRequest branch of handleResponse, which fills canEdit from
	 * field 1079.
	 */
	private void requestOpenStatus() {
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(11104));
		tradePacket.setField("1028", "");
		tradePacket.setField("1234", "1");
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		statusRequest = new TradeRequest(cryptoPacket);
		registRequestListener(statusRequest);
		sendRequest(statusRequest, true);
	}

	/**
	 * The reply is handled by the fundInfoRequest branch, which opens TipActivity.
	 */
	public void sendFundQuery(String fundCompanyCode) {
		TradePacket tradePacket = TradeUtils.createPacket("11924");
		tradePacket.setField("1115", fundCompanyCode); // 基金公司代码
		tradePacket.setField("1011", "");
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		fundInfoRequest = new TradeRequest(cryptoPacket);
		registRequestListener(fundInfoRequest);
		sendRequest(fundInfoRequest, true);
	}

	/**
	 * Summary rows for the confirm dialog; showConfirmDialog uses it when idMark is 12306.
	 */
	public ArrayList<String[]> buildPurchaseTable() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", stockCodeEdit.getText()
				.toString());
		model.add("产品名称:", stockNameEdit.getText()
				.toString());
		model.add("产品份额:", amountEdit.getText()
				.toString());
		return model.getTableList();
	}

	/**
	 * Default list request for modes that neither use 12296 nor carry queryMark 12318 or 12294.
	 */
	private void requestSecondaryList() {
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12300));
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		listRequest = new TradeRequest(cryptoPacket);
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	/**
	 * Clears the table and resets the offset before resending, so the reply's rows are added and
	 * saved from offset 0; the routing is the same as at the end of init.
	 */
	private void refreshList() {
		resultTable.clearData();
		resultTable.resetScroll();
		resultTable.postInvalidate();
		pageOffset = 0;
		if (idMark == 12296) {
			requestPrimaryList();
		} else {
			if (queryMark == 12318) {
				requestQueryDetail();
			} else if (queryMark == 12294) {
				requestPrimaryList();
			} else {
				requestSecondaryList();
			}
		}
	}

	/**
	 * List request used when queryMark is 12318; its columns come from the 12319 set chosen in
	 * init.
	 */
	private void requestQueryDetail() {
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12318));
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		queryRequest = new TradeRequest(cryptoPacket);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/**
	 * Takes the product code and field 1115 from the selected row, the share amount from
	 * amountEdit and field 1583 from the spinner's wire value.
	 */
	private void requestRedeem() {
		Hashtable<String, String> hashtable = getRowData(selectedIndex);
		int redeemType = 12492;
		String stockCode = Functions.toSafeString(hashtable.get("1090"));
		String regiNumber = Functions.toSafeString(hashtable.get("1115"));
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(redeemType));
		tradePacket.setField("1090", stockCode);
		tradePacket.setField("1115", regiNumber);
		tradePacket.setField("1092", amountEdit.getText()
				.toString());
		String mark = redeemOptions[stateSpinner.getSelectedItemPosition()][1];
		tradePacket.setField("1583", mark);
		// Flag 8626 always sends "1"; setupRedeemView hides the spinner row under the same flag.
		if (AppConfig.getFlag() == 8626) {
			tradePacket.setField("1583", "1");
		}

		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		redeemRequest = new TradeRequest(cryptoPacket);
		registRequestListener(redeemRequest);
		sendRequest(redeemRequest, true);
	}

	/**
	 * Configures the form for idMark 12492 and fills the spinner with the redeemOptions labels, so
	 * spinner positions line up with redeemOptions rows.
	 */
	private void setupRedeemView() {
		regiRow.setVisibility(View.VISIBLE);
		dateRow.setVisibility(View.GONE);
		canText.setText("可赎份额");
		operateText.setText("赎回份额");
		stateText.setText("巨额赎回");
		int length = redeemOptions.length;
		String[] statusArray = new String[length];
		for (int i = 0; i < length; i++) {
			statusArray[i] = redeemOptions[i][0];
		}
		ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				statusArray);
		statusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(statusArrayAdapter);
		if (AppConfig.getFlag() == 8626) {
			stateRow.setVisibility(View.GONE);
		}

		confirmButton.setText("赎回");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses to confirm while the table is empty, since the request reads the
				// selected row's saved data.
				if (resultTable.getDataModel()
						.size() <= 0) {
					promptTrade("\t\t无数据！");
					return;
				}
				if (amountEdit.getText()
						.toString()
						.equals("")) {
					promptTrade("\t\t请输入赎回份额！");
					return;
				}

				showConfirmDialog();
			}
		});
	}

	/**
	 * Configures the form for idMark 22030; the spinner is hidden and unused in this mode.
	 */
	private void setupPurchaseView() {
		regiRow.setVisibility(View.VISIBLE);
		dateRow.setVisibility(View.GONE);
		canText.setText("可用金额");
		operateText.setText("申购金额");
		stateRow.setVisibility(View.GONE);
		confirmButton.setText("申购");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultTable.getDataModel()
						.size() <= 0) {
					promptTrade("\t\t无数据！");
					return;
				}
				if (amountEdit.getText()
						.toString()
						.equals("")) {
					promptTrade("\t\t请输入申购金额！");
					return;
				}
				showConfirmDialog();
			}
		});
	}

	/**
	 * Calls at most one setup method; for 12296 it also resets any suitability flow left over from
	 * an earlier screen.
	 */
	private void setupViewForMode() {
		if (idMark == 12296) {
			setupOpenView();
			// 重置适当性检测流程
			AppropriatenessFlow.getInstance()
					.reset();
		} else if (idMark == 12304) {
			setupPreserveView();
		} else if (idMark == 12306) {
			setupUnsubscribeView();
		} else if (idMark == 12312) {
			setupPreAppointView();
		} else if (idMark == 12492) {
			setupRedeemView();
		} else if (idMark == 22030) {
			setupPurchaseView();
		}
	}

	/**
	 * Configures the form for idMark 12304 and fills the spinner with the statusOptions labels,
	 * whose wire values requestStateChange sends.
	 */
	private void setupPreserveView() {
		regiRow.setVisibility(View.VISIBLE);
		dateRow.setVisibility(View.GONE);
		/* 选择状态 */
		int length = statusOptions.length;
		String[] statusArray = new String[length];
		for (int i = 0; i < length; i++) {
			statusArray[i] = statusOptions[i][0];
		}

		ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				statusArray);
		statusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(statusArrayAdapter);
		confirmButton.setText("修改");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (amountEdit.getText()
						.toString()
						.equals("")) {
					promptTrade("\t\t保留金额不能为空");
					return;
				}
				showConfirmDialog();
			}
		});
	}

	/**
	 * Configures the form for idMark 12306; the amount field cannot take focus, so it shows the
	 * field 1098 value filled by fillFromResponse.
	 */
	public void setupUnsubscribeView() {
		regiRow.setVisibility(View.VISIBLE);
		dateRow.setVisibility(View.GONE);
		canRow.setVisibility(View.GONE);
		stateRow.setVisibility(View.GONE);
		amountEdit.setFocusable(false);
		operateText.setText("产品份额");
		confirmButton.setText("解约");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
	}

	/**
	 * Configures the form for idMark 12312 and defaults the date to the day after today.
	 */
	private void setupPreAppointView() {
		operateText.setText("预约取款金额");
		canRow.setVisibility(View.GONE);
		dateText.setText("预约取款日期");

		String nextDay = addDays(TradeUtils.getCurrentDate(), 1);

		dateEdit.setText(nextDay);

		dateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(1);
			}
		});

		// When addDays fails it returns an empty string, substring then throws, and the catch
		// leaves the seed fields unchanged.
		try {
			dateYear = Integer.valueOf(dateEdit.getText().toString().substring(0, 4));
			dateMonth = Integer.valueOf(dateEdit.getText().toString().substring(4, 6)) - 1;// 月分是从0-11
			dateDay = Integer.valueOf(dateEdit.getText().toString().substring(6, 8));
		} catch (Exception e) {
		}

		stateRow.setVisibility(View.GONE);
		// Button01 is the same view stored in confirmButton by init, so this replaces its label
		// and click handler.
		Button b = (Button) findViewById(R.id.Button01);
		b.setText("申请");
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(amountEdit.getText()
						.toString())) {
					promptTrade("预约取款金额未填写");
					return;
				}
				showConfirmDialog();
			}
		});
	}

	/**
	 * List request used when idMark is 12296 or queryMark is 12294; init chooses the 12295 column
	 * set for both.
	 */
	private void requestPrimaryList() {
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12294));
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		primaryListRequest = new TradeRequest(cryptoPacket);
		registRequestListener(primaryListRequest);
		sendRequest(primaryListRequest, true);
	}

	/**
	 * Sends field 1192 from amountEdit, 1287 from the date text, 1090 from the code field, an
	 * empty 1026, and 1800 and 1186 from the selected row's saved data.
	 */
	private void requestPreAppoint() {
		Hashtable<String, String> hashtable = getRowData(selectedIndex);
		String price = amountEdit.getText()
				.toString();
		String stockCode = stockCodeEdit.getText()
				.toString();
		String amount = dateEdit.getText()
				.toString();
		String stockname = Functions.toSafeString(hashtable.get("1800"));
		String partnerNo = Functions.toSafeString(hashtable.get("1186"));
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12312));
		tradePacket.setField("1192", price);
		tradePacket.setField("1287", amount);
		tradePacket.setField("1800", stockname);
		tradePacket.setField("1090", stockCode);
		tradePacket.setField("1026", "");
		tradePacket.setField("1186", partnerNo);
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		preAppointRequest = new TradeRequest(cryptoPacket);
		registRequestListener(preAppointRequest);
		sendRequest(preAppointRequest, true);
	}

	/**
	 * Every value comes from the selected row (fields 1090, 1800 and 1042); nothing typed in the
	 * form is sent.
	 */
	private void requestUnsubscribe() {
		Hashtable<String, String> hashtable = getRowData(selectedIndex);
		int unsubscribeType = 12306;
		String stockCode = Functions.toSafeString(hashtable.get("1090"));
		String stockName = Functions.toSafeString(hashtable.get("1800"));
		String reserve = Functions.toSafeString(hashtable.get("1042"));
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(unsubscribeType));
		tradePacket.setField("1042", reserve);
		tradePacket.setField("1090", stockCode);
		tradePacket.setField("1800", stockName);
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		unsubscribeRequest = new TradeRequest(cryptoPacket);
		registRequestListener(unsubscribeRequest);
		sendRequest(unsubscribeRequest, true);
	}

	/**
	 * Mixes sources: fields 1042 and 1800 from the selected row, 1090 and 1737 from the form, and
	 * 1026 from the spinner's wire value.
	 */
	private void requestStateChange() {
		Hashtable<String, String> hashtable = getRowData(selectedIndex);
		String deadline = Functions.toSafeString(hashtable.get("1042"));
		String stockName = Functions.toSafeString(hashtable.get("1800"));
		int index = stateSpinner.getSelectedItemPosition();
		String status = statusOptions[index][1];
		String stockCode = stockCodeEdit.getText()
				.toString();
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12304));
		tradePacket.setField("1042", deadline);
		tradePacket.setField("1026", status);
		tradePacket.setField("1800", stockName);
		tradePacket.setField("1090", stockCode);
		tradePacket.setField("1737", amountEdit.getText()
				.toString());
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		stateChangeRequest = new TradeRequest(cryptoPacket);
		registRequestListener(stateChangeRequest);
		sendRequest(stateChangeRequest, true);
	}

	/**
	 * The code and name share one summary row, and the last row shows the spinner's label rather
	 * than its wire value.
	 */
	private ArrayList<String[]> buildRedeemTable() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", stockCodeEdit.getText()
				.toString() + " " + stockNameEdit.getText()
				.toString());
		model.add("可赎份额:", canEdit.getText()
				.toString());
		model.add("赎回份额:", amountEdit.getText()
				.toString());
		model.add("巨额赎回:", redeemOptions[stateSpinner
				.getSelectedItemPosition()][0]);
		return model.getTableList();
	}

	/**
	 * Summary rows for idMark 22030, including the available amount shown in canEdit.
	 */
	private ArrayList<String[]> buildProductTable() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", stockCodeEdit.getText()
				.toString());
		model.add("产品名称:", stockNameEdit.getText()
				.toString());
		model.add("可用资金:", canEdit.getText()
				.toString());
		model.add("申购金额:", amountEdit.getText()
				.toString());
		return model.getTableList();
	}

	/**
	 * Used for idMark 12296 under flag 8628, where the amount row is hidden.
	 */
	public ArrayList<String[]> buildCancelTable() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", stockCodeEdit.getText()
				.toString());
		model.add("产品名称:", stockNameEdit.getText()
				.toString());
		return model.getTableList();
	}

	/**
	 * Shows the spinner label for the status that requestStateChange will send as a wire value.
	 */
	public ArrayList<String[]> buildStateTable() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", stockCodeEdit.getText()
				.toString());
		model.add("产品名称:", stockNameEdit.getText()
				.toString());
		String mark = statusOptions[stateSpinner.getSelectedItemPosition()][0];
		model.add("合约状态:", mark);
		return model.getTableList();
	}

	/**
	 * Used for idMark 12296 outside flag 8628; it lists the amount and the date text.
	 */
	public ArrayList<String[]> buildPreserveTable() {
		DialogModel model = DialogModel.create();
		model.add("产品代码:", stockCodeEdit.getText()
				.toString());
		model.add("产品名称:", stockNameEdit.getText()
				.toString());
		String mark = amountEdit.getText()
				.toString();
		model.add("保留额度:", mark);
		String dateStr = dateEdit.getText()
				.toString();
		model.add("保留日期:", dateStr);
		return model.getTableList();
	}

	/**
	 * Summary rows for idMark 12312 in the same order as the form.
	 */
	public ArrayList<String[]> buildPreAppointTable() {
		DialogModel model = DialogModel.create();
		final String stockCode = stockCodeEdit.getText()
				.toString();
		model.add("产品代码:", stockCode);
		final String stockName = stockNameEdit.getText()
				.toString();
		model.add("产品名称:", stockName);
		final String amount = amountEdit.getText()
				.toString();
		model.add("预约取款金额:", amount);
		String mark = dateEdit.getText()
				.toString();
		model.add("预约取款日期:", mark);
		return model.getTableList();
	}

	/**
	 * Only modes 12296 and 12306 set a tip text; for an unknown idMark both the list and the tip
	 * stay null.
	 */
	private void showConfirmDialog() {
		ArrayList<String[]> list = null;
		String tipText = null;
		if (idMark == 12296) {
			if (AppConfig.getFlag() == 8628) {
				list = buildCancelTable();
			} else {
				list = buildPreserveTable();
			}
			tipText = "是否确认设置？";
		} else if (idMark == 12304) {
			list = buildStateTable();
		} else if (idMark == 12306) {
			list = buildPurchaseTable();
			tipText = "分红日前解约当期只能享受活期利率。";
		} else if (idMark == 12312) {
			list = buildPreAppointTable();
		} else if (idMark == 12492) {
			list = buildRedeemTable();
		} else if (idMark == 22030) {
			list = buildProductTable();
		}
		ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle(titleName);
		confirmDialog.setListData(list);
		confirmDialog.setContentText(tipText);
		// The confirm action runs only from this button; cancel passes a null listener.
		confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmListener() {
			@Override
			public void onListener() {
				onConfirmAction();
			}
		});
		confirmDialog.setCancelButton(getString(R.string.cancel), null);
		confirmDialog.showIn(CashBaoHandler.this);
	}

	/**
	 * Each branch builds its packet from the inputs before clearing them, so clearing the inputs
	 * afterwards does not change what was sent.
	 */
	private void onConfirmAction() {
		if (idMark == 12296) {
			// Under flag 8628 the prerequisite check runs first, and its reply decides whether the
			// submit follows.
			if (AppConfig.getFlag() == 8628) {
				sendOpenRequest();
			} else {
				// With the new suitability check, the submit waits for onResult, which receives
				// the flow's path.
				if (AppConfig.isNewAppropriateness()) {
					AppropriatenessFlow.getInstance()
							.start(this, this, stockCodeEdit.getText()
									.toString(), null, null, "8", "3", "2");
				} else {
					sendSubmit(null);
					clearAmountInput();
				}
			}
		} else if (idMark == 12304) {
			requestStateChange();
			clearAmountInput();
		} else if (idMark == 12306) {
			requestUnsubscribe();
			clearAmountInput();
		} else if (idMark == 12312) {
			requestPreAppoint();
			clearAmountInput();
		} else if (idMark == 12492) {
			// Redeem clears every input after sending, not only the amount.
			requestRedeem();
			clearAmountInput();
			clearAllInputs();
		} else if (idMark == 22030) {
			if (AppConfig.isNewAppropriateness()) {
				AppropriatenessFlow.getInstance()
						.start(this, this, stockCodeEdit.getText()
								.toString(), null, null, "8", "3", "2");
			} else {
				sendPurchase(null);
				clearAmountInput();
				clearAllInputs();
			}
		}
	}

	/**
	 * Takes the code and field 1115 from the selected row and the amount from amountEdit; riskPath
	 * is added as field 6225 only when the suitability flow supplied it.
	 */
	private void sendPurchase(String riskPath) {
		Hashtable<String, String> hashtable = getRowData(selectedIndex);
		int purchaseType = 22030;
		String stockCode = Functions.toSafeString(hashtable.get("1090"));
		String fundAccount = Functions.toSafeString(hashtable.get("1115"));

		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(purchaseType));
		tradePacket.setField("6002", stockCode);
		tradePacket.setField("6003", fundAccount);
		tradePacket.setField("1044", amountEdit.getText()
				.toString());
		// A null riskPath, as on the direct path from onConfirmAction, leaves field 6225 out
		// entirely.
		if (riskPath != null) {
			tradePacket.setField("6225", riskPath);
		}
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		purchaseRequest = new TradeRequest(cryptoPacket);
		registRequestListener(purchaseRequest);
		sendRequest(purchaseRequest, true);
	}

	/**
	 * Takes field 1115 from the selected row's saved data, the code from the form and field 1737
	 * from amountEdit, always with 1026 set to "1"; riskPath is handled as in sendPurchase.
	 */
	private void sendSubmit(String riskPath) {
		final int TYPE = 12296;
		String partner_no = Functions.toSafeString(getRowData(selectedIndex)
				.get("1115")); // 管理号
		String stock_code = stockCodeEdit.getText()
				.toString();// 产品代码
		String stock_amount = dateEdit.getText()
				.toString();
		String entrust_prop = String.valueOf(TYPE);
		String business_amount = amountEdit.getText()
				.toString();
		TradePacket tradePacket = TradeUtils.createPacket(entrust_prop);
		tradePacket.setField("1115", partner_no);
		tradePacket.setField("1090", stock_code);
		tradePacket.setField("1026", "1");
		tradePacket.setField("1737", business_amount);
		if (riskPath != null) {
			tradePacket.setField("6225", riskPath);
		}
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		submitRequest = new TradeRequest(cryptoPacket);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	/**
	 * Its reply goes to the openRequest branch of handleResponse, which checks the prerequisites
	 * and then submits; onResume also calls it after returning from the signing or account screen.
	 */
	public void sendOpenRequest() {
		TradePacket tradePacket = TradeUtils.createPacket("12796");
		tradePacket.setField("1026", "1");
		tradePacket.setField("1090", stockCodeEdit.getText()
				.toString());
		tradePacket.setField("2315", "2");
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tradePacket.getBytes()) };
		openRequest = new TradeRequest(cryptoPacket);
		registRequestListener(openRequest);
		sendRequest(openRequest, true);
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; the method returns false for every tag.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}

		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		String title = titleName;
		// Style 40 is passed as is; the header receives the title from the "name_Mark" extra.
		titleConfig.style = 40;
		// 标题名字
		titleConfig.title = title;
		// 点击操作由OnChildClick()方法处理
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		header = title;
	}

	/**
	 * The setup order matters: extras are read first, then the column set, views, table and form
	 * mode, and only then is the first list request sent.
	 */
	@Override
	public void init(Bundle bundle) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idMark = extras.getInt("id_Mark");
			queryMark = extras.getInt("query_Mark");
			// 当前类型名称
			titleName = extras.getString("name_Mark");
		}
		// Later checks override earlier ones: the default 12301 set, then 12295 for idMark 12296,
		// then queryMark. For example, idMark 12296 with queryMark 12318 ends with the 12319 set.
		String[][] headers = StockRequestFields.lookupCodeLists("12301");
		if (idMark == 12296) {
			headers = StockRequestFields.lookupCodeLists("12295");
		}
		if (queryMark == 12318) {
			headers = StockRequestFields.lookupCodeLists("12319");
		} else if (queryMark == 12294) {
			headers = StockRequestFields.lookupCodeLists("12295");
		}
		// Row 0 holds the header labels and row 1 the field keys; handleResponse loops over
		// headerColumns and indexes columnKeys with the same index.
		headerColumns = headers[0];
		columnKeys = headers[1];
		setContentView(R.layout.trade_cashbao_handler);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);// 股票代码
		stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);// 股票名称
		amountEdit = (EditText) findViewById(R.id.AmountEdit);// 金额/份额
		dateEdit = (EditText) findViewById(R.id.DateEdit);// 日期
		stateSpinner = (Spinner) findViewById(R.id.StateEdit);// 选择
		canEdit = (EditText) findViewById(R.id.CanEdit);// 资金可用额度
		operateText = (TextView) findViewById(R.id.OperateText);// 操作
		dateText = (TextView) findViewById(R.id.DateText);// 日期
		canText = (TextView) findViewById(R.id.canTv);// 可用
		stateText = (TextView) findViewById(R.id.stateTv);// 状态
		regiEdit = (EditText) findViewById(R.id.RegiEdit);
		amountRow = (TableRow) findViewById(R.id.AmountRow);// 金额行
		dateRow = (TableRow) findViewById(R.id.DateRow);// 日期行
		stateRow = (TableRow) findViewById(R.id.StateRow);// 选择
		canRow = (TableRow) findViewById(R.id.CanRow);// 可用
		regiRow = (TableRow) findViewById(R.id.RegiRow);// 管理号
		confirmButton = (Button) findViewById(R.id.Button01);// 确认

		scrollView = (ScrollView) findViewById(R.id.sv);

		// Posted so the scroll runs after the first layout pass, once the ScrollView has measured
		// its content.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 100);
			}
		});

		resultTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		resultTable.setHeaderColumn(headerColumns);
		resultTable.setPullDownLoading(false);
		resultTable.setColumnClickable(null);
		resultTable.setContinuousLoading(false);
		resultTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		resultTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		resultTable.setDrawHeaderSeparateLine(false);
		resultTable.setHeaderTextColor(getResources().getColor(R.color.gray));
		resultTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		resultTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		resultTable.setLeftPadding(25);
		resultTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		resultTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
		resultTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		resultTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		// Loading down stops when the table already holds totalCount rows; otherwise it records
		// the next page's offset and size.
		resultTable.setOnLoadingListener(new LoadingListener() {
			@Override
			public void loadingDown(int currentRows) {
				if (currentRows >= totalCount) {
					resultTable.finishLoading();
					return;
				}
				pageSize = 10;
				pageOffset = currentRows;
			}

			@Override
			public void loadingUp() {
				pageSize = 20;
				pageOffset = 0;
			}
		});
		resultTable.setOnTableLayoutClickListener(new TableClickListener() {
			@Override
			public void onTableRowClick(TableRow2 tableRow2, int index) {
				selectedIndex = index;
				selectedRow = tableRow2;
				onRowSelected();
			}

			@Override
			public void onTableHeaderClick(int index) {
			}

			@Override
			public void onTablePlateClick(TableRow2 tableRow2) {
			}

			@Override
			public void onTableColumnClick(TableRow2 tableRow2, int row, int column) {
			}
		});

		// 标记请求后需要填充
		needsInit = true;
		setupViewForMode();
		if (idMark == 12296) {
			requestPrimaryList();
		} else {
			if (queryMark == 12318) {
				requestQueryDetail();
			} else if (queryMark == 12294) {
				requestPrimaryList();
			} else {
				requestSecondaryList();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 returns null; case 1 falls through to building the date picker.
		switch (id) {
		default:
			return null;
		case 1:
			break;
		}

		// The picker starts at the seed fields, which initDateInput or setupPreAppointView wrote
		// as a 0-based month.
		DatePickerDialog DPD = new DatePickerDialog(this, 3, this.dateSetListener, this.dateYear, this.dateMonth,
				this.dateDay);

		// Under this flag the picker cannot go earlier than java.util.Calendar.getInstance()'s time.
		// setMinDate needs API 11.
		if (AppConfig.getFlag() == 8659) {
			if (Build.VERSION.SDK_INT >= 11) {
				long next_time = java.util.Calendar.getInstance()
						.getTime()
						.getTime();
				DPD.getDatePicker()
						.setMinDate(next_time);
			}
		}

		// The title is the same for every mode, including the pre-appointment date.
		DPD.setTitle("请选择 保留日期");
		return DPD;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from the signing or account screen, the status is queried again.
		// returningFromOpen is cleared here, so the check is resent once per return.
		if (returningFromOpen) {
			returningFromOpen = false;
			// 返回时刷新一次
			sendOpenRequest();
		}
		// Resumes the suitability flow only in the 12296 and 22030 modes, and only when this
		// activity is the flow's current listener and the flow is navigating.
		if ((idMark == 12296 || idMark == 22030) && AppConfig.isNewAppropriateness()
				&& AppropriatenessFlow.getInstance().isCurrentListener(this)
				&& AppropriatenessFlow.getInstance().isNavigating()) {
			AppropriatenessFlow.getInstance()
					.proceedNext();
		}
	}

	/**
	 * The picker reports a 0-based month, so adding 1 makes dateMonth 1-based for the text; picker
	 * month 2 is stored as 3.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dPicker, int year, int month, int day) {
			CashBaoHandler.this.dateYear = year;
			CashBaoHandler.this.dateMonth = (month + 1);
			CashBaoHandler.this.dateDay = day;
			CashBaoHandler.this.updateDateText();
		}
	};

	/**
	 * Joins the padded year, month and day into the same yyyyMMdd form that the seed parsing
	 * reads.
	 */
	private void updateDateText() {
		String year = TradeUtils.padNumber(this.dateYear);
		String month = TradeUtils.padNumber(this.dateMonth);
		String day = TradeUtils.padNumber(this.dateDay);
		this.dateEdit.setText(year + month + day);
	}

	/**
	 * Parses a yyyyMMdd string, shifts it by n days with Calendar.add, and formats it back the
	 * same way; the last day of a month plus 1 rolls over to the first day of the next month, and
	 * unparsable input returns an empty string.
	 */
	public static String addDays(String date, int n) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		String dateStr = "";
		try {
			Date dateForm = sdf.parse(date);
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(dateForm);
			calendar.add(Calendar.DAY_OF_MONTH, n);

			dateStr = sdf.format(calendar.getTime());

		} catch (Exception e) {
			Functions.printException(e);
			dateStr = "";
		}
		return dateStr;
	}

	/* 适当性检测反馈 */
	@Override
	public void onResult(String strPath) {
		if (idMark == 12296) {
			sendSubmit(strPath);
			clearAmountInput();
		} else if (idMark == 22030) {
			sendPurchase(strPath);
			clearAmountInput();
			clearAllInputs();
		}
	}

	/* 适当性检测反馈 */
	@Override
	public void onError(String msg) {
		// A null message is not shown, but the amount is cleared in every case.
		if (msg != null)
			promptTrade(msg);
		clearAmountInput();
	}

	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

}
