package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter>
		implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {

	private TableLayoutGroup tableGroup;

	private DropDownEditTextView codeDropDown2;
	private DropDownEditTextView repayCategoryDropdown;

	private EditText priceEdit;

	private TextView holdingText;
	private TextView marginText;

	private Button confirmButton;

	private PricePopupPanel codeSuggestPopup;
	private KeyboardHelper keyboard;

	private String bourseCode;

	private View rootView;
	private LinearLayout contentLayout;

	private TradeStockFuzzyQueryView fuzzyQueryView;

	private View contentView3;

	public static String contractName, contractCode, assiNeedRepayment;
	public static final String[] REPAY_TITLES = { "还款总额", "还款利息" };
	private boolean checkAppropriate = true;

	private PriceHeartbeatThread heartbeatThread;

	public String stockCode;

	private int entrustType;
	/** 存放表格数据的列表 */
	private Vector<String[]> rowData;

	private Vector<String[]> extraRowList;

	private Vector<Integer> colorList;

	/** 表格数据的适配器 */
	private EntrustCcAdapter tableAdapter;

	/** 请求类型 */
	private int pendingRequestType = -1;
	private boolean autoRefresh = true;
	private Button submitButton;

	private String lastCode = null;
	private boolean compactMode;
	private int accountTypeFlag = -1;
	private Button resetButton;

	private View contentView2;
	private Button actionButton;

	private TextView amountView;

	private TextView contractNameView;
	/** 合约按钮 */
	private Button contractButton;
	public static String contractCodeText;
	public static String debtDueDate;

	public static boolean autoSelectFlag = false;
	private ImageView ivCountUp;
	private ImageView ivCountDown;
	private boolean specialFlag;
	private boolean altQueryEnabled;

	/** 合约编号集合 */
	private String contractNumbers = "";

	private String contractValues = "";

	private String extraField;
	private String extraValueC;

	private String defaultAmount;

	private String pendingLimit;
	private String extraCode;
	private String availableQuantity;

	private TextView extraText8;
	private boolean autoRepayEnabled;
	private String extraValueB;

	private String[] columnNames = new String[] { "名称", "市值", "盈亏", "收益率", "持仓", "可用",
			"成本", "现价" };

	private String[] columnCodes = new String[] { "1037", "1065", "1064",
			"1320", "1060", "1061", "1062", "1181" };

	private String[] headerNames;
	private String[] columnCodes2;

	class PriceHeartbeatThread extends Thread {
		public int priceTicks = 0;
		public boolean repayRefreshEnabled = false;
		public int countCounter = 0;
		public boolean quoteRefreshEnabled = false;

		@Override
		public void run() {
			Thread.currentThread().setName("PriceheartThread");
			// Polls every 500 ms until onDestroy sets isDestroyed; the counters are compared with
			// == so each action fires once when its counter reaches the value, e.g. repay after 4
			// ticks (about 2 s) and the quote after 10 ticks (about 5 s), unless the counters are
			// reset elsewhere.
			while (!isDestroyed) {
				if (repayRefreshEnabled) {
					if (priceTicks == 4) {
						submitRepay();
					}
				}
				if (quoteRefreshEnabled) {
					if (countCounter == 10) {
						requestPriceQuote(false);
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Functions.log("EntrustNew", e.toString());
				}
				// Counters advance after the sleep, so the first pass sees 0 and no action fires
				// before the first 500 ms wait.
				priceTicks++;
				countCounter++;
			}

		}
	}

	/**
	 * Read by the heartbeat thread without synchronization; set only in onDestroy to end its loop.
	 */
	private boolean isDestroyed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
		compactMode = com.android.dazhihui.AppConfig.getInstance().getScreenSize() == ScreenSize.LARGE;
		bindViews();
		bindListeners();
		setupViews();
		initSuggestWidgets();
		initRequest();
		// Initial query depends on entrustType: 4 loads stock info, 5 loads repay info, 3 with
		// specialFlag loads account or holdings, anything else loads trade info.
		if (entrustType == 4) {
			requestStockInfo(true);
		} else if (entrustType == 5) {
			queryRepayInfo();
			// Automatic repay refresh is switched on only for these two AppConfig flags and only
			// on the type-5 screen.
			if(AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8651){
				autoRepayEnabled=true;
			}

		} else if (entrustType == 3 && specialFlag) {
			if (altQueryEnabled) {
				requestStockAccount(true);
			} else {
				requestHoldings(true);
			}
		} else {
			requestTradeInfo(true, true);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		heartbeatThread = null;
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		String code = "";
		// contractCodeText is static, so a code chosen on another screen survives here and is
		// picked up on resume.
		if (contractCodeText != null && !contractCodeText.equals("")) {
			code = contractCodeText;
		}
		// Type 5 is excluded so the repay form is not reset when returning with a contract code.
		if (contractCodeText != null && !contractCodeText.equals("")
				&& stockCode != null && entrustType != 5) {
			resetFormWithText();
		}
		if (contractButton != null && !TextUtils.isEmpty(contractName)) {
			contractButton.setText("合约号:" + contractName);
			if(AppConfig.getFlag() == 8621){
				if(entrustType==5)
					showTip("您已选择指定偿还委托编号为"+contractName+"的合约进行偿还，如您卖券所得款大于本笔合约的需还款额，偿还本笔合约后的剩余卖出款项将按系统默认顺序偿其他还未了结合约，请知晓！");
				else if(entrustType==4)
					showTip("您已选择指定偿还委托编号为"+contractName+"的合约进行偿还，如您买入成交数量大于本笔合约的需还款额，偿还本笔合约后的剩余数量将按系统默认顺序偿其他还未了结合约，请知晓！");
			}
		}

		// Only type 4 pushes the code into the fuzzy query view; the price is cleared and
		// autoRefresh set so a fresh quote replaces the old price.
		if (code != null && !code.equals("") && entrustType == 4) {
			priceEdit.setText("");
			autoRefresh = true;
			fuzzyQueryView.setStockCode(code);
			fuzzyQueryView.setEtSelection(code.length());
		}

		if (!TextUtils.isEmpty(assiNeedRepayment)) {
			contractNameView.setText(assiNeedRepayment);
		}

		// Resumes a pending appropriateness flow only when this screen is the registered listener
		// and the flow is mid-navigation.
		if (AppConfig.isNewAppropriateness()) {
			if (AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
				AppropriatenessFlow.getInstance().proceedNext();
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		getLoadingDialog().dismiss();
		// Type 1 marks a submitted order; a timeout there may still have succeeded, so the user is
		// told to check the order query. Every timeout clears the pending type.
		if (pendingRequestType == 1) {
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
		}
		pendingRequestType = -1;
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		getLoadingDialog().dismiss();
		if (pendingRequestType == 1) {
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
		}
		pendingRequestType = -1;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1){
			if(data!=null && data.getExtras()!=null){
				Bundle bundle=data.getExtras();
				// Index 0 returns a multi-contract selection held in
				// ScreenCallback.selectedContracts; index 1 returns a single contract through
				// bundle extras.
				int index=bundle.getInt("also_assi_back_index");
				if(index==0){
					extraField="0";
					extraValueB="0";
					extraValueC="0";
					String totalText;
					try {
						// An empty or null selection leaves the form untouched; the extra values
						// were already reset to "0" above.
						if(ScreenCallback.selectedContracts==null ||ScreenCallback.selectedContracts.size()==0){
							return;
						}
						String orderString = "合约号：";
						contractNumbers = "";
						contractValues = "";
						contractButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
						contractButton.setSingleLine(true);

						List<Hashtable<String, String>> contractList = ScreenCallback.selectedContracts;
						totalText = "0";
						for (int i = 0; i < contractList.size(); i++) {
							String returnAmount = Functions.nonNull(contractList.get(i).get("1830"));
							String accumulatedLoan = Functions.nonNull(contractList.get(i).get("1921"));
							// Blank amounts count as "0" so the running sums never parse an empty
							// string.
							if (returnAmount.isEmpty()) {
								returnAmount = "0";
							}
							if (accumulatedLoan.isEmpty()) {
								accumulatedLoan = "0";
							}

							// Sums are rounded to 2 decimals with mode 4 (half-up), e.g. 10.005
							// plus 0 gives 10.01.
							extraValueB = Functions.add(extraValueB,returnAmount).setScale(2, 4).toString();
							extraValueC = Functions.add(extraValueC,accumulatedLoan).setScale(2, 4).toString();
							// The amount-due field key differs for flag 8613.
							String debitKey = "1463";
							if (AppConfig.getFlag() == 8613) {
								debitKey = "1611";
							}
							String debitDue = Functions.nonNull(contractList.get(i).get(debitKey));
							totalText = Functions.add(totalText, debitDue).setScale(2, 4).toString();

							// For flag 8626 the contract number comes from field 1911, otherwise
							// from 1042; the button text and contractNumbers use the same source.
							if (AppConfig.getFlag() == 8626) {
								orderString += Functions.nonNull(contractList.get(i).get("1911"));
								contractNumbers += Functions.nonNull(contractList.get(i).get("1911"));
							} else {
								orderString += Functions.nonNull(contractList.get(i).get("1042"));
								contractNumbers += Functions.nonNull(contractList.get(i).get("1042"));
							}
							contractValues += Functions.nonNull(contractList.get(i).get("1990"));

							// Items are comma-separated with no trailing comma, e.g. three
							// contracts give "a,b,c", and contractNumbers and contractValues stay
							// aligned by position.
							if (i != contractList.size() - 1) {
								contractNumbers += ",";
								contractValues += ",";
								orderString += ",";
							}

						}
						contractButton.setText(orderString);

					}catch (Exception e){
						return;
					}



					extraField = totalText;
					// A zero total shows an empty amount instead of "0".
					if(!totalText.equals("0")){
						lastSearchText = totalText;
					}else{
						lastSearchText = "";
					}
					repayCategoryDropdown.setSelection(0, false);
					contractNameView.setText(lastSearchText);
				} else if(index==1){
					contractName=bundle.getString("principal_repayment");
					contractCode=bundle.getString("alsoserialnum_repayment");
					assiNeedRepayment=bundle.getString("aslsosssineed_repayment");
					stockCode=bundle.getString("code_repayment");
					// For flag 8626 in contract mode the current repay type is reapplied so the
					// new contract takes effect.
					if(isContractMode() && AppConfig.getFlag() == 8626){
						onRepayTypeSelected(repayCategoryDropdown.getSelectedItemPosition());
					}
				}


			}
		}
	}

	private String lastSearchText="";

	@Override
	public void onBackPressed() {
		// Back closes the keyboard first, then the code suggestion popup, and only then finishes
		// the activity.
		if (keyboard != null && keyboard.isShowing()) {
			keyboard.hide();
		} else if (codeSuggestPopup != null && codeSuggestPopup.isShowing()) {
			codeSuggestPopup.dismiss();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		detach();
		setupViews();
		initSuggestWidgets();
		if (keyboard.isShowing()) {
			keyboard.refresh();
		} else if (codeSuggestPopup.isShowing()) {
			codeSuggestPopup.refresh();
		}
		// The keyboard maximum is restored after rebuilding views, since setupViews recreates the
		// widgets.
		if (!TextUtils.isEmpty(availableQuantity) && !TextUtils.isEmpty(stockCode)) {
			keyboard.setMax(DataUtils.parseIntSafe(availableQuantity));
		}
	}

	@Override
	public void show() {
		// When the table backing lists exist they are emptied before requerying, so stale rows
		// never mix with new results.
		if(tableAdapter!=null && colorList!=null && rowData!=null &&extraRowList!=null ){
			colorList.removeAllElements();
			rowData.removeAllElements();
			extraRowList.removeAllElements();
			tableAdapter.setData(rowData,colorList);
			if (entrustType == 5) {
				if(contractButton!=null  && isContractMode()) {
					requestTradeInfo(true, true);
				}else {
					queryRepayInfo();
				}
			} else if (entrustType==3 && specialFlag){
				requestHoldings(true);
			} else {
				requestTradeInfo(true,true);
			}
		}else{
			if (tableGroup != null) {
				tableGroup.clearData();
				if (entrustType == 4) {
					requestStockInfo(true);
				} else if (entrustType == 5) {
					if (contractButton != null && isContractMode()) {
						requestTradeInfo(true, true);
					} else {
						queryRepayInfo();
					}
				} else if (entrustType == 3 && specialFlag){
					if (altQueryEnabled) {
						requestStockAccount(true);
					} else {
						requestHoldings(true);
					}
				} else {
					requestTradeInfo(true,true);
				}
			}
		}


		//得到股票代码
		if (entrustType != 0 && entrustType != 1) {
			if(entrustType==2 || entrustType==3 || entrustType==5) {
				if (fuzzyQueryView != null && getActivity() instanceof MarginCommonScreen
						&& ((MarginCommonScreen) getActivity()).stockCode != null) {
					contractCodeText = ((MarginCommonScreen) getActivity()).stockCode;
					pendingLimit = ((MarginCommonScreen) getActivity()).account;
					extraCode = ((MarginCommonScreen) getActivity()).price;
					debtDueDate=((MarginCommonScreen) getActivity()).extraInfo;
					// Host fields are nulled after copying so the same hand-off is consumed only
					// once.
					autoSelectFlag = true;
					((MarginCommonScreen) getActivity()).stockCode = null;
					((MarginCommonScreen) getActivity()).account = null;
					((MarginCommonScreen) getActivity()).price = null;
					((MarginCommonScreen) getActivity()).extraInfo= null;
				}
			}
		} else {
			if (fuzzyQueryView != null && ((MarginCommonScreen) getActivity()).stockCode != null) {
				contractCodeText = ((MarginCommonScreen) getActivity()).stockCode;
				pendingLimit = ((MarginCommonScreen) getActivity()).account;
				extraCode = ((MarginCommonScreen) getActivity()).price;
				((MarginCommonScreen) getActivity()).stockCode = null;
				((MarginCommonScreen) getActivity()).account = null;
				((MarginCommonScreen) getActivity()).price = null;
			}
		}

		if (codeSuggestPopup != null) {
			codeSuggestPopup.dismiss();
		}
	}

	private void loadExchangeList() {
		int num = TradeUtils.exchanges != null ? TradeUtils.exchanges.length : 0;
		List<String> list = new ArrayList<String>();
		if (TradeUtils.exchanges != null) {
			for (int i = 0; i < num; i++) {
				list.add(TradeUtils.getMarketName(TradeUtils.exchanges[i][0]) + " " +
						TradeUtils.exchanges[i][1]);
			}
		}
		codeDropDown2.setDataList(list, 0, true);
	}

	/** 去掉代码列和名称列，把名称列放到第一列  */
	private void adjustColumnsForRepay() {
		if (columnNames == null || columnCodes == null) {
			return;
		}
		// nameIdx is set from code 1036 and codeIdx from 1037.
		int codeIdx = -1, nameIdx = -1;
		for(int i = 0; i < columnCodes.length; i++) {
			if (columnCodes[i].equals("1036")) {
				nameIdx = i;
			}
			if (columnCodes[i].equals("1037")) {
				codeIdx = i;
			}
		}
		// Nothing changes unless both columns exist.
		if (codeIdx == -1 || nameIdx == -1) {
			return;
		}
		List<String> testList = new ArrayList<String>();
		for(String name : columnNames) {
			testList.add(name);
		}
		List<String> testList2 = new ArrayList<String>();
		for(String code : columnCodes) {
			testList2.add(code);
		}
		// The higher index is removed first so removing it does not shift the lower index.
		if (codeIdx > nameIdx) {
			testList.remove(codeIdx);
			testList2.remove(codeIdx);
			testList.remove(nameIdx);
			testList2.remove(nameIdx);
		} else {
			testList.remove(nameIdx);
			testList2.remove(nameIdx);
			testList.remove(codeIdx);
			testList2.remove(codeIdx);
		}

		if (entrustType == 4 && AppConfig.getFlag() == 8650) {
			testList.add(0, "名称/代码");
		} else {
			testList.add(0, "名称");
		}

		// The merged first column takes code 1037, so names and codes stay the same length, one
		// shorter than before.
		testList2.add(0, "1037");
		columnNames = (String[]) testList.toArray(new String[testList.size()]);
		columnCodes = (String[]) testList2.toArray(new String[testList2.size()]);


	}

	/** 去掉代码列和名称列，把名称/代码列放到第一列  */
	private void adjustHeaderColumns() {
		if (headerNames == null || columnCodes2 == null) {
			return;
		}
		int codeIdx = -1, nameIdx = -1;
		for(int i = 0; i < columnCodes2.length; i++) {
			if (columnCodes2[i].equals("1036")) {
				nameIdx = i;
			}
			if (columnCodes2[i].equals("1037")) {
				codeIdx = i;
			}
		}
		if (codeIdx == -1 || nameIdx == -1) {
			return;
		}
		List<String> testList = new ArrayList<String>();
		for(String name : headerNames) {
			testList.add(name);
		}
		List<String> testList2 = new ArrayList<String>();
		for(String code : columnCodes2) {
			testList2.add(code);
		}
		// Higher index first, as in adjustColumnsForRepay, to keep the second index valid.
		if (codeIdx > nameIdx) {
			testList.remove(codeIdx);
			testList2.remove(codeIdx);
			testList.remove(nameIdx);
			testList2.remove(nameIdx);
		} else {
			testList.remove(nameIdx);
			testList2.remove(nameIdx);
			testList.remove(codeIdx);
			testList2.remove(codeIdx);
		}
		testList.add(0, "名称/代码");

		testList2.add(0, "1037");
		headerNames = (String[]) testList.toArray(new String[testList.size()]);
		columnCodes2 = (String[]) testList2.toArray(new String[testList2.size()]);


	}

	/** 显示合约按钮  */
	private void showContractButton() {
		if (contractButton != null) {
			// -2 marks contract mode; hideContractButton sets it back to -1.
			accountTypeFlag = -2;
			contractButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(contractName)) {
				contractButton.setText(contractName);
			} else {
				contractButton.setText("选择合约编号");
			}
			if (entrustType == 5) {
				fuzzyQueryView.setEtFocusable(true);
				fuzzyQueryView.setEtFocusableInTouchMode(true);
				fuzzyQueryView.requestEtFocus();
			} else {
				// On the non-repay type the code field cannot take focus while a contract is
				// shown.
				fuzzyQueryView.setEtFocusable(false);
			}


		}
	}

	/** 隐藏合约按钮  */
	private void hideContractButton() {
		if (contractButton != null) {
			accountTypeFlag = -1;
			// Compact (large-screen) layouts drop the button's space; others keep it as INVISIBLE
			// to hold the layout.
			if (compactMode) {
				contractButton.setVisibility(View.GONE);
			} else {
				contractButton.setVisibility(View.INVISIBLE);
			}
			fuzzyQueryView.setEtFocusable(true);
			fuzzyQueryView.setEtFocusableInTouchMode(true);
			fuzzyQueryView.requestEtFocus();
			// Clears the static contract selection so onResume and later screens do not reapply
			// it.
			contractName="";
			contractCode="";
			assiNeedRepayment="";
			contractNameView.setText(defaultAmount == null ? "--" : defaultAmount);
		}
	}

}
