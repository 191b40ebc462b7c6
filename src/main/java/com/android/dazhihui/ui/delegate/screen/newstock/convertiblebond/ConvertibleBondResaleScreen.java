/*
 * Runs a trading form with three modes picked by the "type" argument: 0, 1 and 2, titled 转股, 回售
 * and 回售撤销 in the confirm dialog. Typing a six-digit code, or tapping a row of the inherited
 * table, fills in the security name, the account and the available count. Entering a code starts a
 * name query; its reply can pick the account and then starts an available-count query. The code
 * field, stockCode, stockMarket and resaleStockCode are shared by these steps, and any code that
 * is not six characters long clears them through resetForm. Confirm validates the form, shows a
 * summary dialog and, once accepted, sends one submit packet.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class ConvertibleBondResaleScreen extends TableListScreen implements View.OnClickListener {
    private DropDownEditTextView accountSpinner;
    private LinearLayout gfxzLayout;
    private DropDownEditTextView gfxzSpinner;
    private EditText codeEdit;
    private TextView nameText;
    private TextView availableNameText;
    private EditText numberEdit;
    private TextView availableCountText;
    private TextView tipsText;
    private RelativeLayout numberLayout;
    private ImageView allButton;
    private ImageView halfButton;
    private ImageView thirdButton;
    private ImageView addButton;
    private ImageView decreaseButton;
    private LinearLayout resalePriceLayout;
    private EditText resalePriceEdit;
    private View resalePriceDivider;
    private Button confirmButton;
    private TextView guideText;
    /**
     * Null after resetForm and only set when an account is picked in accountSpinner; while it is
     * null, a name reply chooses the account itself.
     */
    private String resaleStockCode;
    /**
     * 0, 1 or 2 from the "type" argument; it drives labels, which rows are visible, the codes sent
     * and the dialog title.
     */
    private int tradeType = 0;
    private ArrayList<String> gfxzOptions;
    /**
     * Options for gfxzSpinner; submitResale sends the selected index plus one, so 1 for the first
     * entry and 2 for the second.
     */
    private final String[] gfxzNames = new String[]{"无限售流通股", "首发后限售股"};
    /**
     * Holds the TradeUtils.accounts array as it was when the screen was built. Each row is read as
     * [0] and [1], and [2] is the trading-account flag.
     */
    private String[][] stockList = TradeUtils.accounts;
    private String stockMarket = "";
    private String stockCode = "";
    private TradeRequest submitRequest = null;
    private TradeRequest availableRequest = null;
    private TradeRequest nameRequest = null;
    /**
     * True while the code field is being filled from a table row, so the text watcher does not
     * send a name query for it.
     */
    boolean fromListSelection = false;

    @Override
    public void initColumns() {
        // The inflated layout is passed to addContentView and each widget below is looked up from
        // it.
        View layout = layoutInflater.inflate(R.layout.trade_resale_entrust, null);
        addContentView(layout);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments the mode stays 0.
            int i = bundle.getInt("type", 0);
            tradeType = i;
        }
        accountSpinner = (DropDownEditTextView) layout.findViewById(R.id.sp_account);
        // Accounts can only be chosen from the list, not typed.
        accountSpinner.setEditable(false);
        // Loaded before setListeners, so no item-change listener is registered yet when the first
        // selection is set.
        loadAccountList();
        gfxzLayout = (LinearLayout) layout.findViewById(R.id.ll_gfxz);
        gfxzSpinner = (DropDownEditTextView) layout.findViewById(R.id.spinner_gfxz);
        codeEdit = (EditText) layout.findViewById(R.id.et_code);
        nameText = (TextView) layout.findViewById(R.id.tv_name);
        numberEdit = (EditText) layout.findViewById(R.id.et_number);
        numberEdit.setFocusable(true);
        numberEdit.setFocusableInTouchMode(true);
        availableNameText = (TextView) layout.findViewById(R.id.tv_ava_name);
        tipsText = (TextView) layout.findViewById(R.id.tv_tips);
        guideText = (TextView) layout.findViewById(R.id.tv_guide);
        if (TradeUtils.tradeType == 1 && 8635 == AppConfig.getFlag()
                && tradeType == 0) {
            tipsText.setVisibility(View.VISIBLE);
        }
        numberLayout = (RelativeLayout) layout.findViewById(R.id.rltNum);
        availableCountText = (TextView) layout.findViewById(R.id.tv_ava_count);
        allButton = (ImageView) layout.findViewById(R.id.btn_all);
        halfButton = (ImageView) layout.findViewById(R.id.btn_half);
        thirdButton = (ImageView) layout.findViewById(R.id.btn_third);
        addButton = (ImageView) layout.findViewById(R.id.img_add);
        decreaseButton = (ImageView) layout.findViewById(R.id.img_decrease);
        confirmButton = (Button) layout.findViewById(R.id.btn_confirm);
        resalePriceLayout = (LinearLayout) layout.findViewById(R.id.ll_resale_price);
        resalePriceEdit = (EditText) layout.findViewById(R.id.edt_resale_price);
        resalePriceDivider = layout.findViewById(R.id.v_resale_price);
        // In mode 1 the available-count label reads 可售.
        if (tradeType == 1) {
            availableNameText.setText("可售");
        }
        // Mode 2 hides the quantity row; the confirm check and the available-count query both skip
        // quantity in this mode.
        if (tradeType == 2) {
            numberLayout.setVisibility(View.GONE);
        }
        setListeners();
        // Runs last so the form starts empty; with stockCode empty, the gfxz row and the price row
        // are both hidden.
        resetForm();
    }

    @Override
    public void onVisible() {
        requestData(true);
    }

    @Override
    public void onSetupViews() {
        isOptionMode = true;
    }

    private void loadAccountList() {
        // Each entry is the market name of row [0] plus a space plus row [1], for example "<market
        // name> <account>". Later matching relies on this, since it looks for entries that contain
        // both parts.
        ArrayList<String> accountList = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                String optionAccount = TradeUtils.getMarketName(
                        TradeUtils.accounts[i][0])
                        + " " + TradeUtils.accounts[i][1];
                accountList.add(optionAccount);
            }
        }
        accountSpinner.setDataList(accountList, 0, true);
    }

    private void clearCode() {
        // The text watcher sees length 0 and calls resetForm, so this also clears every derived
        // field.
        codeEdit.setText("");
    }

    private void resetForm() {
        // Clearing the flag here means a later six-character edit by the user queries the name
        // again.
        fromListSelection = false;
        numberEdit.setText("");
        resaleStockCode = null;
        nameText.setText("");
        stockMarket = "";
        stockCode = "";
        availableCountText.setText("--");
        updateGfxzVisibility();
        updatePriceVisibility();
    }

    private void setListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only exactly six characters count as a full code. Any other length, including 5 or
            // 7, wipes the name, quantity, account fields and available count. While a row
            // selection is in progress (fromListSelection) a six-character code is not queried,
            // because the row already carries the name.
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 6) {
                    if (!fromListSelection) {
                        queryStockName(s.toString());
                    }
                } else {
                    resetForm();
                }
            }
        });

        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String currentItem, int position) {
                // A null item is ignored, which leaves the current account fields unchanged.
                if (currentItem == null) {
                    return;
                }
                stockCode = TradeUtils.accounts[position][0];
                stockMarket = TradeUtils.accounts[position][1];
                updateGfxzVisibility();
                updatePriceVisibility();
                // Setting resaleStockCode marks the account as picked by the user, so a later name
                // reply will not overwrite stockCode and stockMarket.
                resaleStockCode = TradeUtils.getAccountByMarket(stockCode);
                // Queries again with the current code so the name and available count follow the
                // new account; queryStockName ignores an empty field.
                queryStockName(codeEdit.getText()
                        .toString());
            }
        });

        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        guideText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
    }

    private void submitResale() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // If no account has been set yet, falls back to the row currently selected in
        // accountSpinner, read with the same [0]/[1] layout as the item-change listener.
        if (null != TradeUtils.accounts
                && TradeUtils
                .accounts.length > 0
                && (TextUtils.isEmpty(stockMarket) || TextUtils
                .isEmpty(stockCode))) {
            stockCode = TradeUtils.accounts[accountSpinner
                    .getSelectedItemPosition()][0];
            stockMarket = TradeUtils.accounts[accountSpinner
                    .getSelectedItemPosition()][1];
        }
        String tradeCode;
        // Mode 2 sends "2", mode 1 sends "1", and any other value sends "0".
        if (tradeType == 2) {
            tradeCode = "2";
        } else if (tradeType == 1) {
            tradeCode = "1";
        } else {
            tradeCode = "0";
        }
        TradePacket packet = TradeUtils.createPacket("12174");
        packet.setParam("1026", tradeCode);
        packet.setParam("1021", stockCode);
        packet.setParam("1019", stockMarket);
        // Sent in every mode, even while the gfxz row is hidden; its value is then 1 or whatever
        // index was last selected.
        packet.setParam("2477",
                "" + (gfxzSpinner.getSelectedItemPosition() + 1));
        packet.setParam("1036", codeEdit.getText().toString());
        // Empty when the price row is hidden, because updatePriceVisibility clears this field
        // whenever it hides the row.
        packet.setParam("1041", resalePriceEdit.getText().toString());
        packet.setParam("1040", numberEdit.getText().toString());
        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(
                packet.toBytes())};
        submitRequest = new TradeRequest(requests);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
        // Clearing the code also resets the whole form through the text watcher, ready for the
        // next order.
        clearCode();
    }

    private void updateGfxzVisibility() {
        // The gfxz choice appears only when stockCode is "2" and the mode is not 2.
        if (stockCode.equals("2") && tradeType != 2) {
            // The option list is built once and reused; setDataList below resets the selection to
            // the first entry each time this runs.
            if (gfxzOptions == null) {
                gfxzOptions = new ArrayList<>();
                gfxzOptions.add(gfxzNames[0]);
                gfxzOptions.add(gfxzNames[1]);
                gfxzSpinner.setEditable(false);
            }
            gfxzSpinner.setDataList(gfxzOptions, 0,false);
            gfxzLayout.setVisibility(View.VISIBLE);
        } else {
            gfxzLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is sent when logged out or when the code is empty. The reply is handled in
     * handleResponse under nameRequest.
     */
    private void queryStockName(String code) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(code)) {
            TradePacket packet = TradeUtils.createPacket("11102");
            // An empty value is sent when no account was picked, so the reply itself decides the
            // account.
            packet.setParam("1003", resaleStockCode == null ? "" : resaleStockCode);
            packet.setParam("1036", code);
            CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(
                    packet.toBytes())};
            // Replaces the previous request, so handleResponse, which compares by identity, only
            // acts on a reply to the latest name query.
            nameRequest = new TradeRequest(requests);
            registRequestListener(nameRequest);
            sendRequest(nameRequest, true);
        }
    }

    /**
     * The marketCode argument is sent as "1019" and the stockCode argument, the six-digit security
     * code, as "1036". The field this.stockCode goes separately into "1021".
     */
    private void queryAvailableCount(String marketCode, String stockCode) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(stockCode) || TextUtils.isEmpty(marketCode)) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12124");
        String businessType;
        // Mode 0 uses "30"; modes 1 and 2 use "31", though mode 2 never reaches here from
        // handleResponse.
        if (tradeType == 0) {
            businessType = "30";
        } else {
            businessType = "31";
        }
        packet.setParam("1026", businessType);
        packet.setParam("1021", this.stockCode);
        packet.setParam("1019", marketCode);
        packet.setParam("1036", stockCode);
        packet.setParam("1041", "");
        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(
                packet.toBytes())};
        availableRequest = new TradeRequest(requests);
        registRequestListener(availableRequest);
        sendRequest(availableRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }

        // The reply is parsed before the connection check, but it is acted on only when
        // checkConnected returns true.
        CryptoPacket packet = ((TradeResponse2) response).getTradePack();
        boolean ok = CryptoPacket.checkConnected(packet, getActivity());
        TradePacket parsed = TradePacket.parse(packet.getPayload());
        if (ok) {
            if (request == nameRequest) {
                if (parsed.isSuccess()) {
                    int rowCount = parsed.getRowCount();
                    if (rowCount > 0) {
                        // Only when the user picked no account does the reply's "1021" become
                        // stockCode, which then decides the visible rows and the matching account.
                        if (resaleStockCode == null) {
                            stockCode = Functions
                                    .safeString(parsed.getString(0,
                                            "1021"));
                            updatePriceVisibility();
                            updateGfxzVisibility();
                            if (stockList != null) {
                                // Scans from the last row to the first. The first row found with
                                // flag "1" wins and stops the scan. Otherwise each match
                                // overwrites stockMarket, so the lowest-index match remains.
                                // Example: if rows 1 and 3 match and neither is flagged, row 1 is
                                // used; if row 3 is flagged, row 3 is used.
                                for (int i = stockList.length - 1; i >= 0; i--) {
                                    if (stockList[i][0].equals(stockCode)) {
                                        String isTrdAcc = stockList[i][2];
                                        if (isTrdAcc != null && isTrdAcc.equals("1")) { // 优先选用交易账户字段为1的账户
                                            stockMarket = stockList[i][1];
                                            break;
                                        } else {
                                            stockMarket = stockList[i][1];
                                        }
                                    }
                                }
                            }

                            ArrayList<String> dataList = accountSpinner.getDataList();
                            // Selects the first spinner entry whose text contains both the market
                            // value and the market name, relying on the label format built in
                            // loadAccountList.
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).contains(stockMarket) && dataList.get(i).contains(TradeUtils.getMarketName(stockCode))) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                                    break;
                                }
                            }
                        }

                        nameText.setText(Functions
                                .safeString(parsed.getString(0,
                                        "1037")));
                        // Mode 2 has no quantity row, so no available-count query follows in that
                        // mode.
                        if (tradeType != 2) {
                            queryAvailableCount(stockMarket, codeEdit
                                    .getText().toString());
                        }
                    }
                } else {
                    showToast(parsed.getMessage());
                }
            } else if (request == availableRequest) {
                if (parsed.isSuccess()) {
                    int rowCount = parsed.getRowCount();
                    if (rowCount > 0) {
                        String availableText = Functions
                                .safeString(parsed.getString(0,
                                        "1462"));
                        // An empty count shows "--", which the quick-fill buttons treat as no
                        // count.
                        if (TextUtils.isEmpty(availableText)) {
                            availableText = "--";
                        }
                        availableCountText.setText(availableText);
                    }
                } else {
                    showToast(parsed.getMessage());
                }
            } else if (request == submitRequest) {
                if (parsed.isSuccess()) {
                    // The success message includes the "1042" value of the first row.
                    showMessage("委托请求提交成功。合同号为："
                            + parsed.getString(0, "1042"));
                } else {
                    showMessage(parsed
                            .getMessage());
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        showToast("网络请求超时，请稍候再试。");
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        showToast("网络请求异常，请稍候再试。");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_all) {
            String available = availableCountText.getText().toString();
            numberEdit.requestFocus();
            // "--" or empty fills 0. Otherwise a count such as "1234.00" is parsed as a double and
            // truncated to 1234.
            if (!available.isEmpty() && !"--".equals(available)) {
                long count = Double.valueOf(available).longValue();
                numberEdit.setText(String.valueOf(count));
                numberEdit.setSelection(String.valueOf(count).length());
            } else {
                numberEdit.setText("0");
                numberEdit.setSelection(String.valueOf("0").length());
            }
        } else if (v.getId() == R.id.btn_half) {
            String available = availableCountText.getText().toString();
            numberEdit.requestFocus();
            if (!available.isEmpty() && !"--".equals(available)) {
                // Halves the count and rounds down to a multiple of 100: 1234 / 2 = 617, then 617
                // / 100 = 6, then 6 * 100 = 600.
                long count = Double.valueOf(available).longValue() / 2L / 100L * 100L;
                numberEdit.setText(String.valueOf(count));
                numberEdit.setSelection(String.valueOf(count).length());
            } else {
                numberEdit.setText("0");
                numberEdit.setSelection(String.valueOf("0").length());
            }
        } else if (v.getId() == R.id.btn_third) {
            String available = availableCountText.getText().toString();
            numberEdit.requestFocus();
            if (!available.isEmpty() && !"--".equals(available)) {
                // Same rounding for a third: 1000 / 3 = 333, then 3 * 100 = 300. Any count below
                // 300 gives 0.
                long count = Double.valueOf(available).longValue() / 3L / 100L * 100L;
                numberEdit.setText(String.valueOf(count));
                numberEdit.setSelection(String.valueOf(count).length());
            } else {
                numberEdit.setText("0");
                numberEdit.setSelection(String.valueOf("0").length());
            }
        } else if (v.getId() == R.id.btn_confirm) {
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }

            String number = numberEdit.getText().toString();
            // Quantity is required except in mode 2, where its row is hidden.
            if (tradeType != 2 && TextUtils.isEmpty(number)) {
                showToast("请输入数量。");
                return;
            }
            // The price is required only while its row is shown, matching the conditions in
            // updatePriceVisibility.
            if (resalePriceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(resalePriceEdit.getText().toString())) {
                showToast("请输入回售价格。");
                return;
            }
            StringBuilder content = new StringBuilder();
            content.append("证券名称:")
                    .append(nameText.getText().toString())
                    .append("\n");
            content.append("证券代码:")
                    .append(code)
                    .append("\n");
            content.append("委托数量:")
                    .append(number)
                    .append("\n");
            if (resalePriceLayout.getVisibility() == View.VISIBLE) {
                content.append("回售价格:")
                        .append(resalePriceEdit.getText().toString())
                        .append("\n");
            }
            String dialogTitle;
            if (tradeType == 0) {
                dialogTitle = "转股";
            } else if (tradeType == 2) {
                dialogTitle = "回售撤销";
            } else {
                dialogTitle = "回售";
            }
            // Nothing is sent until the user accepts the dialog; the accept handler calls
            // submitResale, which reads the form again at that moment.
            promptTrade(dialogTitle + "确认", content.toString(),
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    new ConfirmDialog.ConfirmListener() {
                        public void onListener() {
                            submitResale();
                        }
                    }, null, null);
        } else if (v.getId() == R.id.tv_guide) {
            // Opens the guide page in BrowserActivity, passing the address under the "nexturl"
            // key.
            Intent i = new Intent(getActivity(), BrowserActivity.class);
            Bundle arguments = new Bundle();
            arguments.putString("nexturl", "http://resale-guide.example:8901/zg/index.html");
            i.putExtras(arguments);
            this.startActivity(i);
        } else if (v.getId() == R.id.img_add) {
            // An empty quantity counts as 0. The step is 1 for stockCode "23" or "9" when bond
            // trading is enabled, and 10 otherwise. Example: 50 becomes 60.
            double num = DrawUtils.parseDoubleSafe(TextUtils.isEmpty(numberEdit.getText().toString()) ? "0" : numberEdit.getText().toString());
            String text;
            if (AppConfig.isBondTradeEnabled() && ("23".equals(stockCode) || "9".equals(stockCode))) {
                text = DrawUtils.formatNumber(num + 1, "0");
            } else {
                text = DrawUtils.formatNumber(num + 10, "0");
            }
            numberEdit.setText(text);
            numberEdit.setSelection(String.valueOf(text).length());
        } else if (v.getId() == R.id.img_decrease) {
            double num = DrawUtils.parseDoubleSafe(TextUtils.isEmpty(numberEdit.getText().toString()) ? "0" : numberEdit.getText().toString());
            // Decreases by the same step as the add button but never goes below zero. Example:
            // with a step of 10, a value of 5 becomes 0 and a value of 25 becomes 15.
            if (AppConfig.isBondTradeEnabled() && ("23".equals(stockCode) || "9".equals(stockCode))) {
                if (num >= 1) {
                    String text = DrawUtils.formatNumber(num - 1, "0");
                    numberEdit.setText(text);
                    numberEdit.setSelection(String.valueOf(text).length());
                } else {
                    numberEdit.setText("0");
                    numberEdit.setSelection(String.valueOf("0").length());
                }
            } else {
                if (num >= 10) {
                    String text = DrawUtils.formatNumber(num - 10, "0");
                    numberEdit.setText(text);
                    numberEdit.setSelection(String.valueOf(text).length());
                } else {
                    numberEdit.setText("0");
                    numberEdit.setSelection(String.valueOf("0").length());
                }
            }
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] code,
                           String[] name) {
        // The order matters. Clearing first runs resetForm through the watcher, which also clears
        // fromListSelection. The flag is then set so that filling the code below does not start a
        // name query.
        codeEdit.setText("");
        fromListSelection = true;
        Hashtable<String, String> current = getRowData(position);
        String stockCodeValue = current.get("1036");
        String stockNameValue = current.get("1037");
        // Must come after the clear above, because resetForm empties stockMarket and stockCode.
        stockMarket = current.get("1019");
        stockCode = current.get("1021");
        // Sets the current market from the row's "1021" value, converted with Functions.toInt.
        TradeUtils.setCurrentMarket(Functions.toInt(current.get("1021")));
        String availableCountValue = current.get("1061");
        ArrayList<String> dataList = accountSpinner.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).contains(stockMarket) && dataList.get(i).contains(TradeUtils.getMarketName(stockCode))) {
                accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                break;
            }
        }

        // The code and name are filled from the row, so no name or available-count query is sent
        // for a row pick. The count comes from the row's "1061" value, and an empty one shows
        // "--".
        if (!TextUtils.isEmpty(stockCodeValue)) {
            codeEdit.setText(stockCodeValue);
        }
        if (!TextUtils.isEmpty(stockNameValue)) {
            nameText.setText(stockNameValue);
        }
        updatePriceVisibility();
        updateGfxzVisibility();
        if (TextUtils.isEmpty(availableCountValue)) {
            availableCountValue = "--";
        }
        availableCountText.setText(availableCountValue);
    }

    /**
     * The price row is shown only in mode 1, outside flag 8650, with login mode 1, bond trading
     * enabled and stockCode "23" or "9". When hidden, the price text is cleared so that a stale
     * price is not sent.
     */
    public void updatePriceVisibility() {
        if (AppConfig.getFlag() != 8650
                && TradeLogin.loginMode == 1
                && AppConfig.isBondTradeEnabled()
                && ("23".equals(stockCode) || "9".equals(stockCode))
                && tradeType == 1) {
            resalePriceLayout.setVisibility(View.VISIBLE);
            resalePriceDivider.setVisibility(View.VISIBLE);
        } else {
            resalePriceLayout.setVisibility(View.GONE);
            resalePriceDivider.setVisibility(View.GONE);
            resalePriceEdit.setText("");
        }
    }

    @Override
    public void show() {
        super.show();
        // Clearing the code resets the form through the watcher before the data is requested
        // again.
        if (this.codeEdit != null) {
            this.codeEdit.setText("");
        }
        onVisible();
    }

    @Override
    public TradePacket addRequestParams(TradePacket parameters) {
        parameters.setParam("1019", "");
        parameters.setParam("1026", "3");
        parameters.setParam("1206", "");
        parameters.setParam("1277", "");
        return parameters;
    }
}
