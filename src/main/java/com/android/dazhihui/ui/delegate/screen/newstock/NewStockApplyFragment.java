/*
 * Drives a new-share subscription screen: it fills a table of subscribable issues, looks up one
 * issue's name, price and buy limit when a six-character code is typed or a row is tapped, and
 * sends the order after a confirmation dialog. Each network call builds a TradePacket, wraps it in
 * a CryptoPacket array, registers the TradeRequest and sends it. handleResponse then compares the
 * returned request object with the stored request fields to pick its branch. When the boolean
 * resource NEWSHARESUBSCRIPTION is set, becoming visible first asks for a signing status, and the
 * electronic-signature chain runs before the quota list is loaded. Form state (stockCode,
 * marketType, accountCode, buyLimit) is shared by the text watcher, row clicks and responses, and
 * clearForm resets it together.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class NewStockApplyFragment extends TableListScreen {
    private TextView tv_sged;
	private EditText et_code;
	private TextView tv_name;
	private EditText et_price;
	private EditText et_count;
	private TextView tv_ava_count;
	private Button btn;
	private TextView tv_analyse;
	private TextView tv_tip;
	
	/**
	 * These request fields are compared by identity in handleResponse, so each must hold the most
	 * recently sent request of its kind; a newer send replaces the reference and a reply to the
	 * older one falls through every branch.
	 */
	TradeRequest signStatusRequest;
	TradeRequest applyRequest;
	TradeRequest listRequest;

	/**
	 * Market type sent with the order and used to pick the shareholder account; clearForm puts it
	 * back to "3", while lookups and row clicks overwrite it with field 1021, which may be null if
	 * the reply lacks it.
	 */
	private String marketType = "3";
	private String stockCode;
	private String accountCode;
	/**
	 * Holds the smaller of the two server limits as a whole-number string, or "-" when no numeric
	 * limit was found; null means no issue has been looked up since the last clearForm.
	 */
	private String buyLimit;
	private SelfPopwindow tips_popwindow;
	/**
	 * Set by onRowClick just before it writes the code field, so the text watcher skips one
	 * sign-info lookup for data the row already supplied; the watcher clears it again.
	 */
	private boolean flag = false;
	/**
	 * Read from the NEWSHARESUBSCRIPTION boolean resource; it decides whether onVisible starts the
	 * signing-status chain or loads the quota list directly, and whether the agreement link is
	 * shown.
	 */
	private boolean isXDBZ = false;
	private TradeRequest subscribeRequest = null;

	private TextView tv_agreement;
	private TradeRequest sign8Request = null;
	private TradeRequest signRequest = null;
	/**
	 * Kept from signing replies that carried exactly one row; a reply with zero or several rows
	 * leaves the previous value in place.
	 */
	Hashtable<String,String> signStatusRow;
	Hashtable<String,String> signProtocolRow;
	/**
	 * Items parsed from field 1867 of the protocol row by handleSignStatus; only the first item is
	 * acted on.
	 */
	private ArrayList<CashBaoElectronSign.SignItem> arraylist;
	private TradeRequest signSureRequest;
	private SoftKeyboard keyBoard;
	/**
	 * Runs once to build the form: the resource flag must be read before findViews because it
	 * controls the agreement link, and the keyboard must be set up before listeners so the code
	 * field already has its touch handler.
	 */
	@Override
	public void initColumns() {
		isXDBZ = this.getResources().getBoolean(R.bool.NEWSHARESUBSCRIPTION);
		LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.trade_new_stock_entrust, null);
		addContentView(view);
		findViews(view);
		initKeyBoard();
		initListeners();
	}

	/**
	 * With the signing flag set, the quota list is loaded only once the status query reports the
	 * agreement as signed.
	 */
	@Override
	public void onVisible() {
		if ( isXDBZ ) {
			queryStatus();
		} else {
			queryList();
		}
	}

	@Override
	public void onSetupViews() {
	    isOptionMode=true;
	}

	/**
	 * Uses integer division first, so a content height of 503 gives 503 / 5 = 100, then 400 as the
	 * row height.
	 */
	@Override
	public void onTableReady(TableLayoutGroup tableLayout) {
		//设置表格高度
		tableLayout.setContentRowHeight(tableLayout.getContentHeight() / 5 * 4);
	}

	/**
	 * Consumes a code, name and price left in TradeManager once and clears each so it is applied
	 * only once; writing a six-character code fires the text watcher, which starts a sign-info
	 * lookup unless flag is set.
	 */
	@Override
	public void onResponseReceived(TradePacket tPacket, NetRequest req) {
		String stockCode = TradeManager.getInstance().getNewStockCode();
		if (stockCode!=null) {
		    et_code.setText(stockCode);
			TradeManager.getInstance().setNewStockCode(null);
		}
		String stockName = TradeManager.getInstance().getNewStockName();
		if (stockName!=null) {
		    tv_name.setText(stockName);
			TradeManager.getInstance().setNewStockName(null);
		}
		String price = TradeManager.getInstance().getNewStockPrice();
		if (price!=null) {
		    et_price.setText(price);
			TradeManager.getInstance().setNewStockPrice(null);
		}
	}

	/**
	 * Fills the fields the base table request sends; the values match those of requestSignInfo
	 * except that 1206 and 1277 are left empty.
	 */
	@Override
	public TradePacket addRequestParams(TradePacket tPack) {
		tPack.setString("1036", "");//证券代码
		tPack.setString("1022", "");
		tPack.setString("1023", "");
		tPack.setString("1206", "");
		tPack.setString("1277", "");
		tPack.setString("2315", "4");
		tPack.setString("1972", "");
		return tPack;
	}

	/**
	 * Dispatches on which stored request the reply belongs to; the base class handles the reply
	 * first, and a failed connection check stops all branches.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		CryptoPacket cryptoPacket = ((TradeResponse2)response).getTradePack();
		if (!CryptoPacket.checkConnected(cryptoPacket, getActivity())) return;
		TradePacket tPacket;
		
		// Quota list reply: it also triggers the table's own data request before parsing, so the
		// table loads even when the quota reply reports an error.
		if (request==listRequest) {
			requestData(true);
			tPacket = TradePacket.parse(cryptoPacket.getPayload());
			if (!tPacket.isOk()) {
                Toast toast =   Toast.makeText(getActivity(), tPacket.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);	
                toast.show();
                return;
			}
			
			int sz = tPacket.getRowCount();
			
			String elecAmount = "";
		    String scoreAmount = "";
		    String scienceAmount = "";
			 
			// Rows with market type 3 give the electronic and science quotas (fields 1060 and
			// 6288), rows with type 2 give the other quota; a later row of the same type
			// overwrites an earlier one.
			for(int i = 0; i < sz; i++) {
				
				String marketType = tPacket.getString(i, "1021") == null ? "" : tPacket.getString(i, "1021").trim();
				String hqAmount = tPacket.getString(i, "1060") == null ? "" : tPacket.getString(i, "1060").trim();
				if(marketType.equals("3")) {
					elecAmount = hqAmount;
					String kcsz_str1 = Functions.safeString(tPacket.getString(i, "6288")).trim();
					scienceAmount = kcsz_str1;
				} else if(marketType.equals("2")) {
					scoreAmount = hqAmount;
				}
			}
			// Missing quotas show as "0"; the science quota is only displayed when the build
			// supports it.
			if(AppConfig.isSupportTechnology()) {
				String mText = !TextUtils.isEmpty(elecAmount) ? elecAmount : "0";
		        String mText1 = !TextUtils.isEmpty(scoreAmount) ? scoreAmount : "0";
				String mText2 = !TextUtils.isEmpty(scienceAmount) ? scienceAmount : "0";
				tv_sged.setText(getResources().getString(R.string.new_stock_apply_max_hint_with_technology, mText, mText1, mText2));
			} else {
				String mText = !TextUtils.isEmpty(elecAmount) ? elecAmount : "0";
		        String mText1 = !TextUtils.isEmpty(scoreAmount) ? scoreAmount : "0";
				tv_sged.setText(getResources().getString(R.string.new_stock_apply_max_hint, mText, mText1));
			}
			
			
		}else if (request==signStatusRequest) {
			tPacket = TradePacket.parse(cryptoPacket.getPayload());
			if (!tPacket.isOk()) {
				 Toast toast =   Toast.makeText(getActivity(), tPacket.getMessage(), Toast.LENGTH_SHORT);
	                toast.setGravity(Gravity.CENTER, 0, 0);	
	                toast.show();
	                return;
			}
			int rows = tPacket.getRowCount();
			
			if (rows == 0) {
				tv_ava_count.setText(getResources().getString(R.string.new_stock_apply_max_amount,"-"));
			}
			
			
			if (rows > 0) {
				String limitCount1 = tPacket.getString(0, "2323");
				String limitCount2 = tPacket.getString(0, "6138");
				marketType = tPacket.getString(0, "1021");
				String name = tPacket.getString(0, "1037");
				tv_name.setText(name == null ? "" : name);
				String price = tPacket.getString(0, "1116");
				et_price.setText(price != null ? price : "");
				
				Functions.safeString(tPacket.getString(0, "6281"));
				
				// Example: limits "5000.00" and "3000" give "3000"; limits "1000.5" and "2000"
				// give "1000.5", which the split below cuts to "1000". A missing or non-numeric
				// limit gives "-" and a count of 0.
				buyLimit = minNumeric(limitCount1, limitCount2);
				if (buyLimit == null) {
					buyLimit = "-";
					et_count.setText("0");
				} else {
					if (buyLimit.contains(".")) {
						buyLimit = buyLimit.split("\\.")[0];
					}
					et_count.setText(buyLimit);
				}
			     tv_ava_count.setText(getResources().getString(R.string.new_stock_apply_max_amount,buyLimit));
			}
		}
		else if (request==applyRequest) {
			tPacket = TradePacket.parse(cryptoPacket.getPayload());
			if (!tPacket.isOk()) {
				TradeUtils.showErrorDialog(tPacket.getField("6274"), getActivity(), tPacket);
				return;
			}
			if (tPacket.getRowCount() > 0) {
				showMessage("申购成功，委托编号：" + tPacket.getString(0, "1042"));
			}
		}
		else if (request==subscribeRequest) {
		    tPacket = TradePacket.parse(cryptoPacket.getPayload());
	        if (!tPacket.isOk()) {
	            showAlert(tPacket.getMessage());
	            return;
	        }
	        int opFlag = tPacket.getInt(0, "1863");
            String content = tPacket.getString(0, "1208");
            if (opFlag == 0) {
                showSignNowDialog(content);
            } else if (opFlag == 1) {
                queryList();
            }
		}else if (request == signRequest) {
			tPacket = TradePacket.parse(cryptoPacket.getPayload());
	        if (!tPacket.isOk()) {
	            showAlert(tPacket.getMessage());
	            return;
	        }
	        String note = (String) request.getTag();
	        int iCount=tPacket.getRowCount();
            if ( note.equals("1") || note.equals("2") ) {
            	if(iCount>0){
					Hashtable<String, String>[] infos=tPacket.getRows();
					if(infos!=null&&infos.length==1){
						signProtocolRow=infos[0];
					}
				}
            	
	            // Field 1863 is read from row 0 even when there were no rows; the other two values
	            // read here are not used afterwards.
	            int mark = tPacket.getInt(0, "1863");
	            String mTag = tPacket.getString(0, "1864");
	            String mText = tPacket.getString(0, "1865");//电子签名协议书提示
				// Step "1" opens the sign activity only when the protocol is unsigned and a single
				// row was kept; step "2" goes straight to handleSignStatus.
				if ( note.equals("1") ) {
					if ( mark == 0 && signProtocolRow != null ) {
						openElectronSignActivity(signProtocolRow);
					}
				} else if ( signProtocolRow != null ) {
					handleSignStatus(signProtocolRow);
				}
			} else if ( note.equals("0") ) {
				if(iCount>0){
					Hashtable<String, String>[] infos=tPacket.getRows();
					if(infos!=null&&infos.length==1){
						signStatusRow=infos[0];
					}
				}
				int mark = tPacket.getInt(0, "1863");
				String key = tPacket.getString(0, "1864");
				String msg = tPacket.getString(0, "1865");
				// Unsigned status prompts to open the sign activity for the status row; the dialog
				// text is the fixed Chinese message in both branches of the condition. A signed
				// status moves on to the type 8 protocol query with tag "1".
				if ( mark == 0 ) {
					showSignPromptDialog(note, !"您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约约定书》！".equals(msg) ? 
						"您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约约定书》！" : msg);
				} else if ( mark == 1 ) {
					requestSignProtocol("1", 8);
				}
			}

		}
		else if (request==sign8Request) {
			tPacket = TradePacket.parse(cryptoPacket.getPayload());
	        if (!tPacket.isOk()) {
	            showAlert(tPacket.getMessage());
	            return;
	        }
	        String content = tPacket.getString(0, "1208");
			showNoticeThenConfirm(content);
		}
		else if (request==signSureRequest) {
			tPacket = TradePacket.parse(cryptoPacket.getPayload());
	        if (!tPacket.isOk()) {
	            showAlert(tPacket.getMessage());
	            return;
	        }
	        String content = tPacket.getString(0, "1208");
			showAlert(content);
		}
	}

	/**
	 * Non-cancellable prompt: signing starts the type 0 protocol query tagged "0", and postponing
	 * closes the hosting activity, so the screen cannot be used unsigned.
	 */
	private void showSignNowDialog(String infoMsg) {
		ConfirmDialog marginRenewDialog = new ConfirmDialog();
		marginRenewDialog.setTitle(getString(R.string.warn));
		marginRenewDialog.setContentText(infoMsg);
		marginRenewDialog.setConfirmButton("马上签署", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				requestSignProtocol("0", 0);
			}
		});
		marginRenewDialog.setCancelButton("稍后签署", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				getActivity().finish();
			}
		});
		marginRenewDialog.setCancelable(false);
		marginRenewDialog.showIn(getActivity());
	}
	
	/**
	 * Opens the sign activity for the row that matches the step: type "8" uses the protocol row,
	 * type "0" the status row; any other type does nothing when confirmed.
	 */
	private void showSignPromptDialog(String type,String msg) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(getString(R.string.warn));
		dialog.setContentText(msg);
		dialog.setConfirmButton("马上签署", new ConfirmDialog.ConfirmListener(){
			@Override
			public void onListener() {
				if(type.equals("8")){
					openElectronSignActivity(signProtocolRow);
				}else if(type.equals("0")){
					openElectronSignActivity(signStatusRow);
				}

			}
		});
		dialog.setCancelButton("稍后签署", new ConfirmDialog.ConfirmListener(){
			@Override
			public void onListener() {
				getActivity().finish();
			}
		});
		dialog.setCancelable(false);
		dialog.showIn(getActivity());
	}

	/**
	 * Keeps the system keyboard from opening on the code field so the custom SoftKeyboard can be
	 * used; on newer systems it hides the window's soft input and calls
	 * setSoftInputShownOnFocus(false) by reflection, logging any failure.
	 */
	private void disableSoftInput(EditText editText) {
		if (Build.VERSION.SDK_INT<=10) {
               editText.setInputType(InputMethodManager.RESULT_UNCHANGED_SHOWN);
           }else {
               getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
               try {
                   Class<EditText> cls = EditText.class;
                   Method setSoftInputShownOnFocus;
                   setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                   setSoftInputShownOnFocus.setAccessible(true);
                   setSoftInputShownOnFocus.invoke(editText, false);
               } catch (Exception e) {
                   Functions.logException(e);
               }
           }      
	}

	/**
	 * Requests the quota list with function 12558 when TradeUtils.tradeType is 1, otherwise 12556;
	 * the reply fills tv_sged and also starts the table load.
	 */
	private void queryList() {
		TradePacket tPacket = TradeUtils.createPacket(TradeUtils.tradeType == 1 ?
				"12558" : "12556");
		CryptoPacket[] cps = {new CryptoPacket(tPacket.toBytes())};
		listRequest=new TradeRequest(cps);
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	private void findViews(View view) {
		if (view==null) {
			return;
		}
		tv_sged = (TextView) view.findViewById(R.id.tv_sged);
		et_code = (EditText) view.findViewById(R.id.et_code);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		et_price = (EditText) view.findViewById(R.id.et_price);
		et_count = (EditText) view.findViewById(R.id.et_count);
		tv_ava_count = (TextView) view.findViewById(R.id.tv_ava_count);
		btn = (Button) view.findViewById(R.id.btn);
		tv_analyse = (TextView) view.findViewById(R.id.tv_analyse);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		tv_agreement = (TextView) view.findViewById(R.id.tv_agreement);
		if(isXDBZ) {
			tv_agreement.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends function 12796 with 1026 set to 2; its reply decides between the sign-now prompt and
	 * loading the quota list.
	 */
	private void queryStatus() {
		TradePacket tPacket = TradeUtils.createPacket("12796");
		tPacket.setInt("1026",2);
		CryptoPacket[] cps = {new CryptoPacket(tPacket.toBytes())};
		subscribeRequest = new TradeRequest(cps);
		registRequestListener(subscribeRequest);
		sendRequest(subscribeRequest,true);
	}

	/**
	 * The touch listener returns true, so the field's default touch handling never runs; it shows
	 * the custom keyboard and places the cursor from the touch x position itself. The focus
	 * listener hides the keyboard when focus leaves.
	 */
	private void initKeyBoard() {
		disableSoftInput(et_code);
		keyBoard = new SoftKeyboard(getActivity(),getActivity(), et_code, null);
		keyBoard.hide();
		et_code.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.show();
				keyBoard.attachTo(et_code);
				et_code.requestFocus();
				keyBoard.setCursorFromX(event.getX());
				return true;
			}
		});
		et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyBoard.attachTo(et_code);
                    keyBoard.show();
                    keyBoard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            keyBoard.hide();
                        }
                    });
                } else {
                    keyBoard.hide();
                }
            }
        });
	
	}

	/**
	 * Wires the analysis link, tips popup, agreement link, code watcher and order button.
	 */
	private void initListeners() {
		tv_analyse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// A URL stored under NEW_STOCK_URL in preferences wins; an empty or missing one
				// falls back to the string resource.
				String url = AppPreferences.getInstance(getActivity()).getString("NEW_STOCK_URL");
				if (TextUtils.isEmpty(url)) {
					url = getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
				}
				bundle.putString("nexturl", url);
				bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
				intent.putExtras(bundle);
				intent.setClass(getActivity(), NewStockBrowerActivity.class);
				startActivity(intent);
			}
		});
		
		tv_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused after that.
				if (tips_popwindow==null) {
					showTipsPopup();
				}else {
					tips_popwindow.showAt(rootView);
				}
			}
		});
		
		tv_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the protocol query of type 8 tagged "2", which leads to handleSignStatus.
				requestSignProtocol("2", 8);
			}
		});
		
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a full six-character code triggers a lookup. Any other length, including
				// clearing the field, resets all derived state through clearForm.
				if (s.length()==6) {
					stockCode = s.toString();
					if (flag) {
						flag = false;
					} else {
						requestSignInfo();
					}
				}else {
                    clearForm();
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
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showApplyConfirm();
			}
		});
	}

	/**
	 * Validates the form, resolves the shareholder account and shows the order summary; the order
	 * is sent only from the dialog's confirm button.
	 */
	private void showApplyConfirm() {
		if (stockCode == null || et_price.getText().toString().equals("") || et_count.getText().toString().equals("")) {
			showToast("  申购代码、申购价格、申购数量都必须填写。");
			return;
		}
		// Scans accounts from last to first among those whose market matches marketType: the first
		// one flagged "1" in column 2 wins at once, otherwise the last assignment, which is the
		// lowest matching index, is kept. Example: matches at indices 4 and 1 with no flag give
		// index 1; a flag on index 4 gives index 4.
		for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
			if (TradeUtils.accounts[i][0].equals(marketType)) {
				if ("1".equals(TradeUtils.accounts[i][2])) {// 默认股东
					accountCode = TradeUtils.accounts[i][1];
					break;
				} else {
					accountCode = TradeUtils.accounts[i][1];
				}
			}
		}
		if (accountCode == null) {
			showToast("  未匹配到对应的股东账号");
			return;
		}
		String msg = "";
		// The warning only adds text; an order above the limit can still be sent.
		if(buyLimit != null && !buyLimit.equals("") && !buyLimit.equals("-") 
				&& Functions.compare(et_count.getText().toString(), buyLimit)>0) {
			msg = "申购数量大于可申购上限，申购可能不成功。\n";
		}
		final DialogModel dialog=DialogModel.create();
		dialog.add("股东账号:", accountCode);
		dialog.add("申购代码:", stockCode);
		dialog.add("股票名称:", tv_name.getText().toString());
		dialog.add("委托数量:", et_count.getText().toString());
		dialog.add("委托价格:", et_price.getText().toString());
		
		ConfirmDialog confirmDialog=new ConfirmDialog();
		confirmDialog.setTitle("申购");
		confirmDialog.setListData(dialog.getTableList());
		confirmDialog.setContentText(msg + "是否交易？");
		confirmDialog.setConfirmButton("申购", new ConfirmDialog.ConfirmListener(){
			@Override
			public void onListener() {
				// The order is built before the code field is cleared, because clearing fires the
				// watcher and clearForm wipes stockCode, accountCode and the price and count
				// fields.
				requestApply();
				et_code.setText("");
			}
		});
		confirmDialog.setCancelButton(getString(R.string.cancel), null);
		confirmDialog.showIn(getActivity());
	}

	private void requestApply() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		// Also rechecked here because showNoticeThenConfirm and dialogs can reach this path after the
		// state has been reset.
		if (stockCode==null || stockCode.length()<6  || accountCode == null) {
			return;
		}
		// Order function is 12512 when tradeType is 1, otherwise 12508; price and count are sent
		// as typed.
		TradePacket tPacket = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12512" : "12508");
		tPacket.setString("1021", marketType);//市场类别
		tPacket.setString("1019", accountCode);//股东账户
		tPacket.setString("1036", stockCode);//证券代码
		tPacket.setString("1041", et_price.getText().toString());
		tPacket.setString("1040", et_count.getText().toString());
		CryptoPacket[] cps = new CryptoPacket[1];
		cps[0] = new CryptoPacket(tPacket.toBytes());
		applyRequest=new TradeRequest(cps);
		registRequestListener(applyRequest);
		sendRequest(applyRequest, true);
	}
	
	/**
	 * Looks up one issue by code with function 12938 or 12924 depending on tradeType; the reply
	 * goes to the signStatusRequest branch.
	 */
	private void requestSignInfo() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		if (stockCode==null || stockCode.length()<6  ) {
			return;
		}
		TradePacket tPacket = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12938" : "12924");
		tPacket.setString("1036", stockCode);
		tPacket.setString("1022", "");
		tPacket.setString("1023", "");
		tPacket.setString("1206", "0");
		tPacket.setString("1277", "1");
		tPacket.setString("2315", "4");
		tPacket.setString("1972", "");
		
		CryptoPacket[] cps = new CryptoPacket[1];
		cps[0] = new CryptoPacket(tPacket.toBytes());
		signStatusRequest=new TradeRequest(cps);
		registRequestListener(signStatusRequest);
		sendRequest(signStatusRequest, true);
	
	}

	/**
	 * Called whenever the code field is not exactly six characters long, including when it is
	 * cleared by code, so every derived value and the flag return to their defaults.
	 */
	private void clearForm() {
		tv_name.setText("");
		et_price.setText("");
		et_count.setText("");
		tv_ava_count.setText(getResources().getString(R.string.new_stock_apply_max_amount,"-"));
		marketType = "3";
		accountCode = null;
		stockCode = null;
		buyLimit = null;
		flag = false;
	}
	
	
	/**
	 * Public so the host can check for and close the custom keyboard, for example on back presses;
	 * both are no-ops before initKeyBoard has run.
	 */
	public boolean isKeyboardVisible() {
		if (keyBoard != null) {
			return keyBoard.isVisible();
		}
		return false;
	}
	
	public void hideKeyboard() {
		if (isKeyboardVisible()) {
			keyBoard.hide();
		}
	}
	
	private void showTipsPopup() {
		tips_popwindow = new SelfPopwindow(getActivity());
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View vPopWindow = mInflater.inflate(R.layout.newstock_tip_popwin, null);
		tips_popwindow.setContent(vPopWindow);
		// 提示框标题
		tips_popwindow.setTitle("温馨提示");
		// 在根视图中显示提示框
		tips_popwindow.showAt(rootView);
	}

	/**
	 * Compares the two limits as doubles but returns the original string of the smaller one, so
	 * any decimal part survives for the callers to cut; equal values return the first. Null, empty
	 * or unparseable input gives null.
	 */
	public String minNumeric(String limitCount1, String limitCount2) {
		if (limitCount1 == null || limitCount1.equals("") || limitCount2 == null
				|| limitCount2.equals("")) {
			return null;
		}
		double c1 = 0;
		double c2 = 0;
		try {
			c1 = Double.parseDouble(limitCount1);
			c2 = Double.parseDouble(limitCount2);
		} catch (Exception e) {
			return null;
		}
		if (c1 > c2) {
			return limitCount2;
		}
		return limitCount1;
	}

	/**
	 * Confirming returns to showApplyConfirm, which runs its checks again before anything is sent.
	 */
	public void showNoticeThenConfirm(String message) {
		ConfirmDialog confirmDialog=new ConfirmDialog();
		confirmDialog.setTitle(getString(R.string.warn));
		confirmDialog.setContentText(message);
		confirmDialog.setConfirmButton(getString(R.string.confirm),new ConfirmDialog.ConfirmListener(){
			@Override
			public void onListener() {
				showApplyConfirm();
			}
		});
		confirmDialog.showIn(getActivity());
	}
	/**
	 * Function 12376 with 1026 set to the protocol type; the note stored as the request tag is
	 * read back in handleResponse to pick the next step.
	 */
	private void requestSignProtocol(String note, int type) {
		TradePacket tPacket = TradeUtils.createPacket("12376");
		tPacket.setInt("1026", type);
		CryptoPacket[] cps = {new CryptoPacket(tPacket.toBytes())};
		signRequest = new TradeRequest(cps);
		registRequestListener(signRequest);
		signRequest.setTag(note);//标记签署类型
		sendRequest(signRequest, true);
	}
	
	/**
	 * 签署状态1863
	 */
	private void handleSignStatus(Hashtable<String, String> row) {
		String key = Functions.safeString(row.get("1864"));
		String column8 = Functions.safeString(row.get("1867"));
		String arg=Functions.safeString(row.get("1800"));
		if(column8!=null) {
			arraylist = parseSignList(column8);
		}
		// Without a complete group of four fields in column 1867 nothing is done. Only the first
		// item is acted on, and an already signed item needs no request.
		if (arraylist == null || arraylist.isEmpty()) {
			return;
		}
		CashBaoElectronSign.SignItem signItem = arraylist.get(0);
			if ( signItem.signState.equals("0") ) {//未签署
				requestSignConfirm(signItem, key, arg);
			} else if ( signItem.signState.equals("1") ) {//已签署
			}
			
	}
	/**
	 * Splits on character code 2, escaped for the regex, with limit -1 so empty trailing fields
	 * are kept; every four fields form one item and leftover fields are ignored. Example: nine
	 * fields give two items and the ninth is dropped.
	 */
	private ArrayList<CashBaoElectronSign.SignItem> parseSignList(String fromServer) {
		ArrayList<CashBaoElectronSign.SignItem> infos = new ArrayList<CashBaoElectronSign.SignItem>();
		String separator = String.valueOf((char) 2);
		String[] names = fromServer.split("\\" + separator, -1);
		CashBaoElectronSign.SignItem info = null;
		for ( int i = 0, length = names.length / 4; i < length; i++ ) {
			info = new CashBaoElectronSign.SignItem();
			info.signType = names[i * 4 + 0];
			info.protocol = names[i * 4 + 1];
			info.signState = names[i * 4 + 2];
			info.signable = names[i * 4 + 3];
			infos.add(info);
		}
		return infos;
	}
	
	/**
	 * Stops with an alert when field 1863 shows the row as signed or field 1871 is "0"; otherwise
	 * passes the protocol text, product and limit fields to the sign activity, started with
	 * request code 0 so onActivityResult receives its result.
	 */
	private void openElectronSignActivity(Hashtable<String, String> row) {
		String signStatus = Functions.safeString(row.get("1863"));// 签名状态
		if(signStatus.equals("1")) {
			showAlert("\t\t已签署");
			return ;
		}
		if(Functions.safeString(row.get("1871")).equals("0")) {// 是否可签
			showAlert("不允许签约");
			return ;
		}
		String accountType = Functions.safeString(row.get("1021"));//市场类别
		String stockCode = Functions.safeString(row.get("1862"));
		String stockName = Functions.safeString(row.get("1043"));
		
		String signType = Functions.safeString(row.get("1819"));// 签名方式
		String productCode = Functions.safeString(row.get("1090"));// 产品代码
		String productName = Functions.safeString(row.get("1115"));// 产品简称
		String protocolName = Functions.safeString(row.get("1864"));//协议标识
		String promptText = Functions.safeString(row.get("1865"));//签名协议书提示
		String protocolID = Functions.safeString(row.get("1866"));
		String bodyText = Functions.safeString(row.get("1867"));//协议内容
		String callParam = Functions.safeString(row.get("1800"));
		String buyXeDx = Functions.safeString(row.get("6007"));
		String buyXeDr = Functions.safeString(row.get("6008"));

		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", 12376);// 标识
		bundle.putString("id_fundcode", productCode);// 产品代码
		bundle.putString("id_fundcompany", productName);// 产品简称
		bundle.putString("id_document", bodyText);// 签名协议书
		bundle.putString("id_callARG", callParam);// 调用参数字符串
		bundle.putString("id_protocol", protocolName);// 协议标识
		bundle.putString("id_prompttext", promptText);// 签名协议书提示
		bundle.putString("id_signtype", signType);// 签名方式
		bundle.putString("id_accounttype", accountType);// 市场类别
		bundle.putString("id_limits", buyXeDx);
		bundle.putString("id_captial", buyXeDr);

		Intent intent = new Intent(getActivity(), CashBaoElectronSign.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	/**
	 * Sends function 12378 with the protocol key, the item's protocol and the call parameter; the
	 * reply is handled in the signSureRequest branch.
	 */
	private void requestSignConfirm(CashBaoElectronSign.SignItem signItem, String key, String arg) {
		String func = String.valueOf(12378);
		String input_1 = Functions.safeString(key);
		String input_2 = Functions.safeString(signItem.protocol);
		String input_3 = Functions.safeString(arg);
		TradePacket tPacket = TradeUtils.createPacket(func);
		tPacket.setString("1864", input_1);
		tPacket.setString("1868", input_2);
		tPacket.setString("1800", input_3);
		CryptoPacket[] cps = {new CryptoPacket(tPacket.toBytes())};
		signSureRequest = new TradeRequest(cps);
		registRequestListener(signSureRequest);
		sendRequest(signSureRequest, true);
	}
	/**
	 * Result 1 from the sign activity closes the host activity; result 2 repeats the type 8
	 * protocol check tagged "1" when signing is enabled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			getActivity().finish();
		} else if (resultCode == 2 && isXDBZ) {
			requestSignProtocol("1", 8);
		}
	}
	/**
	 * Views exist only after initColumns, so the reset and reload are skipped before that;
	 * clearing the code field here also resets the form through the watcher.
	 */
	@Override
	public void show() {
		super.show();
		if (rootView!=null) {
			resetViews();
			queryList();
		}
	}
	private void resetViews() {
		et_code.setText("");
		tv_sged.setText("");
		tableLayout.clearData();
		tableLayout.postInvalidate();
	}

	/**
	 * flag and accountCode are set before the code is written, so the watcher skips the network
	 * lookup and the account is resolved again on confirm; the row then fills the same fields a
	 * lookup reply would, with the same limit rules as the sign-info branch.
	 */
	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int rowNo, String[] params, String[] values) {
	    String code = tableRow.code;
		flag = true;
		accountCode = null;
		et_code.setText(code == null ? "" : code);
		Hashtable<String, String> mCurHt = getRowData(rowNo);
		String limitCount1 = mCurHt.get("2323");
		String limitCount2 = mCurHt.get("6138");
		marketType = mCurHt.get("1021");
		String name = mCurHt.get("1037");
		tv_name.setText(name == null ? "" : name);
		String price = mCurHt.get("1116");
		et_price.setText(price != null ? price : "");
		buyLimit = minNumeric(limitCount1, limitCount2);
		if (buyLimit == null) {
			buyLimit = "-";
			et_count.setText("0");
		} else {
			if (buyLimit.contains(".")) {
				buyLimit = buyLimit.split("\\.")[0];
			}
			et_count.setText(buyLimit);
		}
		tv_ava_count.setText(getResources().getString(R.string.new_stock_apply_max_amount,buyLimit));
	}

}
