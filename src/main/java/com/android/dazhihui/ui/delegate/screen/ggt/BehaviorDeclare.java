/*
 * Runs a trading screen where the user picks a shareholder account, enters a 5-character security
 * code, and submits a corporate-action declaration to the server. Typing a full code sends a stock
 * lookup, and its reply fills the security name and moves the account spinner to a matching
 * account. Confirming shows a summary dialog and then sends the declaration request. Every server
 * reply arrives in handleResponse and is routed by comparing the request object with the three
 * stored request fields. The shared `accounts` table and the parallel name/code arrays tie the
 * spinners to the values that are sent.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * Acts as its own header listener, so back presses and title setup from DzhHeader come back to
 * this activity.
 */
public class BehaviorDeclare extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    // 股东账号、证券代码选择布局
    private Spinner accountSpinner;
    private EditText codeEdit;
    private EditText codeNameEdit;
    private Button searchButton;
    // 数量输入布局
    private LinearLayout declareNumLayout;
    private EditText behaviorCodeEdit;
    private EditText declareNumEdit;
    // 业务类别、申报类别选择布局
    private Spinner businessTypeSpinner;
    private Spinner declareTypeSpinner;
    // 按钮布局
    private Button okButton;
    private Button clearButton;

    /**
     * Rows of [value of field 1021, account number from 1019, status from 1394]; null until loaded
     * from the cached menu or from the account reply. The spinner, the search intent, the confirm
     * dialog and the submit packet all index it by the account spinner position.
     */
    private String[][] accounts;
    /**
     * Parallel to businessTypeCodes: the business spinner position indexes both, so the two arrays
     * must keep the same length and order.
     */
    private String[] businessTypeNames = { "H63-公司收购", "H64-公开招股", "H65-供股行权",
            "H66-红利现金选择权" }; // 业务名称
    /**
     * Parallel to declareTypeCodes; the entry whose code is "2" is treated as the query type,
     * which needs no quantity.
     */
    private String[] declareTypeNames = { "申报", "撤销", "查询" }; // 申报类别名称
    private String[] businessTypeCodes = { "H63", "H64", "H65", "H66" }; // 业务参数
    private String[] declareTypeCodes = { "0", "1", "2" }; // 申报类别参数
    private String stockCode = ""; // 股票代码	
    /**
     * Read from the launching intent's extras; stays 0 when no extras are passed.
     */
    private int shSzType; // 沪港通、深港通标志，0为沪港通，1为深港通

    /**
     * Kept so handleResponse can tell the replies apart by reference; each send replaces the
     * previous request object.
     */
    private TradeRequest stockInfoRequest;
    private TradeRequest accountsRequest;
    private TradeRequest submitRequest;

    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        // Views must be bound before initSpinners uses them, and listeners are added last so the
        // clearing done during setup does not fire the code watcher.
        super.init(savedInstanceState);
        setContentView(R.layout.hgt_behaviordeclare_layout);
        bindViews();
        initSpinners();
        bindListeners();
    }

    // 绑定控件
    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.behaviordeclare_mainmenu_upbar);
        header.setup(this, this);
        // 股东账号、证券代码选择布局
        accountSpinner = (Spinner) findViewById(R.id.behavior_sp_account);
        codeEdit = (EditText) findViewById(R.id.behavior_code);
        codeNameEdit = (EditText) findViewById(R.id.behavior_codeName);
        searchButton = (Button) findViewById(R.id.behavior_search);
        // For this flag only the button label changes; the button still opens the same info
        // screen.
        if (AppConfig.getFlag() == 8615) {
            searchButton.setText("通知信息");
        }
        // 数量输入布局
        declareNumLayout = (LinearLayout) findViewById(R.id.behavior_declareNumLayout);
        businessTypeSpinner = (Spinner) findViewById(R.id.behavior_bussiness_type);
        declareTypeSpinner = (Spinner) findViewById(R.id.behavior_declare_type);
        behaviorCodeEdit = (EditText) findViewById(R.id.behavior_behaviorCode);
        declareNumEdit = (EditText) findViewById(R.id.behavior_declareNum);
        // 按钮布局
        okButton = (Button) findViewById(R.id.behavior_ok);
        clearButton = (Button) findViewById(R.id.behavior_clear);
    }

    // 初始化Spinner
    private void initSpinners() {
        // With no extras shSzType keeps its default of 0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            shSzType = bundle.getInt("sh_sz_type");
        }

        // The text watcher is not attached yet, so clearing the code does not clear the derived
        // fields; clearInputs is called directly.
        clearCodeInput();
        clearInputs();

        // These flags drop the cancel type and keep only declare and query. The codes stay aligned
        // with the names, so "2" is now at index 1 and the position lookups still work.
        if (AppConfig.getFlag() == 8661
                || AppConfig.getFlag() == 8626
                || AppConfig.getFlag() == 8659
                || AppConfig.getFlag() == 8646
                || AppConfig.getFlag() == 8662) {
            declareTypeNames = new String[2]; // 申报类别名称
            declareTypeCodes = new String[2]; // 申报类别参数
            declareTypeNames[0] = "申报";
            declareTypeNames[1] = "查询";
            declareTypeCodes[0] = "0";
            declareTypeCodes[1] = "2";
        }

        // For Shenzhen-Hong Kong, flags 10 and 11 rewrite the four entries in place in a new
        // order; other flags replace both arrays with three entries, and H65 is then not offered.
        if (shSzType == 1) {
            if (AppConfig.getGtFlag() == 10
                    || AppConfig.getGtFlag() == 11) {
                businessTypeNames[0] = "收购保管";
                businessTypeNames[1] = "供股申报业务";
                businessTypeNames[2] = "红利选择权申报";
                businessTypeNames[3] = "公开配售申报业务";
                businessTypeCodes[0] = "H63";
                businessTypeCodes[1] = "H65";
                businessTypeCodes[2] = "H66";
                businessTypeCodes[3] = "H64";
            } else {
                businessTypeNames = new String[3]; // 业务名称
                businessTypeCodes = new String[3]; // 业务参数
                businessTypeNames[0] = "收购保管";
                businessTypeNames[1] = "配股认购";
                businessTypeNames[2] = "红利选择权申报";
                businessTypeCodes[0] = "H63";
                businessTypeCodes[1] = "H64";
                businessTypeCodes[2] = "H66";
            }
        }

        // Under flag 8659 the accounts come from the server, so the spinner is filled later in
        // handleResponse. Otherwise the cached menu lists are read, and when that list is null the
        // menu items are classified once more and read again.
        if (AppConfig.getFlag() == 8659) {
            queryAccounts();
        } else {
            // 初始化Spinner
            accounts = getGgtAccounts(shSzType);
            if (accounts == null) { // 若为空则重新获取
                GgtTradeMenu.classifyMenuItems();
                accounts = getGgtAccounts(shSzType);
            }
            fillAccountSpinner(accounts);
        }

        ArrayAdapter<String> businessTypeNameAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, businessTypeNames);
        businessTypeNameAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessTypeSpinner.setAdapter(businessTypeNameAdapter);
        businessTypeSpinner.setSelection(0);

        ArrayAdapter<String> declareTypeNameAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, declareTypeNames);
        declareTypeNameAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        declareTypeSpinner.setAdapter(declareTypeNameAdapter);
        declareTypeSpinner.setSelection(0);
        declareTypeSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                // The position indexes declareTypeCodes, which matches the adapter order; choosing
                // the query type hides the quantity row.
                if (declareTypeCodes[position].equals("2")) {
                    declareNumLayout.setVisibility(View.GONE);
                } else {
                    declareNumLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // 绑定监听器
    private void bindListeners() {
        // 设置证券代码响应事件
        InputFilter[] filters = { new InputFilter.LengthFilter(5) };
        // Limits the code to 5 characters, which is the length the watcher waits for.
        codeEdit.setFilters(filters);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Only a complete 5-character code hides the keyboard and sends the lookup. Any
                // shorter text, including the empty text set by clearCodeInput, wipes the name,
                // behavior code and quantity so stale lookup results are not left on screen.
                if (s.length() == 5) {
                    stockCode = s.toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    queryStockInfo(false);
                } else {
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

        // 公司行为查询
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BehaviorDeclare.this,
                        BehaviorInfo.class);
                Bundle bundle = new Bundle();
                // Uses the current text, which may be shorter than 5 characters or empty. Account
                // fields are sent only when at least one account is loaded. Results come back
                // through onActivityResult.
                stockCode = codeEdit.getText().toString();
                bundle.putString("code", stockCode);
                bundle.putInt("sh_sz_type", shSzType);
                if (accounts != null && accounts.length > 0) {
                    bundle.putString("AccountType",
                            accounts[accountSpinner.getSelectedItemPosition()][0]);
                    bundle.putString("AccountCode",
                            accounts[accountSpinner.getSelectedItemPosition()][1]);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });

        // 确定委托
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeclare();
            }
        });
        // 清空
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCodeInput();
            }
        });
    }

    /**
     * Clears only the fields derived from or tied to the code; the code field and the spinners are
     * left as they are.
     */
    private void clearInputs() {
        codeNameEdit.setText("");
        behaviorCodeEdit.setText("");
        declareNumEdit.setText("");
    }

    // 查询股东账户
    private void queryAccounts() {
        // Sends the account query with no extra fields; the reply is filtered by market and stored
        // in handleResponse.
        TradePacket tradePacket = TradeUtils.createPacket("11154");
        CryptoPacket pack1 = new CryptoPacket(tradePacket.toBytes());
        accountsRequest = new TradeRequest(new CryptoPacket[] { pack1 });
        registRequestListener(accountsRequest);
        sendRequest(accountsRequest);
    }

    // 确认申报
    private void confirmDeclare() {
        // The length check runs first, so the empty-code tests below only matter for the message
        // text. The quantity is required unless the query type is selected.
        if (codeEdit.getText().length() < 5) {
            showShortToast("请输入5位股票代码。");
            return;
        }

        if (declareTypeCodes[declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            if (codeEdit.getText().toString().equals("")
                    || behaviorCodeEdit.getText().toString().equals("")) {
                showShortToast("请输入股票代码、行为代码。");
                return;
            }
        } else {
            if (codeEdit.getText().toString().equals("")
                    || behaviorCodeEdit.getText().toString().equals("")
                    || declareNumEdit.getText().toString().equals("")) {
                showShortToast("请输入股票代码、行为代码、申报数量。");
                return;
            }
        }

        // Guards the account indexing used in the dialog and on submit; for example, with flag
        // 8659 this fires if the account reply has not arrived yet.
        if (accounts == null || accounts.length == 0) {
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }

        DialogModel dialog = DialogModel.create();
        if (accounts != null)
            dialog.add("股东账号:", accounts[accountSpinner
                    .getSelectedItemPosition()][1]);
        dialog.add("证券代码:", codeEdit.getText().toString());
        dialog.add("证券名称:", codeNameEdit.getText().toString());
        // The spinner positions index the parallel name arrays, so the dialog shows the same
        // choice that submitEntrust will send as a code.
        dialog.add("业务类型:", businessTypeNames[businessTypeSpinner.getSelectedItemPosition()]);
        dialog.add("申报类型:", declareTypeNames[declareTypeSpinner.getSelectedItemPosition()]);
        dialog.add("公司行为代码:", behaviorCodeEdit.getText().toString());

        // The quantity row appears only for declare and cancel types, matching the hidden layout
        // for queries.
        if (!declareTypeCodes[declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            dialog.add("申报数量:", declareNumEdit.getText().toString());
        }

        ConfirmDialog dialog2 = new ConfirmDialog();
        dialog2.setTitle("委托确认");
        dialog2.setListData(dialog.getTableList());
        dialog2.setContentText("是否确认申报？");
        dialog2.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // The order matters: submitEntrust reads the code, behavior code and quantity
                // before clearCodeInput empties the code, which through the watcher also wipes
                // those fields.
                submitEntrust();
                clearCodeInput();
            }
        });
        dialog2.setCancelButton("取消", null);
        dialog2.showIn(this);
    }

    // 委托提交
    private void submitEntrust() {
        // The same guard as in confirmDeclare, repeated because this runs later from the dialog
        // callback.
        if (accounts == null || accounts.length == 0) {
            return;
        }

        // For the query type the quantity is sent as an empty string, even if text remains in the
        // hidden field.
        String declareNum = "";
        if (!declareTypeCodes[declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            declareNum = declareNumEdit.getText().toString();
        }
        String code = codeEdit.getText().toString();
        TradePacket tradePacket = TradeUtils.createPacket("12772");
        tradePacket.put("1021", accounts[accountSpinner.getSelectedItemPosition()][0]);
        tradePacket.put("1019", accounts[accountSpinner.getSelectedItemPosition()][1]);
        tradePacket.put("1036", code);
        tradePacket.put("6034", behaviorCodeEdit.getText().toString());
        tradePacket.put("1738", businessTypeCodes[businessTypeSpinner.getSelectedItemPosition()]);
        tradePacket.put("6035", declareTypeCodes[declareTypeSpinner.getSelectedItemPosition()]);
        tradePacket.put("6036", declareNum);
        // The same constant is sent with the stock lookup in queryStockInfo.
        tradePacket.put("2315", "3");
        // Adds field 6738 with the market flag; see putShSzType.
        putShSzType(shSzType, tradePacket);
        CryptoPacket pack1 = new CryptoPacket(tradePacket.toBytes());
        submitRequest = new TradeRequest(new CryptoPacket[] { pack1 });
        registRequestListener(submitRequest);
        sendRequest(submitRequest);
    }

    // 清空证券代码输入框
    private void clearCodeInput() {
        codeEdit.setText("");
    }

    @Override
    public boolean OnChildClick(View v) {
        // Assumes every clicked header child carries an Integer tag. Only the back tag is handled,
        // and false is returned in every case.
        int tag = (Integer) v.getTag();
        switch (tag) {
        case DzhHeader.TAG_BACK:
            finish();
            break;
        default:
            break;
        }
        return false;
    }


    @Override
    protected void changeLookFace(LookFace type) {
        super.changeLookFace(type);
        // The header is refreshed after the base class has applied the new look.
        header.refreshLookFace();
    }



    /**************** 头部父类的重写方法 ****************/
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        String title = getResources().getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE);
        // Sets only style, title and listener; the header reads this config through the
        // HeaderListener callback.
        titleConfig.style = 40;
        titleConfig.title = title;
        titleConfig.listener = this;
        return;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header bound in bindViews with the instance the header hands back.
        this.header = header;
    }

    @Override
    public void onOptionMenuSelect(int index) {

    }


    /***************** end 头部父类的重写方法 *****************/

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the reply first; when checkConnected returns false, none of the
        // branches below run.
        super.handleResponse(request, response);
        CryptoPacket cPacket = ((TradeResponse2) response).getTradePack();
        if (!CryptoPacket.checkConnected(cPacket, this)) {
            return;
        }

        if (request == accountsRequest) {
            TradePacket pk = TradePacket.parse(cPacket.getPayload());
            if (!pk.isSuccess()) {
                promptTrade(pk.getMessage());
                return;
            } else {
                // 返回是否开通沪港通或深港通
                boolean isOpenSHGT = false;
                // Uses two passes over the rows, one to count and one to fill, so the array can be
                // sized exactly. For example, rows whose field 1021 is 17, 21 and 17 with shSzType
                // 0 give num = 2.
                int count = pk.getRowCount();
                // 先统计开通沪港通或深港通的账号数量
                int num = 0;
                for (int i = 0; i < count; i++) {
                    String exchangeType = Functions.nonNull(pk
                            .getString(i, "1021"));
                    if ((shSzType == 0 && exchangeType.equals("17") || shSzType == 1
                            && exchangeType.equals("21"))) {
                        num = num + 1;
                    }
                }
                if (num == 0) {
                    isOpenSHGT = false;
                } else {
                    isOpenSHGT = true;
                }
                // The dialog cannot be dismissed with back. Confirm opens the authority screen for
                // this market and finishes; cancel only finishes.
                if (isOpenSHGT == false) {
                    String prompt = "";
                    if (shSzType == 0)
                        prompt = "您还未开通沪港通权限！请先去开通权限。";
                    else if (shSzType == 1)
                        prompt = "您还未开通深港通权限！请先去开通权限。";
                    showPromptDialog(prompt, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            GhGgtAuthorityActivity.start(BehaviorDeclare.this, shSzType);
                            finish();
                        }
                    }, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            finish();
                        }
                    }, false);
                } else {
                    // num is reset and reused as the write index, so the second pass fills rows
                    // 0..num-1 with the same filter as the first pass.
                    accounts = new String[num][3];
                    num = 0;
                    for (int i = 0; i < count; i++) {
                        String exchangeType = Functions.nonNull(pk
                                .getString(i, "1021"));
                        if ((shSzType == 0 && exchangeType.equals("17") || shSzType == 1
                                && exchangeType.equals("21"))) {
                            accounts[num][0] = pk.getString(i, "1021");
                            accounts[num][1] = pk.getString(i, "1019");
                            accounts[num][2] = pk.getString(i, "1394");
                            num = num + 1;
                        }
                    }
                    fillAccountSpinner(accounts);
                }

            }
        } else if (request == stockInfoRequest) {
            TradePacket pk = TradePacket.parse(cPacket.getPayload());
            if (!pk.isSuccess()) {
                return;
            } else {

                // Picks the first account whose type matches and whose status column is "1". If
                // none has that status, the second loop falls back to the first account of the
                // matching type. For example, with matching rows at indexes 1 (status 0) and 2
                // (status 1), index 2 is selected.
                String accountType = pk.getString(0, "1021");
                if (accountType != null && accounts != null) {
                    int accountNum = accounts.length;
                    boolean isO = false;
                    for (int i = 0; i < accountNum; i++) {
                        if (accounts[i][0].equals(accountType)) {
                            String accountStatus = accounts[i][2];
                            if (accountStatus != null && accountStatus.equals("1")) {
                                accountSpinner.setSelection(i);
                                isO = true;
                                break;
                            } else {
                                accountSpinner.setSelection(i);
                            }
                        }
                    }
                    if (isO == false) {
                        for (int i = 0; i < accountNum; i++) {
                            if (accounts[i][0].equals(accountType)) {
                                accountSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                // The name is set even when no account matched or accounts is null.
                codeNameEdit.setText(pk.getString(0, "1037"));
            }
        } else if (request == submitRequest) {
            TradePacket pk = TradePacket.parse(cPacket.getPayload());
            if (!pk.isSuccess()) {
                promptTrade(pk.getMessage());
                return;
            } else {
                // When both fields are present, the error text is shown and the entrust number is
                // not; if neither is present, nothing is shown and the code stays.
                String errorInfo = pk.getString(0, "1208");
                String entrustNumber = pk.getString(0, "1042");
                if (errorInfo != null) {
                    promptTrade(errorInfo + "");
                    clearCodeInput();
                } else if (entrustNumber != null) {
                    promptTrade("委托成功，委托编号：" + entrustNumber + "。");
                    clearCodeInput();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only when the result code is 100, and then reads the code, behaviorCode and
        // bussType extras. Setting the code text also runs the text watcher, which sends its own
        // lookup when the code has 5 characters.
        if (resultCode == 100) {
            stockCode = data.getExtras().getString("code");
            queryStockInfo(false);
            codeEdit.setText(stockCode);
            behaviorCodeEdit.setText(data.getExtras()
                    .getString("behaviorCode"));
            String bussType = data.getExtras().getString("bussType");
            int index = -1;
            // The loop does not break, so the last matching code wins; if none matches, the
            // business spinner keeps its current selection.
            for (int i = 0; i < businessTypeCodes.length; i++) {
                if (businessTypeCodes[i].equals(bussType))
                    index = i;
            }
            if (index != -1)
                businessTypeSpinner.setSelection(index);
        }
    }

    // 填充股东账户Spinner
    private void fillAccountSpinner(String[][] accounts) {

        // Each label is the account type name followed by a space and the account number, in the
        // same order as the rows, so spinner positions index accounts directly. A null table
        // leaves the spinner disabled with no adapter.
        if (accounts != null) {
            String[] accountNames = new String[accounts.length];
            for (int i = 0; i < accountNames.length; i++) {
                String exchangeName = TradeUtils.getAccountTypeName(accounts[i][0]);
                accountNames[i] = exchangeName + " " + accounts[i][1];
            }
            ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, accountNames);
            accountAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(accountAdapter);
            accountSpinner.setSelection(0);
        } else {
            accountSpinner.setEnabled(false);
        }
    }

    // 股票信息查询
    private void queryStockInfo(Boolean flag) {
        // Only null is rejected; an empty or partial code is still sent, as can happen from
        // onActivityResult. The flag argument is not read.
        if (stockCode == null)
            return;
        // 12670
        String exchangeType = "";
        if (shSzType == 1)
            exchangeType = "21";
        else
            exchangeType = "17";
        // The market value sent as field 1021 is 21 for shSzType 1 and 17 for any other value.
        TradePacket tradePacket = TradeUtils.createPacket("12670");
        tradePacket.put("1036", stockCode);
        tradePacket.put("1021", exchangeType);
        tradePacket.put("2315", "3");
        putShSzType(shSzType, tradePacket);
        CryptoPacket pack1 = new CryptoPacket(tradePacket.toBytes());
        stockInfoRequest = new TradeRequest(new CryptoPacket[] { pack1 });
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest);
    }

    /** 按沪港通(0)、深港通(1)取股东账号：市场类别为17或21的交易菜单项 */
    private String[][] getGgtAccounts(int type) {
        // Any type other than 1 reads the type-17 list, and the result may be null when the menu
        // has not been classified yet.
        return type == 1 ? GgtTradeMenu.type21Items : GgtTradeMenu.type17Items;
    }

    /** 字段6738：沪港通为0，深港通为1 */
    private void putShSzType(int type, TradePacket packet) {
        // Stored as an int, unlike the string fields put elsewhere.
        packet.putInt("6738", type);
    }

    /** 提示框：确定、取消两个按钮；cancelable 为 false 时返回键不能关闭 */
    private void showPromptDialog(String msg, ConfirmDialog.ConfirmListener confirmListener,
                    ConfirmDialog.ConfirmListener cancelListener, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), confirmListener);
        dialog.setCancelButton(getString(R.string.cancel), cancelListener);
        // Applied after the buttons are set, so with false only the two buttons close the dialog.
        dialog.setCancelable(cancelable);
        dialog.showIn(this);
    }
}
