/*
 * Lets a user set how a fund pays dividends, choosing between two trade interfaces at several
 * points by testing AppConfig.isSupportFundNewInterface(). Typing six digits into the code box
 * sends a lookup that fills the name box, and on the new interface also stores shareholderAccount.
 * Confirming a dialog sends the change request, built from fundCode, dividendIndex and, for the
 * new interface, shareholderAccount. handleResponse tells replies apart by comparing the request
 * object with the four request fields, so each field must hold the latest request of its kind. A
 * SoftKeyboard replaces the system keyboard for the code box, and Back hides it before leaving the
 * screen.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

public class FundDividendOld extends DelegateBaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    private DzhHeader titleHeader;
    private TradeRequest fundNameRequest;
    private TradeRequest accountRequest;
    private EditText fundCodeEdit;
    private EditText fundNameEdit;
    private Spinner dividendSpinner;
    private Button confirmButton;
    private SoftKeyboard keyboard;
    /**
     * Set only when the code box reaches six characters. Because the confirm button goes on only
     * when the box holds six characters, fundCode then equals the box text that both send methods
     * need.
     */
    private String fundCode = "";
    /**
     * Filled from field 6003 of the account lookup reply and reset to "" whenever the code box is
     * not six characters long. The modify request sends whatever value it holds at that moment.
     */
    private String shareholderAccount;
    private TradeRequest dividendRequest;
    private TradeRequest modifyDividendRequest;
    /**
     * The spinner position, also used as the index into the code array that matches the names
     * shown. For example, position 1 sends "1" on the new interface and "4" on the old one.
     */
    private int dividendIndex = 0;
    // 红利分配方式代码（老版本接口使用）
    private String[] dividendTypeCodes = new String[] { "1", "4" };
    /**
     * Each name array must stay in the same order as its code array, because only the position
     * travels from the spinner to the request.
     */
    private String[] dividendTypeNames = new String[] { "现金分红", "红利再投" };
    // 红利分配方式代码（新版本接口使用）
    private String[] dividendModeCodes = new String[] { "0", "1" };
    private String[] dividendModeNames = new String[] { "份额分红", "现金分红" };

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
        cfg.style = 40;
        cfg.title = "\u5206\u7ea2\u65B9\u5F0F";
        cfg.listener = this;
    }

    @Override
    public void getTitle(DzhHeader commonTitle) {
        this.titleHeader = commonTitle;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_funddividend_old);
        titleHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        titleHeader.setup(this, this);
        
        fundCodeEdit = (EditText) findViewById(R.id.fe_tx1);
        fundNameEdit = (EditText) findViewById(R.id.fe_tx2);
        fundNameEdit.setFocusable(false);
        dividendSpinner = (Spinner) findViewById(R.id.fe_spinner3);
        
        // 根据是否支持基金新接口选择不同的分红方式数据
        ArrayAdapter<String> dividendAdapter;
        if (AppConfig.isSupportFundNewInterface()) {
            // 新版本接口：份额分红(0)、现金分红(1)
            dividendAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, dividendModeNames);
        } else {
            // 老版本接口：现金分红(1)、红利再投(4)
            dividendAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, dividendTypeNames);
        }
        dividendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dividendSpinner.setAdapter(dividendAdapter);
        dividendSpinner.setVisibility(View.VISIBLE);
        // The listener only records the position for the send methods. The confirm dialog reads
        // getSelectedItemPosition() instead.
        dividendSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                dividendIndex = position;
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        
        // Caps the code at six characters, so the length == 6 checks below mean a complete code.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(6);
        fundCodeEdit.setFilters(filters);
        
        fundCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each time the text reaches six characters, a fresh lookup is sent and its
                // request field is replaced. A late reply to an earlier lookup then matches no
                // field in handleResponse and is dropped.
                if (s.length() == 6) {
                    fundCode = s.toString();
                    // 根据是否支持基金新接口选择不同的查询接口
                    if (AppConfig.isSupportFundNewInterface()) {
                        // 新版本接口：查询股东交易账号
                        queryShareholderAccount();
                    } else {
                        // 老版本接口：查询基金信息
                        queryFundName();
                    }
                } else {
                    // Any other length drops the name and the account from the previous code, so
                    // they do not stay once the code changes.
                    fundNameEdit.setText("");
                    shareholderAccount = "";
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        confirmButton = (Button) findViewById(R.id.fe_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code and a wrong-length code each get their own toast. Only a
                // six-character code reaches the dialog.
                String code = fundCodeEdit.getText().toString();
                if (code.length() == 0) {
                    showShortToast("\u3000\u3000\u57FA\u91D1\u4EE3\u7801\u5FC5\u987B\u586B\u5199\u3002");
                } else if (code.length() != 6) {
                    showShortToast("\u3000\u3000\u57FA\u91D1\u4EE3\u7801\u5FC5\u987B\u4E3A\u5B8C\u6574\u76846\u4F4D\u3002");
                } else {
                    DialogModel model = DialogModel.create();
                    model.add("\u64CD\u4F5C\u7C7B\u522B:", "\u5206\u7EA2\u65B9\u5F0F\u8BBE\u7F6E");
                    model.add("\u57FA\u91D1\u4EE3\u7801:", fundCodeEdit.getText().toString());
                    model.add("\u57FA\u91D1\u540D\u79F0:", fundNameEdit.getText().toString());
                    // Picks the name array by the same flag test used for the adapter in init, so
                    // the position indexes the list the user actually saw.
                    model.add("\u5206\u7EA2\u65B9\u5F0F\u8BBE\u7F6E:", (AppConfig.isSupportFundNewInterface() ? dividendModeNames : dividendTypeNames)[dividendSpinner.getSelectedItemPosition()]);
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle("\u5206\u7EA2\u65B9\u5F0F\u63D0\u793A");
                    dialog.setListData(model.getTableList());
                    dialog.setContentText("\u662F\u5426\u786E\u8BA4?");
                    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // 根据是否支持基金新接口选择不同的分红接口
                            if (AppConfig.isSupportFundNewInterface()) {
                                // 新版本接口：修改分红方式
                                sendModifyDividendRequest();
                            } else {
                                // 老版本接口：红利业务
                                sendDividendRequest();
                            }
                        }
                    });
                    dialog.setCancelButton(getString(R.string.cancel), null);
                    dialog.showIn(FundDividendOld.this);
                }
            }
        });
        setupKeyboard();
    }

    /**
     * setText("") fires the code box's TextWatcher with length 0, which also clears the name box
     * and resets shareholderAccount.
     */
    private void clearInputs() {
        fundCodeEdit.setText("");
        fundNameEdit.setText("");
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen. Other tags are ignored, and false is returned either way.
        int tag = ((Integer) view.getTag()).intValue();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    // 基金代码使用自定义键盘输入
    private void setupKeyboard() {
        // Keeps the system keyboard from appearing when the box is focused. Input is left to the
        // SoftKeyboard created next, which starts hidden.
        disableSoftInputOnFocus(fundCodeEdit);
        keyboard = new SoftKeyboard(this, this, fundCodeEdit, null);
        keyboard.hide();
        fundCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.show();
                keyboard.attachTo(fundCodeEdit);
                fundCodeEdit.requestFocus();
                keyboard.setCursorFromX(event.getX());
                // Returning true consumes the touch, so the EditText's own touch handling does not
                // run. The cursor is placed from the touch's x position instead.
                return true;
            }
        });
        fundCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard and sets a dismiss listener that hides it.
                // Losing focus hides it.
                if (hasFocus) {
                    keyboard.attachTo(fundCodeEdit);
                    keyboard.show();
                    SoftKeyboard softKeyboard = keyboard;
                    softKeyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            keyboard.hide();
                        }
                    });
                    return;
                }
                keyboard.hide();
            }
        });
    }

    /**
     * Old-interface request. Does nothing when TradeUtils.isLoggedIn() is false; otherwise it
     * sends fundCode with the type code at dividendIndex and clears the inputs at once, without
     * waiting for the reply.
     */
    private void sendDividendRequest() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        String selectedTypeCode = dividendTypeCodes[dividendIndex];
        TradePacket pack = TradeUtils.createPacket("11914");
        pack.setString("1090", fundCode);
        pack.setString("1096", selectedTypeCode);
        CryptoPacket[] pkgs = new CryptoPacket[] { new CryptoPacket(pack.toBytes()) };
        dividendRequest = new TradeRequest(pkgs);
        registRequestListener(dividendRequest);
        sendRequest(dividendRequest, true);
        clearInputs();
    }

    /**
     * 修改分红方式设置（新版本接口）
     * 使用功能号：12868
     */
    private void sendModifyDividendRequest() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // The packet is built from fundCode and shareholderAccount before clearInputs() runs,
        // because clearing the box resets shareholderAccount through the TextWatcher.
        String selectedModeCode = dividendModeCodes[dividendIndex];
        TradePacket pack = TradeUtils.createPacket("12868");
        pack.setString("6002", fundCode);
        pack.setString("6003", shareholderAccount);
        pack.setString("1096", selectedModeCode);
        pack.setString("2315", "2");
        CryptoPacket[] pkgs = new CryptoPacket[] { new CryptoPacket(pack.toBytes()) };
        modifyDividendRequest = new TradeRequest(pkgs);
        registRequestListener(modifyDividendRequest);
        sendRequest(modifyDividendRequest, true);
        clearInputs();
    }

    /**
     * 查询基金信息（老版本接口）
     * 使用功能号：11916
     */
    private void queryFundName() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket pack = TradeUtils.createPacket("11916");
        pack.setString("1090", fundCode);
        pack.setString("1206", "0");
        pack.setString("1277", "1");
        CryptoPacket[] pkgs = new CryptoPacket[] { new CryptoPacket(pack.toBytes()) };
        fundNameRequest = new TradeRequest(pkgs);
        registRequestListener(fundNameRequest);
        sendRequest(fundNameRequest, true);
    }

    /**
     * 查询股东交易账号和基金信息（新版本接口）
     * 使用功能号：12692
     * 返回：6003（股东交易帐号）、2363（基金名称）
     */
    private void queryShareholderAccount() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket pack = TradeUtils.createPacket("12692");
        pack.setInt("1206", 0);
        pack.setInt("1277", 1);
        pack.setString("6002", fundCode);  // 基金代码
        pack.setString("2315", "2");
        CryptoPacket[] pkgs = new CryptoPacket[] { new CryptoPacket(pack.toBytes()) };
        accountRequest = new TradeRequest(pkgs);
        registRequestListener(accountRequest);
        sendRequest(accountRequest, true);
    }

    /**
     * Checks for null because keyboard exists only after setupKeyboard() runs at the end of init.
     */
    public boolean isKeyboardShowing() {
        return keyboard != null && keyboard.isVisible();
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Prompts only when AppContext reports this activity as current, so a timeout after the
        // user has left does not prompt over another screen.
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Casts every response to TradeResponse2. A reply without a trade packet is ignored.
        CryptoPacket tp = ((TradeResponse2) response).getTradePack();
        if (tp == null) {
            return;
        }
        // Branches compare by reference, so a reply whose request is no longer held in any of the
        // four fields falls through all of them.
        if (request == fundNameRequest) {
            TradePacket resp = TradePacket.parse(tp.getPayload());
            // Fills the name only for an OK reply with at least one row. Otherwise the name box
            // keeps its text.
            if (resp.isOk() && resp.getRowCount() > 0) {
                String name = Functions.nonNull(resp.getString(0, "1091"));
                fundNameEdit.setText(name);
            }
        } else if (request == dividendRequest) {
            TradePacket resp = TradePacket.parse(tp.getPayload());
            // The inputs are cleared again when the reply comes, whatever its outcome. Success
            // shows field 1208 of the first row, and failure shows the reply's message.
            clearInputs();
            if (resp.isOk()) {
                String msg = Functions.nonNull(resp.getString(0, "1208"));
                showMessage(msg, true);
            } else {
                promptTrade(resp.getMessage());
            }
        } else if (request == accountRequest) {
            TradePacket resp = TradePacket.parse(tp.getPayload());
            // A failed or empty reply leaves shareholderAccount unchanged, which after a code
            // change is the "" set by the TextWatcher.
            if (resp.isOk() && resp.getRowCount() > 0) {
                // 新版本接口返回字段：2363=基金名称，6003=股东交易帐号
                String fundName = Functions.nonNull(resp.getString(0, "2363"));
                fundNameEdit.setText(fundName);
                // 保存股东交易账号供后续修改分红方式使用
                shareholderAccount = Functions.nonNull(resp.getString(0, "6003"));
            }
        } else if (request == modifyDividendRequest) {
            TradePacket resp = TradePacket.parse(tp.getPayload());
            // Handled the same way as the old-interface reply above.
            clearInputs();
            if (resp.isOk()) {
                String msg = Functions.nonNull(resp.getString(0, "1208"));
                showMessage(msg, true);
            } else {
                promptTrade(resp.getMessage());
            }
        }
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        titleHeader.refreshLookFace();
    }

    @Override
    public void onBackPressed() {
        // The first Back only hides an open keyboard. A second Back leaves the screen.
        if (isKeyboardShowing()) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard() {
        keyboard.hide();
    }

    private void disableSoftInputOnFocus(EditText editText) {
        // On SDK 10 and below, an input type of 0 stops the system keyboard. Newer versions hide
        // soft input for the whole window and call setSoftInputShownOnFocus(false) by reflection,
        // logging and ignoring any failure, such as the method not being found.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }
}
