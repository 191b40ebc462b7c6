/*
 * Lets the user subscribe to a convertible bond. The base table screen lists the bonds that can be
 * subscribed; the user either taps a row or types a six-digit code on the in-app keyboard, and a
 * query then fills in the name, price and quota. A confirm dialog sends the order. The query and
 * submit requests are kept in fields so that handleResponse can tell their replies apart.
 * bondCode, marketType, maxQuota, shareholderAccount and skipNextQuery are shared between the
 * listeners, the responses and the row clicks, and clearInputs resets them whenever the code is
 * not six characters long.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class BondSubscribeFragment extends TableListScreen {

	/**
	 * Market of the selected bond. It is overwritten by the query reply or by a row click, and
	 * clearInputs resets it to "3". showApplyConfirm uses it to pick the shareholder account, and
	 * it is sent as field 1021.
	 */
	private String marketType = "3";
	// 代码
	private EditText codeEdit = null;
	// 名称
	private TextView nameView = null;
	// 价格
	private EditText priceEdit = null;
	// 数量
	private EditText countEdit = null;
	// 股东账号
	private String shareholderAccount = null;
	// 可申购上限
	private String maxQuota = null;
	// 申购按钮
	private Button submitButton = null;
	private String bondCode;
	/**
	 * handleResponse matches replies to these two fields by identity. Each send replaces the
	 * field, so a reply to an earlier request matches neither branch and only gets the base-class
	 * handling.
	 */
	TradeRequest queryRequest;
	TradeRequest submitRequest;
    //应用键盘
    private SoftKeyboard keyboardPopup;
    // 从列表选中代码时跳过一次查询
    private boolean skipNextQuery = false;


	@Override
	public void initColumns() {
		// bindViews must run before setupKeyboard and bindListeners, because both of them
		// dereference codeEdit and submitButton.
		LinearLayout lly = (LinearLayout) layoutInflater.inflate(R.layout.trade_new_stock_entrust, null);
		addContentView(lly);
		bindViews(lly);
		setupKeyboard();
        bindListeners();
	}

	@Override
	public TradePacket addRequestParams(TradePacket tradePacket) {
	    // Uses the same field set as queryBondInfo, but leaves the bond code (1036) blank and
	    // sends 1206 and 1277 empty instead of "0" and "1".
	    tradePacket.setField("1036", "");
	    tradePacket.setField("1022", "");
	    tradePacket.setField("1023", "");
	    tradePacket.setField("1206", "");
	    tradePacket.setField("1277", "");
	    tradePacket.setField("2315", "4");
	    tradePacket.setField("1972", "");
	    tradePacket.setField("1026", "2");
	    return tradePacket;
	}

	@Override
	public void onVisible() {
		requestData(true);
	}

	public void hideKeyboard() {
		if(isKeyboardVisible()){
			keyboardPopup.hide();
		}
	}

	public boolean isKeyboardVisible() {
        if (keyboardPopup != null) {
            if (keyboardPopup.isVisible()) {
                return true;
            }
        }
        return false;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		final TradeResponse2 trade = (TradeResponse2) response;
		CryptoPacket packet = trade.getTradePack();
		// When checkConnected reports failure, neither reply is parsed.
		if (!CryptoPacket.checkConnected(packet, getActivity())) {
			return;
		}
		if (request == queryRequest) {
			TradePacket tp = TradePacket.fromBytes(packet.getPayload());
			if (!tp.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), tp.getErrorMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// Only the first row is used, because of the break below. An empty result leaves
				// the current fields as they are.
				int count = tp.getRowCount();
				for (int i = 0; i < count; i++) {
					String quota = tp.getField(i, "2323");
					marketType = tp.getField(i, "1021");
					String name = tp.getField(i, "1037");
					nameView.setText(name == null ? "" : name);
					String price = tp.getField(i, "1116");
					priceEdit.setText(price == null ? "" : price);
					maxQuota = quota;
					if (maxQuota == null) {
						// "-" marks an unknown quota and turns off the over-quota warning in
						// showApplyConfirm.
						maxQuota = "-";
					} else if (maxQuota.contains(".")) {
						// Drops the fractional part so that compareNumber works on whole units,
						// for example "1000.00" becomes "1000".
						maxQuota = maxQuota.split("\\.")[0];
					}
					break;
				}
			}
		} else if (request == submitRequest) {
			TradePacket tp = TradePacket.fromBytes(packet.getPayload());
			if (!tp.isSuccess()) {
				showMessage(tp.getErrorMessage());
			} else {
				int count = tp.getRowCount();
				// Only the first row's entrust number is shown. With zero rows the success case
				// shows no message.
				for (int i = 0; i < count; i++) {
					String NoOfEntrust = tp.getField(i, "1042");
					showMessage("申购成功，委托编号：" + NoOfEntrust);
					break;
				}
			}
		}
	}

	@Override
	public void onSetupViews() {
		isOptionMode = true;
	}

	@Override
	public void onBackPressed() {
		// A back press closes the custom keyboard first and only leaves the screen when the
		// keyboard is already hidden.
		if(isKeyboardVisible()){
			hideKeyboard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void show() {
		super.show();
		// The refresh is skipped until the view has been created.
		if(this.rootView != null){
			refreshData();
		}
	}

	private void bindViews(View view) {
		if (view == null) {
			return;
		}
		codeEdit = (EditText) view.findViewById(R.id.et_code);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		priceEdit = (EditText) view.findViewById(R.id.et_price);
		countEdit = (EditText) view.findViewById(R.id.et_count);
		submitButton = (Button) view.findViewById(R.id.btn);

		TextView tv_sgdm = (TextView) view.findViewById(R.id.tv_sgdm);
		tv_sgdm.setText("申购债券");
		codeEdit.setHint("请点击选择下方可申购债券");
		TextView tv_ava_count = (TextView) view.findViewById(R.id.tv_ava_count);
		TextView tv_analyse = (TextView) view.findViewById(R.id.tv_analyse);
		TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		// Hides the rows of the shared layout that this screen does not use. The available-count
		// view is made INVISIBLE, so it keeps its space, while the others are GONE.
		view.findViewById(R.id.ll_sged).setVisibility(View.GONE);
		tv_ava_count.setVisibility(View.INVISIBLE);
		tv_tip.setVisibility(View.GONE);
		tv_analyse.setVisibility(View.GONE);
	}

    private void setupKeyboard(){
        // Suppresses the system input method so that only SoftKeyboard edits the code field.
        disableSoftInput(codeEdit);
        keyboardPopup = new SoftKeyboard(getActivity(), getActivity(), codeEdit, null);
        keyboardPopup.hide();
        codeEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the EditText's own touch handling never
                // runs. The cursor is placed from the touch's x position instead.
                keyboardPopup.show();
                keyboardPopup.attachTo(codeEdit);
                codeEdit.requestFocus();
                keyboardPopup.setCursorFromX(event.getX());
                return true;
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardPopup.attachTo(codeEdit);
                    keyboardPopup.show();
                    keyboardPopup.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {

                        @Override
                        public void onDismiss() {
                            keyboardPopup.hide();
                        }
                    });
                } else {
                    // 失去焦点
                    keyboardPopup.hide();
                }
            }
        });
    }

	private void disableSoftInput(EditText editText){
		// On API 10 and below the input type is set to TYPE_NULL. On newer versions the window
		// state is hidden and setSoftInputShownOnFocus(false) is called by reflection. A failure
		// there is only logged.
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> clazz = EditText.class;
				Method method = clazz.getMethod("setSoftInputShownOnFocus",boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
				Functions.logException(e);
			}
		}
	}

	private void bindListeners() {
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an exactly six-character code triggers a query. For example, "11012" clears
				// the form, and typing the sixth digit queries. When a row click has set
				// skipNextQuery, that one query is skipped because the row already supplies the
				// data.
				if (s.length() == 6) {
					bondCode = s.toString();
					if(skipNextQuery){
						skipNextQuery = false;
					}else{
						queryBondInfo();
					}
				} else {
					// 输入框不是6位代码则恢复所有默认值
					clearInputs();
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
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                showApplyConfirm();
			}
		});
	}

    private void showApplyConfirm() {
        // bondCode is null whenever the code field does not hold six characters.
        if (bondCode == null) {
            showToast("  申购代码、申购价格、申购数量都必须填写。");
            return;
        }
        String price = priceEdit.getText().toString();
        String amount = countEdit.getText().toString();
        if (price.equals("") || amount.equals("")) {
            showToast("  申购代码、申购价格、申购数量都必须填写。");
            return;
        }
        int len = TradeUtils.accounts.length;
        // 优先取标记为"1"的账号，否则取列表中第一个匹配的账号
        for (int i = len - 1; i >= 0; i--) {
            if (TradeUtils.accounts[i][0].equals(marketType)) {
                if ("1".equals(TradeUtils.accounts[i][2])) {
                    shareholderAccount = TradeUtils.accounts[i][1];
                    break;
                } else {
                    shareholderAccount = TradeUtils.accounts[i][1];
                }
            }
        }
        if (shareholderAccount == null) {
            showToast("  未匹配到对应的股东账号");
            return;
        }
        String head = "";
        // The quota check is skipped when the quota is null, empty or "-". For example, a count of
        // 2000 against a quota of "1000" gives a positive compare and adds the warning line.
        if (maxQuota != null && !maxQuota.equals("") && !maxQuota.equals("-")) {
            if (Functions.compareNumber(countEdit.getText().toString(), maxQuota).intValue() > 0) {
                head = "申购数量大于可申购上限，申购可能不成功。\n";
            }
        }
        DialogModel model = DialogModel.create();
        model.add("股东账号:", shareholderAccount);
        model.add("申购代码:", bondCode);
        model.add("股票名称:", nameView.getText().toString());
        model.add("委托数量:", countEdit.getText().toString());
        model.add("委托价格:", priceEdit.getText().toString());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("申购");
        confirmDialog.setListData(model.getTableList());
        StringBuilder sb = new StringBuilder(head).append("是否交易？");
        confirmDialog.setContentText(sb.toString());
        confirmDialog.setConfirmButton("申购", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // submitApply must run before the field is cleared. Clearing triggers clearInputs,
                // which nulls bondCode and shareholderAccount, and submitApply requires both.
                submitApply();
                codeEdit.setText("");
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(getActivity());
    }

	private void queryBondInfo() {
		if (TradeUtils.isLoggedIn()) {
			if (bondCode == null || bondCode.length() < 6) {
				return;
			}
			// The function code depends on tradeType. Field 1036 carries the typed bond code.
			TradePacket tradePacket = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12938" : "12924");
			tradePacket.setField("1036", bondCode);
			tradePacket.setField("1022", "");
			tradePacket.setField("1023", "");
			tradePacket.setField("1206", "0");
			tradePacket.setField("1277", "1");
			tradePacket.setField("2315", "4");
			tradePacket.setField("1972", "");
			tradePacket.setField("1026", "2");
			CryptoPacket[] cts = { new CryptoPacket(tradePacket.toBytes()) };
			queryRequest = new TradeRequest(cts);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
	}

	private void submitApply() {
		if (TradeUtils.isLoggedIn()) {
			if (bondCode == null || bondCode.length() < 6 || shareholderAccount == null) {
				return;
			}
			TradePacket tradePacket = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12512" : "12508");
			// Price and count go out exactly as typed. Their only check was the non-empty test in
			// showApplyConfirm.
			tradePacket.setField("1021", marketType);
			tradePacket.setField("1019", shareholderAccount);
			tradePacket.setField("1036", bondCode);
			tradePacket.setField("1041", priceEdit.getText().toString());
			tradePacket.setField("1040", countEdit.getText().toString());
			CryptoPacket[] cts = { new CryptoPacket(tradePacket.toBytes()) };
			submitRequest = new TradeRequest(cts);
			registRequestListener(submitRequest);
			sendRequest(submitRequest, true);
		}
	}

	private void clearInputs() {
		nameView.setText("");
		priceEdit.setText("");
		countEdit.setText("");
		// countEdit is cleared as well, so a new bond always starts with an empty quantity.
		marketType = "3";
		shareholderAccount = null;
		bondCode = null;
		maxQuota = null;
        skipNextQuery = false;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 e, int index, String[] data, String[] headers) {
        String code = e.code;
        // The flag is set before setText so that the text listener skips its query. If the code is
        // not six characters, clearInputs resets the flag, and the row's fields are still filled
        // in below.
        skipNextQuery = true;
        // Reset so that showApplyConfirm picks the account again for this row's market.
        shareholderAccount = null;
        codeEdit.setText(code == null ? "" : code);
        Hashtable<String, String> map = getRowData(index);
        String quota = map.get("2323");
        // A row without field 1021 leaves marketType null. No account can then match, and
        // showApplyConfirm stops with a toast.
        marketType = map.get("1021");
        String name = map.get("1037");
        nameView.setText(name == null ? "" : name);
        String price = map.get("1116");
        priceEdit.setText(price == null ? "" : price);
        maxQuota = quota;
        if (maxQuota == null) {
            maxQuota = "-";
        } else if (maxQuota.contains(".")) {
            maxQuota = maxQuota.split("\\.")[0];
        }
	}

	@Override
	public void onTableReady(TableLayoutGroup tableLayoutGroup) {
		// Integer arithmetic: a content height of 500 gives a row height of 4 * 100 = 400.
		tableLayoutGroup.setContentRowHeight(4 * (tableLayoutGroup.getContentHeight() / 5));
	}

}
