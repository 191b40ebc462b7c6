/*
 * Shows a table of repurchase positions and sends an early repurchase order for the row the user
 * picks. Picking a row runs fillRow. It copies row values into the read-only fields, stores the
 * row index and uses the row's "1021" value to decide whether a partial amount may be typed. The
 * confirm listener checks that a row was picked and, when partial repurchase is allowed, that an
 * amount was entered. submitRepurchase then builds a 12200 packet from the stored row.
 * handleResponse matches the reply to that request and, on success, shows the returned "1042"
 * value and reloads the table.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class OfferRepurchaseAdvance extends TradeTableBaseFragment {
	EditText nameEdit;
	EditText priceEdit;
	EditText rateEdit;
	EditText interestEdit;
	EditText amountEdit;
	private Button confirmButton;
	
	String[] stockCodes;
	String[] stockNames;
	
	int selectedIndex;
	
	/**填充的行数据*/
    private QueryTable selectedItem;
    /**委托请求*/
    private TradeRequest repurchaseRequest;
    private String stockName;
    String interestText;
    
    /**
     * Set only by fillRow: true for rows whose "1021" is "3", false for "2". While true, the
     * amount check on confirm is skipped and "1040" is sent as "0".
     */
    boolean partialRepurchaseDisabled;
    
	public OfferRepurchaseAdvance(){
	}

	public OfferRepurchaseAdvance(int type){
		// Passes the fixed code 12198 to the base fragment.
		super(12198);
	}

	@Override
	public void initData() {
		sortEnabled = true;
	}

	@Override
	public void initViews() {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.trade_advance_repurchases, null);
		setContentView(view);

        bindViews(view);
		bindContainers();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews(View view) {
		if (view != null) {
			nameEdit = (EditText) view.findViewById(R.id.et_text2);
			priceEdit = (EditText) view.findViewById(R.id.et_text3);
			rateEdit = (EditText) view.findViewById(R.id.et_text4);
			interestEdit = (EditText) view.findViewById(R.id.et_text5);
			amountEdit = (EditText) view.findViewById(R.id.et_text6);
			nameEdit.setEnabled(false);
			priceEdit.setEnabled(false);
			rateEdit.setEnabled(false);
			interestEdit.setEnabled(false);
			amountEdit.setEnabled(true);
			confirmButton = (Button) view.findViewById(R.id.btn);
			tableLayout = (TableLayoutGroup) view
					.findViewById(R.id.table);
		}
	}

	/**
	 * 绑定控件事件
	 */
	private void bindContainers() {
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	@Override
	public void onTableCreated(TableLayoutGroup container) {
		// Integer division runs first, so the remainder is dropped: a content height of 503 gives
		// 100 * 4 = 400.
		container.setContentRowHeight(container.getContentHeight() / 5 * 4);
	}

	@Override
	public void fillRow(QueryTable rowData, int position, String[] indexValues,
			String[] indexNames) {
		// The position is kept so the confirm listener can fetch the same row again through
		// getRowData when the order is sent.
		this.selectedIndex = position;
		stockName = rowData.title;
		nameEdit.setText(stockName);
		Hashtable<String,String> rowHashTable=getRowData(selectedIndex);
		this.selectedItem = rowData;
		priceEdit.setText(rowHashTable.get("1045"));
		rateEdit.setText(rowHashTable.get("1684"));
		interestText = rowHashTable.get("1044");
		interestEdit.setText(interestText);
		
		// The row must carry a "1021" value. "2" unlocks the amount field for a partial
		// repurchase. "3" locks and empties it and shows a hint that only Shenzhen products allow
		// partial early repurchase. Any other value leaves the field and the flag as the previous
		// row set them.
		if(rowHashTable.get("1021").equals("2")){
			amountEdit.setEnabled(true);
			amountEdit.setHint("");
			amountEdit.setSingleLine(true);
			partialRepurchaseDisabled = false;
		}else if(rowHashTable.get("1021").equals("3")){
			amountEdit.setEnabled(false);
			amountEdit.setHint("仅深圳品种支持部分提前购回");
			if(null!=amountEdit.getText()&&!amountEdit.getText().toString().equals("")){
				amountEdit.setText("");
			}
			amountEdit.setSingleLine(false);
			partialRepurchaseDisabled = true;
		}
		
		this.stockCodes = indexValues;
		this.stockNames = indexNames;
	}

	@Override
	public void refresh() {
		// Both refresh and the first data load ask for the table from its first page.
		this.requestPage(true);
	}

	@Override
	public void requestData() {
		this.requestPage(true);
	}

	@Override
	public void handleResponse(NetRequest request,
			NetResponse response) {
		// The base class handles the reply first. A lost connection or any failed reply then stops
		// here, the latter after showing the server message, so only a successful reply to the
		// repurchase request reaches showRepurchaseResult.
		super.handleResponse(request, response);
		CryptoPacket reqpack = ((TradeResponse2) response).getPacket();
		if (!CryptoPacket.checkConnected(reqpack, getActivity()))
			return;
		TradePacket resp = TradePacket.parse(reqpack.getPayload());
		if (!resp.isOk()) {
			showMessage(resp.getMessage());
			return;
		}
		if (request == repurchaseRequest) {
			if(!resp.isOk()){
				showMessage(resp.getMessage());
				return;
			}else{
				showRepurchaseResult(resp);
			}
		}
	}

	/**发送委托请求*/
	private void submitRepurchase(Object name) {
		// The argument is the row table from getRowData, and each row value is copied under the
		// same key into the outgoing packet.
		Hashtable<String,String> nameHashtable=(Hashtable<String,String>)name;
    	
		String amount0 = Functions.checkNull(nameHashtable.get("1038"));
		String amount1 = Functions.checkNull(nameHashtable.get("1221"));
		String stockCode = Functions.checkNull(nameHashtable.get("1036"));
		String shareholderCode = Functions.checkNull(nameHashtable.get("1019"));
		String enabled = Functions.checkNull(nameHashtable.get("1684"));
		String contractNum = Functions.checkNull(nameHashtable.get("1042"));
		String operateType = Functions.checkNull(nameHashtable.get("1046"));
		String price = Functions.checkNull(nameHashtable.get("1050"));
		Functions.checkNull(nameHashtable.get("1040"));
		String enabled2 = Functions.checkNull(nameHashtable.get("1800"));
		
    	TradePacket request=TradeUtils.createPacket(String.valueOf(12200)) 
    	        .put("1038", amount0)
				.put("1221", amount1)
				.put("1036", stockCode) //证券代码    
				.put("1019", shareholderCode) //股东代码   
				.put("1684", enabled)
				.put("1042", contractNum) //合同编号   
				.put("1046", operateType)
				.put("1050", price)
				.put("1800", enabled2)
				;
    	// The amount is sent as typed, for example "5000", unless the row only allows a full
    	// repurchase, in which case "1040" is "0".
    	if(partialRepurchaseDisabled){
			request.put("1040", "0");
		}else{
			request.put("1040", amountEdit.getText().toString());
		}
    	CryptoPacket[] queues=new CryptoPacket[1];
    	
		queues[0]=new CryptoPacket(request.toBytes());
    	// The request is kept in a field because handleResponse recognises its reply by reference.
    	repurchaseRequest=new TradeRequest(queues);
    	registRequestListener(repurchaseRequest);
    	sendRequest(repurchaseRequest, true);
	}

	private void showRepurchaseResult(TradePacket resp) {
		if(!resp.isOk()){
			showMessage(resp.getMessage());
		} else {
			// On success the order number is read from the first row's "1042" value and reload
			// fetches the table again.
			showMessage("赎回成功,委托编号为:"+resp.getValue(0, "1042"));
			reload();
		}
	}

	/** 提前购回: a chosen row and, for a partial repurchase, an amount send 12200 for the row. */
	static class ConfirmClickListener implements View.OnClickListener {
		private final OfferRepurchaseAdvance fragment;

		ConfirmClickListener(OfferRepurchaseAdvance fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Checks run in order: first no row picked, then an empty amount when partial
			// repurchase is allowed. Either one shows a message and sends nothing.
			if (fragment.selectedItem == null) {
				fragment.showMessage("请选择下方购回产品");
				return;
			}
			if (!fragment.partialRepurchaseDisabled && fragment.amountEdit.getText().length() == 0) {
				fragment.showMessage("提前购回金额不能为空");
				return;
			}
			fragment.submitRepurchase(fragment.getRowData(fragment.selectedIndex));
		}
	}
}
