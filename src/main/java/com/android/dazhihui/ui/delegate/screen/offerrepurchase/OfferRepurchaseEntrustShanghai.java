/*
 * Lets the user enter a Shanghai offer repurchase order for one product code passed in the intent.
 * init fills the shareholder account dropdown from TradeUtils.accounts and starts a chain of
 * requests. handleResponse advances the chain by matching each reply to the request field that
 * sent it. First 12190 checks the code, picks an account and shows the product summary, then 12328
 * fills canEdit, then 12124 fills numEdit with the quantity. buildSummary stores the rates and the
 * support flag from the 12190 reply in fields that confirmEntrust shows and submitEntrust sends in
 * the 12192 order. Any failed reply stops the chain after showing the server message.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OfferRepurchaseEntrustShanghai extends DelegateBaseActivity
		implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private EditText stockCodeEdit;
	private DropDownEditTextView accountSpinner;
	private EditText canEdit;
	EditText operateEdit;
	private TableRow unitRow;
	private CheckBox zhangwanCheck;
	EditText dateEdit;
	private TextView infoText;
	private EditText numEdit;
	private EditText unitEdit;

	private String pendingCode = "";
	private String pendingName = "";
	private String pendingNum = "";
	private String pendingPrice = "";
	private String codes;
	private String unitMark;

	// 日期选择对话框的年月日
	int year;
	int month;
	int day;
	
	private String[] columnTitles; //标题
	private String[] columnKeys; //key
	private TradeRequest stockInfoRequest = null;
	private TradeRequest maxRepurchaseRequest = null;
	private TradeRequest canBuyRequest = null;
	private TradeRequest submitRequest = null;
	
	private String maturityRate;
	private String earlyRate;
	private String supportFlag;
	private String fundRateCode;

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.title = getResources().getString(
				R.string.OfferRepurchaseMenu_HGSB);
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// Without extras, codes and unitMark stay null, and unitEdit is only set when unitMark
			// is present.
			codes = bundle.getString("codes"); //代码
			unitMark = bundle.getString("unit_Mark");//标识
		}
		
		// Row 0 holds the column titles and row 1 the matching field keys. buildSummary walks the
		// titles by index into the keys, so the keys array must be at least as long.
		String[][] a = StockRequestFields.lookupCodeLists("12191");
		columnTitles = a[0];
		columnKeys = a[1];
		
		setContentView(R.layout.trade_offerrepurchase_entrust_shanghai);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
		accountSpinner = (DropDownEditTextView) findViewById(R.id.AccountSpinner);
		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateEdit = (EditText) findViewById(R.id.OperateEdit);
		zhangwanCheck = (CheckBox) findViewById(R.id.ZhangwanCheck);
		dateEdit = (EditText) findViewById(R.id.DateEdit);
		infoText = (TextView) findViewById(R.id.TextView01);
		numEdit = (EditText) findViewById(R.id.NumEdit);
		unitEdit = (EditText) findViewById(R.id.unitEdit);
		if(null!=unitMark){
			unitEdit.setText(unitMark);
		}
		stockCodeEdit.setText(codes);
		unitRow = (TableRow) findViewById(R.id.danweriRow);

		// 不能编辑输入框内容
		accountSpinner.setEditable(false);
		// 加入股东账号
		ArrayList<String> account = new ArrayList<String>();
		if(TradeUtils.accounts!=null){
			// Each account row gives a type code at [0], turned into a type name, and the account
			// number at [1], and the dropdown text joins the two with a space. The list keeps the
			// array order, so a dropdown position indexes TradeUtils.accounts directly.
			for (int i = 0; i < TradeUtils.accounts.length; i++) {
				account.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0])
						+ " " + TradeUtils.accounts[i][1]);
			}
		}
		// 设置默认选中条目
		accountSpinner.setDataList(account, 0, true);
		// 提交按钮
		Button subButton = (Button) findViewById(R.id.Button01);
		subButton.setOnClickListener(new SubmitClickListener(this));
		zhangwanCheck.setOnCheckedChangeListener(new ZhangwanCheckedListener(this));

		// The date fields must be set before any picker dialog is built from them.
		parseDate();
		// 1.进行股票的合法性验证
		requestStockInfo();
	}

	@Override
	protected void onResumeHeader(PageTheme attr) {
		super.onResumeHeader(attr);
		header.refresh();
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Only the header child tagged 0 closes the screen, and the click is always reported as
		// not consumed.
		if (((Integer) view.getTag()).intValue() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * 解析日期
	 */
	private void parseDate() {
		try {
			// Reads the date field as year from characters 0-3, month from 4-5 and day from 6-7.
			// The month is lowered by one because DatePickerDialog counts months from zero. Text
			// that is too short or not numeric makes the fallback values apply.
			year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4));
			month = Integer.valueOf(dateEdit.getText().toString().substring(4, 6));
			month -= 1;
			day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8));
		} catch (Exception e) {
			Functions.logError("OfferRepurchaseEntrust", e.toString());
			year = 2099;
			month = 12;
			day = 31;
		}
	}

	/**
	 * 日期选择对话框更新时间的侦听器
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 1 opens the picker on the year, month and day last parsed or set.
		case 1:
			dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
					dateSetListener, year, month, day);
			dialog.setTitle("请选择 终止日期");
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 更新日期数据
	 */
	final void updateDateEdit() {

		// Writes year, month and day in that order, the same order in which parseDate reads them
		// back.
		StringBuilder builder = new StringBuilder().append(TradeUtils.padNumber(year)).append(
				TradeUtils.padNumber(month)).append(TradeUtils.padNumber(day));
		dateEdit.setText(builder.toString());
	}

	/**
	 * 确认委托
	 */
	final void confirmEntrust() {
		// The rates come from the last 12190 reply. If none has arrived they are null, and
		// StringBuilder prints them as "null".
		String code = stockCodeEdit.getText().toString();
		String account = accountSpinner.getCurrentItem().toString();
		String num = operateEdit.getText().toString();
		StringBuilder builder = new StringBuilder();
		builder.append("股东代码:\t").append(account).append("\n");
		builder.append("产品代码:\t").append(code).append("\n");
		builder.append("委托数量:\t").append(num).append("\n");
		builder.append("到期合约利率:\t").append(maturityRate).append("\n");
		builder.append("提前终止利率:\t").append(earlyRate).append("\n");
		builder.append("你确认吗？\t").append("\n");
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("委托确认");
		dialog.setContentText(builder.toString());
		// Both listeners get this activity. confirmEntrust itself sends nothing, and what each
		// button does is up to its listener.
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmListener(this));
		dialog.setCancelButton(getString(R.string.cancel), new CancelListener(this));
		dialog.showIn(this);
	}

	/**
	 * 清空委托数量
	 */
	final void clearOperateEdit() {
		operateEdit.setText("");
	}

	/**
	 * 当前选择的股东账号
	 */
	private String[] getSelectedAccount() {
		int index = accountSpinner.getSelectedItemPosition();
		String[] account;
		// Throws if TradeUtils.accounts is null. When the list is empty, blank code and number
		// are used; otherwise the spinner position must be in range.
		if(TradeUtils.accounts.length == 0){
			account = new String[] {"", "", ""};
		}else{
			account = TradeUtils.accounts[index];
		}
		return account;
	}

	private boolean isZhangwanSupported() {
		// Only a flag of exactly "1" counts, and a null flag, as before any 12190 reply, counts as
		// unsupported.
		return supportFlag != null&&supportFlag.equals("1");
	}

	/**
	 * 1.进行股票的合法性验证
	 */
	private void requestStockInfo(){
		String code = stockCodeEdit.getText().toString();
		// First step of the chain: its reply leads handleResponse to pick an account, show the
		// summary and send the 12328 request.
		TradePacket request = TradeUtils.createPacket(String.valueOf(12190))
				.put("1036", code);
		CryptoPacket[] queues = new CryptoPacket[1];
		queues[0] = new CryptoPacket(request.toBytes());
		stockInfoRequest = new TradeRequest(queues);
		registRequestListener(stockInfoRequest);
		sendRequest(stockInfoRequest, true);
	}

	/**
	 * 2.查询最大可买
	 */
	private void requestAccountInfo(){
		// The packet carries no fields of its own. The reply fills canEdit and triggers
		// requestCanBuy.
		TradePacket request = TradeUtils.createPacket(String.valueOf(12328));
		CryptoPacket[] queues = new CryptoPacket[1];
		queues[0] = new CryptoPacket(request.toBytes());
		maxRepurchaseRequest = new TradeRequest(queues);
		registRequestListener(maxRepurchaseRequest);
		sendRequest(maxRepurchaseRequest, true);
	}
	
	/**
	 * 3.查询可买数量
	 */
	private void requestCanBuy(){
		
		// Runs after selectAccount, so the type code [0] and number [1] come from the account
		// chosen for the product. With an empty account list both are blank.
		String[] account = getSelectedAccount();
		String code = stockCodeEdit.getText().toString();
		TradePacket request = TradeUtils.createPacket("12124");
		request.put("1026", "9")
				.put("1021", account[0])
				.put("1019", account[1])
				.put("1036", code)
				.put("1041", "");
		CryptoPacket[] queues = new CryptoPacket[1];
		queues[0] = new CryptoPacket(request.toBytes());
		canBuyRequest = new TradeRequest(queues);
		registRequestListener(canBuyRequest);
		sendRequest(canBuyRequest, true);
	}

	/**
	 * 提交委托信息
	 */
	final void submitEntrust() {
		
		String code = stockCodeEdit.getText().toString();
		String num = operateEdit.getText().toString();
		dateEdit.getText().toString();
		String[] account = getSelectedAccount();
		String maturity = Functions.checkNull(maturityRate);
		String early = Functions.checkNull(earlyRate);
		// The rates are the ones shown in the summary. The checkbox is sent as "1" when checked
		// and "0" otherwise, and the operate field goes under "1040" as typed.
		String zhangwan = zhangwanCheck.isChecked() ? "1" : "0";
    	TradePacket request=TradeUtils.createPacket(String.valueOf(12192))
    			.put("1021", account[0])
    			.put("1019", account[1])
    			.put("1036", code)
    			.put("1683", maturity)
    			.put("1684", early)
    			.put("1040", num)
    			.put("1688", zhangwan)
    			.put("1023", "");
    	CryptoPacket[] queues=new CryptoPacket[1];
    	
		queues[0]=new CryptoPacket(request.toBytes());
    	submitRequest=new TradeRequest(queues);
    	registRequestListener(submitRequest);
    	sendRequest(submitRequest, true);
	}
	
	/**
	 * 对请求的结果集进行组装
	 */
	private String buildSummary(TradePacket request){
		String stockName = null;
		String period = null;
		StringBuilder builder = new StringBuilder();
		// Only the first row is read, and any key whose lookup throws is skipped. With no rows,
		// the name and period print as "null" while the rate fields keep their earlier values.
		int size = request.getRowCount();
		if(size > 0){
			for(int i = 0;i < columnTitles.length;i++){
				try {
					String value = request.getValue(0, columnKeys[i]).trim();
					// These are separate ifs, not else-if, so each key is compared against all six
					// codes. The matching ones also update the fields used by confirmEntrust and
					// submitEntrust.
					if(columnKeys[i].equals("1683")){
						maturityRate = value;
					}
					if(columnKeys[i].equals("1684")){
						earlyRate = value;
					}
					if(columnKeys[i].equals("1688")){
						supportFlag = value;
					}
					if(columnKeys[i].equals("1687")){
						fundRateCode = value;
					}
					if(columnKeys[i].equals("1686")){
						period = value;
					}
					if(columnKeys[i].equals("1037")){
						stockName = value;
					} 
				} catch (Exception e) {
					continue;
				}
			}
		}
		builder.append("证券名称:\t").append(stockName).append("\n");
		builder.append("期限:\t").append(period).append("\n");
		builder.append("到期利率:\t").append(maturityRate).append("\n");
		builder.append("提前终止利率:\t").append(earlyRate).append("\n");
		return builder.toString();
	}
	
	private void showFundRate(TradePacket response){
		int size = response.getRowCount();
		if(size > 0){
			// Overwrites the value buildSummary took from "1687" with the 12328 reply's "1078",
			// and does nothing when the reply has no rows.
			fundRateCode = response.getValue(0, "1078");
			canEdit.setText(fundRateCode);
		}
	}
	
	private void showQuantity(TradePacket request){
		int size = request.getRowCount();
		if(size > 0){
			// The quantity comes from "1462" of the first row, and the field is left unchanged
			// when the reply is empty.
			numEdit.setText(request.getValue(0, "1462"));
		}
	}
	
	/**
	 * 选择股东代码
	 * @param response
	 */
	private void selectAccount(TradePacket response){
		int size = response.getRowCount();
		if(size > 0){
			// Prefers the first account whose type code matches the reply's "1021" and whose
			// status [2] is "1". Non-active matches are selected along the way, so with matches at
			// 2 (status "0") and 4 (status "1") the loop ends on 4. If no match is active, the
			// loop leaves the last match selected and the second loop moves back to the first,
			// e.g. 2 for matches at 2 and 4 both "0".
			String account = response.getValue(0, "1021");
			boolean selected = false;
			int nLen = TradeUtils.accounts.length;
			for (int i = 0; i < nLen; i++) {
				if (TradeUtils.accounts[i][0] != null
						&& TradeUtils.accounts[i][0].equals(account)) {
					String gdStatus = TradeUtils.accounts[i][2];
					if ((gdStatus != null) && gdStatus.equals("1")) {
						accountSpinner.setDataList(accountSpinner.getDataList(),i,true);
						selected = true;
						break;
					} else {
						accountSpinner.setDataList(accountSpinner.getDataList(),i,true);
					}
				}
			}
			if (!selected) {
				// 没有可用的匹配账号时，选中第一个匹配的股东账号
				for (int i = 0; i < nLen; i++) {
					if (TradeUtils.accounts[i][0] != null
							&& TradeUtils.accounts[i][0].equals(account)) {
						accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
						break;
					}
				}
			}
		}
	}
	
	private void updateSummaryView(TradePacket response){
		String summary = buildSummary(response);
		infoText.setText(summary);
		// A supported product enables and checks the checkbox and makes the date field open
		// through checkDateClickListener. Otherwise the checkbox is turned off and cannot take
		// focus.
		if (isZhangwanSupported()) {
			zhangwanCheck.setEnabled(true);
			zhangwanCheck.setChecked(true);
			dateEdit.setClickable(true);
			dateEdit.setOnClickListener(checkDateClickListener);
		} else {
			zhangwanCheck.setEnabled(false);
			zhangwanCheck.setChecked(false);
			zhangwanCheck.setFocusable(false);
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		CryptoPacket reqPack = ((TradeResponse2) response).getPacket();
		CryptoPacket.checkConnected(reqPack, this);

		TradePacket resp = TradePacket.parse(reqPack
				.getPayload());
		if (!resp.isOk()) {
			showMessage(resp.getMessage());
			return;
		}

		// Replies are told apart by comparing the request object, so each request field must hold
		// the latest request of its kind.
		if (request == stockInfoRequest){
			//选择股东账号
			selectAccount(resp);
			//更新界面上的信息
			updateSummaryView(resp);
			//股票验证通过后，查询最大可买
			requestAccountInfo();
		} else if (request == submitRequest) {
			 // The contract number is read from "1042" of the first reply row.
			 showMessage("\t\t委托请求提交成功。合同号为：" + resp.getValue(0, "1042"));
		} else if(request == maxRepurchaseRequest) {
			showFundRate(resp);
			requestCanBuy();
		} else if(request == canBuyRequest) {
			showQuantity(resp);
		}
	}
	
	/**
	 * Created with the activity, so it exists before updateSummaryView attaches it to the date
	 * field.
	 */
	public View.OnClickListener checkDateClickListener = new CheckDateClickListener(this);
}
