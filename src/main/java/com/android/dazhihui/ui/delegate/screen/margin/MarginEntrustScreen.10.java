package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

// This part of MarginEntrustScreen holds the price heartbeat thread, the handlers for trade and
// quote responses, and the code that builds and sends the entrust request. Members used here but
// declared in other parts:
//   private boolean isDestroyed
//   private boolean isPanelVisible()
//   private boolean isRepayOrReturnType()
//   private boolean isSpecialMarket()
//   private void requestMarginInfo()
//   private void queryStockInfo()
//   private void updateAvailableText()
//   private void resetEntrustForm()
//   private boolean isContractMode()
//   public void resetContract()
//   public String getContractCode()
//   public void queryContractInfo()
//   public void submitRepay()
//   public void requestPriceQuote(boolean z)
public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {
	public static String debtDueDate;
	public static final String[] repayLabels = new String[] {"还款总额", "还款利息"};
	public static boolean autoSelectFlag = false;
	private LinearLayout contentLayout;
	private DropDownEditTextView repayCategoryDropdown;
	private TextView costText;
	private TextView availableText;
	private TextView labelView;
	private TextView hintView;
	private boolean autoRepayEnabled;
	private String accountType;
	private TextView contractNameView;
	private EditText priceEdit;
	private EditText quantityEdit;
	private TextView amountView;
	private PriceHeartbeatThread heartbeatThread;
	private ImageView priceUpImage;
	private int entrustType;//委托类型 与委托按钮按照对应关系  0买入 1卖出 2信用买3信用卖4归还担保品5直接还券
	private String extraFlag;
	private boolean specialFlag;
	public String stockCode;//股票代码，例如601990
	private String marketPrefix;
	private int colorStyle;
	private String buyText;
	private String branchCode;
	private String accountId;
	private Button confirmButton;
	private String holdingText;
	private String marketType;
	private LinearLayout debtPanel;
	private String pendingLimit;
	private String defaultPrice;
	private String availableQuantity;
	private TextView tipsView;
	private KeyboardHelper keyboard;
	private TextView unitView;
	private int stockType;
	private String defaultAmount;
	private DropDownEditTextView codeDropDown;
	private DropDownEditTextView dropSecurity;
	private View bottomView;
	private String extraText;
	private RecyclerView listView;
	private ImageView clearImage;
	private TradeStockFuzzyQueryView fuzzyQueryView;
	private boolean checkAppropriate = true;
	private int pendingRequestType = -1; //请求类型
	private int accountTypeFlag = -1;
	private boolean autoRefresh = true;
	private String lastCode = null;
	private int selectedIndex = 0;
	private boolean fillSkipped = false;
	private String contractValues = "";
	private String lastQueryText = "";
	private TradeRequest minChartRequest = null;

	private final static int REQUEST_TYPE_ENTRUST = 1;//请求类型  委托
	
	
	class PriceHeartbeatThread extends Thread {
		public int priceTicks;
		public boolean repayRefreshEnabled;
		public int quoteTicks;
		public boolean quoteRefreshEnabled;

		public PriceHeartbeatThread(){
			super();
			this.priceTicks = 0;
			this.repayRefreshEnabled = false;
			this.quoteTicks = 0;
			this.quoteRefreshEnabled = false;
		}
		public void run() {
			Thread.currentThread().setName("PriceheartThread");
			// The loop ends only when isDestroyed becomes true; an interrupt is logged and the
			// loop carries on, so interrupting the thread does not stop it.
			while (!isDestroyed){
				// Both counters grow by one per 500 ms pass and are never reset here, so each
				// action fires once per reset: submitRepay at tick 4 (about 2 s after priceTicks
				// is set to 0) and requestPriceQuote at tick 10 (about 5 s). Code that wants a
				// repeat must zero the counter again.
				if (this.repayRefreshEnabled){
					if (this.priceTicks == 4){
						submitRepay();
					}
				}
				if (this.quoteRefreshEnabled){
					if (this.quoteTicks == 10){					
						requestPriceQuote(false);
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					Functions.log("EntrustNew", e1.toString());
				}
				this.priceTicks ++;
				this.quoteTicks ++;
			}
		}
	}
	@Override
	public void onResult(String password) {//适当性匹配结果的回调
		sendEntrustRequest(null, password);
		fuzzyQueryView.clearCode();
		if (isContractMode()){
			resetContract();
		}
	}

	@Override
	public void onEntrustResponse(NetworkResult netResult){
		this.pendingRequestType = -1;//请求类型  委托
		TradeUtils.showEntrustResult(netResult.getDataHolder().getString("6274"), getActivity(), netResult.getDataHolder());
	}

	@Override
	public void onUnitQueryFailed(NetworkResult netResult){
		updateAvailableText();
	}

	@Override
	public void onAvailableQueryFailed(NetworkResult netResult){
		queryContractInfo();
		 if (netResult.getErrorCode() == 3 &&  AppConfig.getFlag() == 8628){
				if (entrustType == 3 && TextUtils.isEmpty(debtDueDate) && !autoSelectFlag){
					requestMarginInfo();
				}
			}
	}
	@Override
	public  void onMarginInfoFailed(NetworkResult netResult){
		autoSelectFlag = true;
	}
	@Override
	public void onRequestError(NetworkResult netResult){
		requestTradeInfo(true, true);
		showMessage(netResult.getMessage());
	}
	@Override
	public void onStockSelected(StockSelection stock,boolean clear){
		if(clear){
			resetEntrustForm();
		}
		stockCode = Functions.getRealCode(stock.getCode());
		if(stock.getCode().length()>2){
			marketPrefix = stock.getCode().substring(0, 2);
		}
		stockType = stock.getType();
		queryStockInfo();
		AppropriatenessFlow.getInstance().reset();
	}
	@Override
	public void onCodeTextChanged(CharSequence s){
		if(AppConfig.isTrackEnabled() && !TextUtils.isEmpty(s.toString())){
			KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
		}
	}

	// 把整数价格按小数位数转换为文本，0显示为"--"
	public String formatPrice(int value, int decimals){
		if (value == 0){
			return "--";
		}
		String text = String.valueOf(Math.abs(value));
		// Pads with leading zeros until there is at least one digit before the decimal point, e.g.
		// value 5 with 2 decimals becomes "005" and then "0.05". The sign is dropped by Math.abs,
		// so negative values print as positive.
		while (text.length() <= decimals){
			text = "0" + text;
		}
		// Repay and return types always place the point, then for bond or fund stocks may reformat
		// to 3 decimals; other types return the plain inserted-point text.
		if (isRepayOrReturnType()){
			if (decimals != 0){
				text = text.substring(0, text.length() - decimals) + "." + text.substring(text.length() - decimals);
			}
			if ((Functions.isBondStock(stockType, marketType) || Functions.isFundStock(stockType, marketType))
					&& TradeUtils.useThreeDecimals()){
				return Functions.formatDecimal(text, 3);
			}
			return text;
		}
		if (decimals == 0){
			return text;
		}
		return text.substring(0, text.length() - decimals) + "." + text.substring(text.length() - decimals);
	}

	@Override
	public void showBean11102 (Bean11102 bean){
		if (!TextUtils.isEmpty(bean.getStr1036())){
			String stockNameString = bean.getStr1037();
			if(stockNameString!=null){
				fuzzyQueryView.setStockName(stockNameString);
			}
			marketType = bean.getStr1021();
			boolean selected = false;
			accountId = bean.getStr1021();
			if (TradeUtils.accounts != null){
				// Scans accounts from last to first. A row whose third column is "1" wins and
				// stops the scan; otherwise the earliest matching row seen last is kept, since
				// each later hit overwrites branchCode.
				for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
					if (TradeUtils.accounts[i][0].equals(accountId)){
						if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
							branchCode = TradeUtils.accounts[i][1];
							selected = true;
							break;
						} else {
							branchCode = TradeUtils.accounts[i][1];
							selected = true;
						}
					}
				}
			}
			// A pending value overrides whatever account lookup chose.
			if (pendingLimit != null){
				branchCode = pendingLimit;
			}
			ArrayList<String> list = codeDropDown.getDataList();
			for (int j = 0; j < list.size(); j++) {
				// Selects the first dropdown entry whose text contains branchCode; if branchCode
				// is null this call throws, so the lookups above must have set it or pendingLimit
				// must be non-null.
				if (list.get(j).contains(branchCode)){
					codeDropDown.setDataList(codeDropDown.getDataList(), j, true);
					break;
				}
			}
			// Fallback for special markets when no account matched accountId: repeats the same
			// last-to-first search over accounts of type "3" and also requires the dropdown entry
			// to carry that market's name.
			if (!selected && isSpecialMarket()){
				if (TradeUtils.accounts != null){
					for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
						if ("3".equals(TradeUtils.accounts[i][0])){
							if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
								branchCode = TradeUtils.accounts[i][1];
								break;
							} else {
								branchCode = TradeUtils.accounts[i][1];
							}
						}
					}
				}
				if (pendingLimit != null){
					branchCode = pendingLimit;
				}
				list = codeDropDown.getDataList();
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).contains(branchCode) && list.get(j).contains(TradeUtils.getMarketName("3"))){
						codeDropDown.setDataList(codeDropDown.getDataList(), j, true);
						break;
					}
				}
			}
			if (!fillSkipped){
				String priceflag = bean.getDataHolder().getFirstString("3801");
				String buyText = TradeUtils.formatPrice(bean.getStr1178(), priceflag);
				String availableQuantityText = TradeUtils.formatPrice(bean.getStr1181(), priceflag);
				String reSellableText = TradeUtils.formatPrice(bean.getStr1172(), priceflag);
				String costText = TradeUtils.formatPrice(bean.getStr1173(), priceflag);
				String buyRaText = TradeUtils.formatPrice(bean.getStr1156(), priceflag);
				String sellRaText = TradeUtils.formatPrice(bean.getStr1167(), priceflag);
				if (isRepayOrReturnType()) {
					if (Functions.isBondStock(stockType, marketType)
							|| Functions.isFundStock(stockType, marketType)) {
						if (TradeUtils.useThreeDecimals()) {
							buyText = Functions.formatDecimal(buyText, 3);
							this.buyText = buyText;
							availableQuantityText = Functions.formatDecimal(
									availableQuantityText, 3);
							reSellableText = Functions.formatDecimal(reSellableText, 3);
							costText = Functions.formatDecimal(costText, 3);
							buyRaText = Functions.formatDecimal(buyRaText, 3);
							sellRaText = Functions.formatDecimal(sellRaText, 3);
						}
					}
				}
				this.availableText.setText(reSellableText);
				this.costText.setText(costText);
				// A default price fills the field only once and only when the field is enabled and
				// empty; it is then cleared and turns off auto refresh so quote updates do not
				// overwrite it.
				if (defaultPrice != null){
					if(priceEdit.isEnabled() && priceEdit.getText().toString().length()==0){
						priceEdit.setText(defaultPrice);
					}
					defaultPrice = null;
					this.autoRefresh = false;
				}
				// Auto fill runs only while autoRefresh is on and the price field is disabled,
				// empty or just ".".
				if(this.autoRefresh && (!priceEdit.isEnabled() || priceEdit.getText().toString().length()<=0 || priceEdit.getText().toString().equals("."))){
					// Types 1 and 5 prefer buyRaText; all other types prefer sellRaText. When that
					// price is zero or empty, availableQuantityText is used, and when both are
					// zero, buyText. Either fallback applies only if canTradeAtPrice is false.
					if(this.entrustType==1 || this.entrustType==5){
						if((buyRaText==null || buyRaText.equals("") || Functions.parseFloat(buyRaText)==0.0f) && (availableQuantityText==null || availableQuantityText.equals("") || Functions.parseFloat(availableQuantityText)==0.0f)){
							if(!canTradeAtPrice(stockType, marketType)){
								priceEdit.setText(buyText==null?"":buyText);
							}
						}else if(buyRaText!=null && !buyRaText.equals("") && Functions.parseFloat(buyRaText)!=0.0f){
							priceEdit.setText(buyRaText);
						} else if(!canTradeAtPrice(stockType, marketType)){
							priceEdit.setText(availableQuantityText==null?"":availableQuantityText);
						}
					}else if((sellRaText==null || sellRaText.equals("") || Functions.parseFloat(sellRaText)==0.0f) && (availableQuantityText==null || availableQuantityText.equals("") || Functions.parseFloat(availableQuantityText)==0.0f)){
						if(!canTradeAtPrice(stockType, marketType)){
							priceEdit.setText(buyText==null?"":buyText);
						}
					} else if(sellRaText!=null && !sellRaText.equals("") && Functions.parseFloat(sellRaText)!=0.0f){
						priceEdit.setText(sellRaText);
					} else if(!canTradeAtPrice(stockType, marketType)){
						priceEdit.setText(availableQuantityText==null?"":availableQuantityText);
					}
				}
				// Once any price is shown, auto fill stops for later responses.
				if(!TextUtils.isEmpty(priceEdit.getText().toString())){
					this.autoRefresh = false;
				}
			}
			// Requests a quote at once and restarts the heartbeat count so the next quote refresh
			// comes about 5 s later.
			requestPriceQuote(false);
			heartbeatThread.quoteTicks = 0;
			heartbeatThread.quoteRefreshEnabled = true;
		}
	}
	@Override
	public void onFailure(){
		showMessage("网络或接口异常，适当性检查中断");
	}
	@Override
	public void onError(String errorMsg){
		if(errorMsg!=null){
			showMessage(errorMsg);
		}
		fuzzyQueryView.clearCode();
		if(isContractMode()){
			resetContract();
		}
	}

	private  BigDecimal calcAmount(String price, String quantity){
		int colorStyle;
		// The scale of the amount is 2 decimals unless the stock is high precision and
		// three-decimal mode is on, in which case the field colorStyle is used as the scale.
		if(Functions.isHighPrecisionStock(stockType, marketType) && TradeUtils.useThreeDecimals()){
			colorStyle = this.colorStyle;
		}else{
			colorStyle = 2;
		}
		BigDecimal priceDecimal = new BigDecimal(price);
		BigDecimal quantityDecimal = new BigDecimal(quantity);
		// When the unit text is "手" the quantity is multiplied by 10, e.g. price 1.23 × 5 × 10 =
		// 61.50. Rounding mode 4 is ROUND_HALF_UP. Non-numeric price or quantity text throws
		// NumberFormatException.
		if (lastQueryText!= null && lastQueryText.equals("手")){
			priceDecimal = priceDecimal.multiply(quantityDecimal).multiply(new BigDecimal("10")).setScale(colorStyle, 4);
		}else {
			priceDecimal = priceDecimal.multiply(quantityDecimal).setScale(colorStyle, 4);
		}
		return priceDecimal;
	}


	private void requestStockInfo(boolean showProgress){
		if (!TradeUtils.isLoggedIn()){
			return;
		}
		TradePacket tradePacket;
		// The 12370 packet is used for specialFlag or broker 8650; all others send 12028 with
		// empty account and code fields and type "0".
		if (specialFlag || AppConfig.getFlag() == 8650){
			tradePacket = TradeUtils.createPacket("12370");
			tradePacket.set("6207", "2");
		}else{
			tradePacket = TradeUtils.createPacket("12028");
			tradePacket.set("1019", "");
			tradePacket.set("1036", "");
			tradePacket.set("1026", "0");
		}
		CryptoPacket[] packets = new CryptoPacket[1];
		packets[0] = new CryptoPacket(tradePacket.getData());
		minChartRequest = new TradeRequest(packets);
		registRequestListener(minChartRequest);
		sendRequest(minChartRequest, showProgress);
	}
	
	@Override
	public void showBean12124(Bean12124 bean){
		requestTradeInfo(true, true);
		// The trade info refresh above runs even when the response has no rows.
		if (bean.getDataHolder().getRowCount() == 0){
			return;
		}
		defaultAmount = bean.getStr1568();
		// 正常回报
		if (!isContractMode()){
			contractNameView.setText(defaultAmount == null ? "--" : defaultAmount);
		}
	}
	
	@Override
	public void showBean12124Detail(Bean12124 bean){
		queryContractInfo();
		if(entrustType == 0 || entrustType == 1){
			availableQuantity = bean.getStr1061();
		}else if(entrustType == 2 || entrustType == 3 || entrustType == 5 || entrustType == 4){
			availableQuantity = bean.getStr1462();
		}
		if (availableQuantity != null && !TextUtils.isEmpty(stockCode)){
			amountView.setVisibility(View.VISIBLE);
			if (isSpecialMarket()){
				keyboard.setSpecialMode();
			}else{
				keyboard.setNormalMode();
			}
			// The keyboard limit comes from the parsed available count; sell mode is on for types
			// 1, 5 and 4.
			keyboard.setMaxAmount(Functions.toInt(availableQuantity));
			if (entrustType == 1 || entrustType == 5
					|| entrustType == 4) {
				keyboard.setSellMode(true);
			}else{
				keyboard.setSellMode(false);
			}
			if(entrustType == 5){
				amountView.setText("可卖" + availableQuantity + "股");
			}
			else if(entrustType == 4){
				amountView.setText("可买" + availableQuantity + "股");
			}
		}
		if (entrustType == 4 && !isContractMode()){
			String nameString = bean.getStr1463();
			contractNameView.setText(nameString == null ? "--" : nameString);
		}
		if (AppConfig.getFlag() == 8628 ){
			if (entrustType == 3 && TextUtils.isEmpty(debtDueDate) && !autoSelectFlag){
				requestMarginInfo();
			}
		}
	}
	//在UI线程显示提示信息
	private void showMessageOnUi(final String msg){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows the message only while the activity is still in a usable state, since this
				// runs after a posted delay on the UI thread.
				if(((BaseActivity)getActivity()).isStateEnable()){
					showMessage(msg);
				}
			}
		});
	}
	@Override
	public void  onRequestTimeout(){
		getLoadingDialog().dismiss();
		// Only an entrust timeout warns the user, because the order may still have been accepted;
		// the pending type is cleared in every case.
		if (pendingRequestType == REQUEST_TYPE_ENTRUST){
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
		}
		pendingRequestType = -1;
	}
	@Override
	public void showBean22028(Bean22028 bean){
		String contractName = bean.getStr6203();
		lastQueryText = Functions.nonNull(contractName);

		accountType = bean.getStr6001();
		accountType = Functions.nonNull(accountType);
		updateAvailableText();
	}
	
	
	/**
	 * 发送委托请求
	 *
	 * @param extraParameters
	 * 已组装好的请求参数，为null时按当前输入组装
	 */
	public void sendEntrustRequest(HashMap<String, String> extraParameters, String verifyCode){
		if (!TradeUtils.isLoggedIn()){
			return;
		}
		// Without prebuilt parameters, the code, branch and account must all be known, or nothing
		// is sent and pendingRequestType stays unchanged.
		if(extraParameters==null && (stockCode == null || branchCode == null || accountId == null)){
			return;
		}
		// Set before sending so that onRequestTimeout can tell an entrust apart from other
		// requests; onEntrustResponse and onRequestTimeout reset it to -1.
		pendingRequestType = REQUEST_TYPE_ENTRUST;
		
		final HashMap<String, String> map;
		boolean saveEntrust = false;
		
		if (extraParameters != null) {
			// Prebuilt parameters are sent as given, with 1396 and 1515 set opposite to the values
			// used for a freshly built map (0 and 1 versus 1 and 0).
			map = extraParameters;
			map.put("1396", "0");
			map.put("1515", "1");
		} else {
			map = new HashMap<String, String>();
			String typeString = "";
			if(entrustType == 0 || entrustType == 1){
				typeString  = (entrustType == 0 ? "0" : "1");
				// With the appropriateness panel shown, the order type comes from dropSecurity,
				// price is sent only for special markets, and saveEntrust is set; the index must
				// be within the array returned by getOrderTypes.
				if (checkAppropriate && isPanelVisible()){
					String verifyValue = TradeUtils.getOrderTypes(accountId, this.marketType)[dropSecurity.getSelectedItemPosition()];
					map.put("1026", typeString);
					map.put("1021", accountId);
					map.put("1019", branchCode);
					map.put("1003", this.marketType == null ? "0" : this.marketType);
					map.put("1036", stockCode);
					map.put("1029", "1");
					map.put("1040", quantityEdit.getText().toString());
					map.put("1213", verifyValue);
					if (isSpecialMarket()){
						map.put("1041", priceEdit.getText().toString());
					}
					saveEntrust = true;
				}else{
					map.put("1026", typeString);
					map.put("1021", accountId);
					map.put("1019", branchCode);
					map.put("1003", this.marketType == null ? "0" : this.marketType);
					map.put("1036", stockCode);
					map.put("1029", "1");
					map.put("1040", quantityEdit.getText().toString());
					map.put("1041", priceEdit.getText().toString());
				}
				if (verifyCode != null) {
					map.put("6225", verifyCode);
				}
			}
			else if(entrustType == 2 || entrustType == 3 || entrustType == 5 || entrustType == 4){
				if(entrustType == 2){
					typeString = "1";
				}else if(entrustType == 3){
					typeString = "2";
				}else if(entrustType == 5){//直接还券
					typeString = "3";
				}else if(entrustType == 4){//归还担保券
					typeString = "4";
				}
				String extraCode = Functions.nonNull(getContractCode());//合约编号
				// Type 3 always takes the plain path with an explicit price, even when the panel
				// is visible.
				if (checkAppropriate && isPanelVisible() && entrustType != 3){
					String verifyValue = TradeUtils.getOrderTypes(accountId, this.marketType)[dropSecurity.getSelectedItemPosition()];
					map.put("1026", typeString);
					map.put("1021", accountId);
					map.put("1019", branchCode);
					map.put("1003", this.marketType == null ? "0" : this.marketType);
					map.put("1036", stockCode);
					map.put("1040", quantityEdit.getText().toString());
					map.put("1213", verifyValue);
					map.put("1221", extraCode);
					if (isSpecialMarket()){
						map.put("1041", priceEdit.getText().toString());
					}
					saveEntrust = true;
				}else{
					map.put("1026", typeString);
					map.put("1021", accountId);
					map.put("1019", branchCode);
					map.put("1003", this.marketType == null ? "0" : this.marketType);
					map.put("1036", stockCode);
					map.put("1040", quantityEdit.getText().toString());
					map.put("1041", priceEdit.getText().toString());
					map.put("1221", extraCode);
					// With auto repay and flag -2, one repayment record sends contractValues as
					// the contract; more than one sends them in 1990 with a trailing comma and
					// blanks 1221.
					if (autoRepayEnabled && accountTypeFlag == -2) {
						if (MarginRepayEntrustFragment.repaymentRecords != null) {
							if (MarginRepayEntrustFragment.repaymentRecords.size() == 1){
								map.put("1221", contractValues);
							}
							else if(MarginRepayEntrustFragment.repaymentRecords.size() > 1){
								map.put("1990", contractValues + ",");
								map.put("1221", "");
							}
						}
					}
					if (AppConfig.getFlag() == 8626 && entrustType == 5) {
						int flag = 0;
						// Dropdown positions 1 and 2 map to flags 2 and 1 respectively, so the
						// order is swapped; any position beyond 2 leaves flag 0.
						switch (repayCategoryDropdown.getSelectedItemPosition()) {
							case 0:
								flag = 0;
								break;
							case 1:
								flag = 2;
								break;
							case 2:
								flag = 1;
								break;
						}
						map.put("1558", String.valueOf(flag));
					}
				}
				// For margin types, the verify code is attached only to types 2 and 3.
				if (verifyCode != null && (entrustType == 2 || entrustType == 3)) {
					map.put("6225", verifyCode);
				}
			}
			if(specialFlag){
				map.put("6207", "2");
			}
			// For broker 8650 this runs after the specialFlag step, so for types 3 and 4 it
			// overrides 6207 with extraFlag, or "2" when that is empty.
			if (AppConfig.getFlag() == 8650){
				if(entrustType == 3 || entrustType == 4){
					if(!TextUtils.isEmpty(extraFlag)){
						map.put("6207", extraFlag);
					}else{
						map.put("6207", "2");
					}
				}
			}
			map.put("1396", "1");
			map.put("1515", "0");
		}
		
		
		((TradeQueryPresenter)presenter).submitEntrust(entrustType, saveEntrust, map);
	}


}
