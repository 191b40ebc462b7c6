/*
 * Lets a user vote on a proposal for a five-character stock code. It collects the code,
 * announcement number, proposal number and the for, against and abstain quantities, shows them in
 * a confirm dialog, then sends them as an encrypted trade packet. Accounts come either from static
 * menu arrays or, under one config flag, from an account query. Typing five characters or
 * returning from VoteInfo starts a stock query whose reply fills the name and may move the account
 * spinner. Every request is a TradePacket wrapped in a CryptoPacket, and handleResponse routes
 * each reply by comparing it against the four stored request fields.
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
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * Spinner positions double as row indexes into accounts, because the spinner adapter is built from
 * that same array in setAccountSpinner.
 */
public class VoteDeclare extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private Spinner accountSpinner;
    private EditText codeEdit;
    private EditText codeNameEdit;
    private Button searchButton;
    private EditText announceCodeEdit;
    private EditText proposalCodeEdit;
    private EditText prosNumEdit;
    private EditText conNumEdit;
    private EditText abstentNumEdit;
    private Button okButton;
    private Button clearButton;
    /**
     * Holds 0 or 1, read from the "sh_sz_type" extra and left at 0 when there are no extras;
     * requests send "21" for 1 and "17" otherwise.
     */
    private int type;
    private EditText countEdit;
    private LinearLayout countLayout;
    /**
     * Each row is {type value, account number, third value}; the account query fills them from
     * fields 1021, 1019 and 1394, and only the second is shown as the shareholder account.
     */
    private String[][] accounts;
    /**
     * Last complete five-character code, from typing or from VoteInfo; requestStockInfo and
     * requestCount send this value, not the edit box text.
     */
    private String code = "";
    /**
     * Each request field keeps only the most recent request of its kind, so handleResponse ignores
     * a reply to an older one because the identity check fails.
     */
    private TradeRequest accountRequest;
    private TradeRequest stockQueryRequest;
    private TradeRequest submitRequest;
    private TradeRequest countRequest;

    @Override
    public void init(Bundle savedInstanceState) {
        // The three steps run in this order so that initData can clear the code box before the
        // text watcher exists, and that clear starts no request.
        setContentView(R.layout.hgt_votedeclare_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void clearInputs() {
        codeNameEdit.setText("");
        announceCodeEdit.setText("");
        proposalCodeEdit.setText("");
        prosNumEdit.setText("");
        conNumEdit.setText("");
        abstentNumEdit.setText("");
        countEdit.setText("");
    }

    private void submitVote() {
        // The length filter caps the code at five characters, so passing this check means exactly
        // five.
        if(codeEdit.getText().length() < 5){
            showShortToast("请输入5位股票代码。");
            return;
        }
        else if(codeEdit.getText().toString().equals("") || announceCodeEdit.getText().toString().equals("")
                || proposalCodeEdit.getText().toString().equals("") || prosNumEdit.getText().toString().equals("")
                || conNumEdit.getText().toString().equals("") || abstentNumEdit.getText().toString().equals("")){
            showShortToast("请输入股票代码、公告编号、议案编号、赞成数量、反对数量、弃权数量。");
            return;
        }
        else if(accounts == null || accounts.length == 0){
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }
        DialogModel dialogModel = DialogModel.create();
        if(accounts != null){
            // Shows the account number of the spinner's current row.
            dialogModel.add("股东账号:", accounts[accountSpinner.getSelectedItemPosition()][1]);
        }
        dialogModel.add("证券代码:", codeEdit.getText().toString());
        dialogModel.add("证券名称:", codeNameEdit.getText().toString());
        dialogModel.add("公告编号:", announceCodeEdit.getText().toString());
        dialogModel.add("议案编号:", proposalCodeEdit.getText().toString());
        dialogModel.add("赞成数量:", prosNumEdit.getText().toString());
        dialogModel.add("反对数量:", conNumEdit.getText().toString());
        dialogModel.add("弃权数量:", abstentNumEdit.getText().toString());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("委托确认");
        confirmDialog.setListData(dialogModel.getTableList());
        confirmDialog.setContentText("是否确认投票？");
        // The confirm listener sends the packet before clearing the code. Clearing fires the text
        // watcher, which empties the other fields, so the reverse order would submit blank values.
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitDeclare();
                clearCode();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.vote_mainmenu_upbar);
        header.setup(this, this);
        accountSpinner = (Spinner) findViewById(R.id.vote_sp_account);
        codeEdit = (EditText) findViewById(R.id.vote_code);
        codeNameEdit = (EditText) findViewById(R.id.vote_codeName);
        searchButton = (Button) findViewById(R.id.vote_search);
        // This flag only relabels the search button; its target stays VoteInfo.
        if(AppConfig.getFlag() == 8615){
            searchButton.setText("议案信息");
        }
        announceCodeEdit = (EditText) findViewById(R.id.vote_announceCode);
        proposalCodeEdit = (EditText) findViewById(R.id.vote_proposalCode);
        prosNumEdit = (EditText) findViewById(R.id.vote_prosNum);
        conNumEdit = (EditText) findViewById(R.id.vote_conNum);
        abstentNumEdit = (EditText) findViewById(R.id.vote_abstentNum);
        okButton = (Button) findViewById(R.id.vote_ok);
        clearButton = (Button) findViewById(R.id.vote_clear);
        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        countEdit = (EditText) findViewById(R.id.vote_count);
        // The count row is visible only under this flag, matching the only flag that calls
        // requestCount in onActivityResult.
        if(AppConfig.getFlag() == 8626){
            countLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData(){
        clearCode();
        clearInputs();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            type = bundle.getInt("sh_sz_type");
        }
        // Under this flag the accounts arrive later in handleResponse. Until then accounts is
        // null, and submitVote refuses to submit.
        if(AppConfig.getFlag() == 8659){
            requestAccounts();
        }
        else {
            accounts = getAccountsByType(type);
            // The static arrays may not be filled yet, so the menu items are classified once and
            // read again; if still null, setAccountSpinner disables the spinner.
            if (accounts == null) {
                GgtTradeMenu.classifyMenuItems();
                accounts = getAccountsByType(type);
            }
            setAccountSpinner(accounts);
        }
    }

    private void bindListeners() {
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At five characters the code is saved, the soft keyboard hidden and the stock
                // queried. Any other length, including an empty box after clearCode, wipes the
                // dependent fields.
                if(s.length() == 5){
                    code = s.toString();
                    ((InputMethodManager) getSystemService("input_method")).
                            hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    requestStockInfo(false);
                }
                else {
                    clearInputs();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens VoteInfo with the type, the current code and, when accounts exist, the
                // selected row's type and account; onActivityResult reads its reply.
                Intent intent = new Intent(VoteDeclare.this, VoteInfo.class);
                Bundle bundle = new Bundle();
                code = codeEdit.getText().toString();
                bundle.putInt("sh_sz_type", type);
                bundle.putString("code", code);
                if(accounts != null && accounts.length > 0) {
                    bundle.putString("AccountType", accounts[accountSpinner.getSelectedItemPosition()][0]);
                    bundle.putString("AccountCode", accounts[accountSpinner.getSelectedItemPosition()][1]);
                }
                intent.putExtras(bundle);
                VoteDeclare.this.startActivityForResult(intent, 100);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCode();
                clearInputs();
            }
        });
    }

    private void requestAccounts(){
        TradePacket userInfoPacket = TradeUtils.createPacket("11154");
        CryptoPacket cryptoPacket = new CryptoPacket(userInfoPacket.encode());
        accountRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(accountRequest);
        sendRequest(accountRequest);
    }

    private void requestCount(){
        // Needs a code and at least one account, since the selected spinner row supplies the
        // account number.
        if(code == null || accounts == null || accounts.length == 0){
            return;
        }
        String url = "";
        if (type == 1) {
            url = "21";
        } else {
            url = "17";
        }
        TradePacket tradePacket = TradeUtils.createPacket("12990");
        // Reads the announcement and proposal boxes directly, so onActivityResult fills them
        // before calling this.
        tradePacket.put("1036", code);
        tradePacket.put("1021", url);
        tradePacket.put("2315", "3");
        tradePacket.put("1019", accounts[accountSpinner.getSelectedItemPosition()][1]);
        tradePacket.put("6021", announceCodeEdit.getText().toString());
        tradePacket.put("6076", proposalCodeEdit.getText().toString());
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.encode());
        countRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(countRequest);
        sendRequest(countRequest);
    }

    private void submitDeclare() {
        if(accounts == null || accounts.length == 0){
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }
        // Reads the code box, not the code field, so it sends exactly what the confirm dialog
        // showed.
        String code = codeEdit.getText().toString();
        String annCode = announceCodeEdit.getText().toString();
        String proCode = proposalCodeEdit.getText().toString();
        String prosNum = prosNumEdit.getText().toString();
        String conNum = conNumEdit.getText().toString();
        String abstentNum = abstentNumEdit.getText().toString();
        TradePacket tradePacket = TradeUtils.createPacket("12674");
        // Column 0 of the selected row goes out as field 1021 and column 1 as 1019, the same
        // fields the account query returned them in.
        tradePacket.put("1021", accounts[accountSpinner.getSelectedItemPosition()][0]);
        tradePacket.put("1019", accounts[accountSpinner.getSelectedItemPosition()][1]);
        tradePacket.put("1036", code);
        tradePacket.put("6021", annCode);
        tradePacket.put("6020", proCode);
        tradePacket.put("6017", prosNum);
        tradePacket.put("6018", conNum);
        tradePacket.put("6019", abstentNum);
        tradePacket.put("2315", "3");
        applyTradeType(type, tradePacket);
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.encode());
        submitRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(submitRequest);
        sendRequest(submitRequest);
    }

    private void setAccountSpinner(String[][] accounts1) {
        if (accounts1 != null) {
            int len = accounts1.length;
            String[] accountStrs = new String[len];
            for (int i = 0; i < len; i++) {
                // Each label is the type name of column 0, a space, then the account number; for
                // example, a row {"17","A123","1"} shows the name TradeUtils gives "17", followed
                // by " A123".
                accountStrs[i] = TradeUtils.getAccountTypeName(accounts1[i][0]) + " " + accounts1[i][1];
            }
            ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, accountStrs);
            accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(accountAdapter);
            accountSpinner.setSelection(0);
        } else {
            accountSpinner.setEnabled(false);
        }
    }

    private void requestStockInfo(Boolean isShow) {
        // An early return keeps a null code from being put into the packet.
        if(code == null){
            return;
        }
        String url = "";
        if (type == 1) {
            url = "21";
        } else {
            url = "17";
        }
        TradePacket tradePacket = TradeUtils.createPacket("12670");
        tradePacket.put("1036", code);
        tradePacket.put("1021", url);
        tradePacket.put("2315", "3");
        applyTradeType(type, tradePacket);
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.encode());
        stockQueryRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(stockQueryRequest);
        sendRequest(stockQueryRequest);
    }

    private void clearCode() {
        codeEdit.setText("");
    }

    @Override
    public boolean OnChildClick(View view) {
        // The header tags its children with Integer tags; only the back tag is handled, and false
        // is returned whatever was clicked.
        if ((Integer) view.getTag() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The header is refreshed after super so it follows the new look.
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig curTitle) {
        String votedec = getResources().getString(R.string.SH_AND_HK_VOTE_DECLARE);
        curTitle.style = 40;
        curTitle.title = votedec;
        curTitle.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // The header passed in through this callback replaces the stored one, which changeLookFace
        // later refreshes.
        header = title;
    }

    @Override
    public void onOptionMenuSelect(int index) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VoteInfo signals a pick through result code 100, with the code, announcement code and
        // proposal code in its extras.
        if (resultCode == 100) {
            code = data.getExtras().getString("code");
            requestStockInfo(false);
            // Setting the code box fires the text watcher; if the code is not five characters
            // long, the watcher clears the fields, which is why the announcement and proposal
            // boxes are filled after this line.
            codeEdit.setText(code);
            announceCodeEdit.setText(data.getExtras().getString("announceCode"));
            proposalCodeEdit.setText(data.getExtras().getString("proposalCode"));
            if(AppConfig.getFlag() == 8626){
                requestCount();
            }
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        // Nothing is handled when the connection check fails; super.handleResponse has already
        // run.
        if (!CryptoPacket.checkConnected(cryptoPacket, this)) {
            return;
        }
        if (request == accountRequest) {
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            if (tradePacket.isSuccess()) {
                // Uses two passes: the first counts rows whose 1021 matches the type, sizing the
                // array, and the second fills it. For example, type 0 with rows "17","21","17"
                // gives count 2 and a two-row array.
                int nRet = tradePacket.getRowCount();
                int count = 0;
                for (int i = 0; i < nRet; i++) {
                    String rzrqType = Functions.nonNull(tradePacket.getString(i, "1021"));
                    if ((type == 0 && rzrqType.equals("17")) || (type == 1 && rzrqType.equals("21"))) {
                        count++;
                    }
                }
                if (count == 0) {
                    String title = "";
                    if (type == 0) {
                        title = "您还未开通沪港通权限！请先去开通权限。";
                    } else if (type == 1) {
                        title = "您还未开通深港通权限！请先去开通权限。";
                    }
                    // Without a matching account, both buttons close this screen. Confirm first
                    // opens the permission screen for the same type, and the dialog cannot be
                    // dismissed another way.
                    promptConfirm(title, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            GhGgtAuthorityActivity.start(VoteDeclare.this, type);
                            finish();
                        }
                    }, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            finish();
                        }
                    }, false);
                } else {
                    String[][] accounts = new String[count][3];
                    count = 0;
                    for (int i = 0; i < nRet; i++) {
                        String rzrqType = Functions.nonNull(tradePacket.getString(i, "1021"));
                        if ((type == 0 && rzrqType.equals("17")) || (type == 1 && rzrqType.equals("21"))) {
                            accounts[count][0] = tradePacket.getString(i, "1021");
                            accounts[count][1] = tradePacket.getString(i, "1019");
                            accounts[count][2] = tradePacket.getString(i, "1394");
                            count++;
                        }
                    }
                    this.accounts = accounts;
                    setAccountSpinner(this.accounts);
                }
            } else {
                promptTrade(tradePacket.getMessage());
            }
        } else if (request == stockQueryRequest) {
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            if (tradePacket.isSuccess()) {
                // For example, with reply "17" and accounts {"17","A","0"},{"17","B","1"}: row 0
                // matches and is selected, then row 1 matches with "1", is selected and ends the
                // loop, leaving B chosen.
                String accountCode = tradePacket.getString(0, "1021");
                boolean isFirstUsed = false;
                if (accountCode != null && this.accounts != null) {
                    int len = this.accounts.length;
                    // Prefer a matching account whose third field is "1", else fall back to the first match
                    for (int i = 0; i < len; i++) {
                        if (accounts[i][0].equals(accountCode)) {
                            String canBuy = accounts[i][2];
                            if (canBuy != null && canBuy.equals("1")) {
                                accountSpinner.setSelection(i);
                                isFirstUsed = true;
                                break;
                            }
                            accountSpinner.setSelection(i);
                        }
                    }
                    if (!isFirstUsed) {
                        for (int i = 0; i < len; i++) {
                            if (accounts[i][0].equals(accountCode)) {
                                accountSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                // The name from field 1037 is filled in whether or not an account matched.
                codeNameEdit.setText(tradePacket.getString(0, "1037"));
            } else {
                promptTrade(tradePacket.getMessage());
            }
        } else if (request == submitRequest) {
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            if (tradePacket.isSuccess()) {
                String notice = tradePacket.getString(0, "1208");
                String wtNonce = tradePacket.getString(0, "1042");
                // A notice in 1208 is shown in preference to the order number in 1042; if neither
                // is present, nothing is shown and the code stays. After a message, clearing the
                // code also empties the other fields through the watcher.
                if (notice != null) {
                    promptTrade("" + notice);
                    clearCode();
                } else if (wtNonce != null) {
                    promptTrade("委托成功，委托编号：" + wtNonce + "。");
                    clearCode();
                }
            } else {
                promptTrade(tradePacket.getMessage());
            }
        } else if(request == countRequest){
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            // Unlike the other replies, no success check is made; the first row's 1462 value goes
            // through Functions.nonNull into the count box.
            String count = Functions.nonNull(tradePacket.getString(0, "1462"));
            countEdit.setText(count);
        }
    }

    /** 按沪港通(0)、深港通(1)取股东账号：市场类别为17或21的交易菜单项 */
    private String[][] getAccountsByType(int type) {
        // Returns the shared static array itself, so it may be null before
        // GgtTradeMenu.classifyMenuItems has run.
        return type == 1 ? GgtTradeMenu.type21Items : GgtTradeMenu.type17Items;
    }

    /** 字段6738：沪港通为0，深港通为1 */
    private void applyTradeType(int type, TradePacket packet) {
        // Called for the stock query and the vote submission, but not for the count query.
        packet.putInt("6738", type);
    }

    /** 提示框：确定、取消两个按钮；cancelable 为 false 时返回键不能关闭 */
    private void promptConfirm(String msg, ConfirmDialog.ConfirmListener confirmListener,
                    ConfirmDialog.ConfirmListener cancelListener, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), confirmListener);
        dialog.setCancelButton(getString(R.string.cancel), cancelListener);
        // Both buttons use the given listeners; a null listener is passed to ConfirmDialog as is.
        dialog.setCancelable(cancelable);
        dialog.showIn(this);
    }
}
