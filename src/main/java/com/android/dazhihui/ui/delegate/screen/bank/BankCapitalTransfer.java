/*
 * Lets the user move funds between their own capital accounts in one currency. On start it sends
 * request 12092, and handleResponse sorts the returned rows into per-currency buckets, fills the
 * currency drop-down and presets both sides of the transfer to the first account of the chosen
 * currency. Changing the currency refills outAccounts and outAccountLabels from the matching
 * bucket; both pickers choose from that one list, and outIndex and inIndex index into it. Confirm
 * checks the inputs and shows a summary dialog, and only the dialog's confirm button sends request
 * 12094 with both accounts, the currency code, the amount and the password. pendingRequestCode
 * records the request in flight so the back key can warn while a transfer is pending.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.OnePickerPopup;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashSet;

public class BankCapitalTransfer extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Every row of the last successful account-list response, in response order; it is scanned for
     * the first flagged account.
     */
    private ArrayList<BankInfoHolder.BankAccountInfo> allAccounts;
    /**
     * Parallel to accountTypeNames: index i holds a currency code and its display name, in the
     * same order as the drop-down items, so a drop-down position indexes both lists.
     */
    private ArrayList<String> accountTypeKeys;
    private ArrayList<String> accountTypeNames;
    /**
     * Accounts with currency code "0", with type0Labels parallel as "bankName(capitalAccount)";
     * the type1 and type2 pairs do the same for codes "1" and "2", and rows with any other code
     * stay only in allAccounts.
     */
    private ArrayList<BankInfoHolder.BankAccountInfo> type0Accounts;
    private ArrayList<String> type0Labels;
    private ArrayList<BankInfoHolder.BankAccountInfo> type1Accounts;
    private ArrayList<String> type1Labels;
    private ArrayList<BankInfoHolder.BankAccountInfo> type2Accounts;
    private ArrayList<String> type2Labels;
    private Button btnConfirm;
    private String selectedAccountType;
    private DzhHeader header;
    /**
     * Code of the request last sent, reset to -1 when any response arrives; onKeyDown checks it
     * for 12094.
     */
    private int pendingRequestCode = -1;
    private EditText etPass;
    private LinearLayout rootLayout;
    private RelativeLayout rlTransferIn;
    private RelativeLayout rlTransferOut;
    /**
     * Accounts of the currently selected currency; both the transfer-out and transfer-in pickers
     * list outAccountLabels, which runs parallel to this list.
     */
    private ArrayList<BankInfoHolder.BankAccountInfo> outAccounts;
    private ArrayList<String> outAccountLabels;
    private TextView tvAccountOut;
    private TextView tvBankOut;
    private TextView tvAccountIn;
    private TextView tvBankIn;
    private OnePickerPopup outAccountPicker;
    private OnePickerPopup inAccountPicker;
    private DropDownEditTextView moneyTypeSpinner;
    private TextView tvValidAmount;
    private TextView tvTransferAll;
    private EditText etOutAmount;
    /**
     * Distinct currency codes seen in the response; as a HashSet, its iteration order, not
     * response order, sets the first order of accountTypeKeys.
     */
    private HashSet<String> accountTypeCodes;
    /**
     * Display name of the selected currency, shown in the confirm dialog.
     */
    private String selectedCurrency;
    /**
     * Positions of the chosen transfer-out and transfer-in accounts in outAccounts; both are reset
     * to 0 whenever the list is refilled.
     */
    private int outIndex = 0;
    private int inIndex = 0;
    private TradeRequest accountListRequest;
    private TradeRequest submitRequest;

    /**
     * Empties every list before a new account list is built, so a repeated response does not add
     * its rows a second time; removeAll of a collection on itself leaves it empty.
     */
    private void clearLists() {
        this.allAccounts.removeAll(this.allAccounts);
        this.type0Accounts.removeAll(this.type0Accounts);
        this.type0Labels.removeAll(this.type0Labels);
        this.type1Accounts.removeAll(this.type1Accounts);
        this.type1Labels.removeAll(this.type1Labels);
        this.type2Accounts.removeAll(this.type2Accounts);
        this.type2Labels.removeAll(this.type2Labels);
        this.accountTypeCodes.removeAll(this.accountTypeCodes);
        this.accountTypeKeys.removeAll(this.accountTypeKeys);
        this.accountTypeNames.removeAll(this.accountTypeNames);
        this.outAccounts.removeAll(this.outAccounts);
        this.outAccountLabels.removeAll(this.outAccountLabels);
    }

    /**
     * Empties only the list that backs the two pickers, leaving the per-currency buckets for the
     * next switch.
     */
    private void clearOutAccounts() {
        this.outAccounts.removeAll(this.outAccounts);
        this.outAccountLabels.removeAll(this.outAccountLabels);
    }

    /**
     * Called after a transfer is sent and after a currency change, so an amount or password typed
     * for one account does not carry over to another.
     */
    private void clearInputs() {
        this.etOutAmount.setText("");
        this.etPass.setText("");
    }

    /**
     * Makes currency "0" the picker list and points both sides at its first account; a label
     * "Bank(123)" shows account "123" and bank "(Bank)". With an empty bucket the text views keep
     * their old values while the list is empty, so the index checks in showConfirmDialog and
     * submitTransfer stop any request.
     */
    private void loadType0Accounts() {
        clearOutAccounts();
        this.outAccounts.addAll(this.type0Accounts);
        this.outAccountLabels.addAll(this.type0Labels);
        if (this.outAccountLabels.size() > 0) {
            String[] label = splitAccountLabel(this.outAccountLabels.get(0));
            if (label != null) {
                this.tvAccountOut.setText(label[1]);
                this.tvBankOut.setText(label[0]);
                this.outIndex = 0;
            }
            if (label != null) {
                this.tvAccountIn.setText(label[1]);
                this.tvBankIn.setText(label[0]);
                this.inIndex = 0;
            }
        }
    }

    /**
     * Same as loadType0Accounts, for currency "2".
     */
    private void loadType2Accounts() {
        clearOutAccounts();
        this.outAccounts.addAll(this.type2Accounts);
        this.outAccountLabels.addAll(this.type2Labels);
        if (this.outAccountLabels.size() > 0) {
            String[] label = splitAccountLabel(this.outAccountLabels.get(0));
            if (label != null) {
                this.tvAccountOut.setText(label[1]);
                this.tvBankOut.setText(label[0]);
                this.outIndex = 0;
            }
            if (label != null) {
                this.tvAccountIn.setText(label[1]);
                this.tvBankIn.setText(label[0]);
                this.inIndex = 0;
            }
        }
    }

    /**
     * Same as loadType0Accounts, for currency "1".
     */
    private void loadType1Accounts() {
        clearOutAccounts();
        this.outAccounts.addAll(this.type1Accounts);
        this.outAccountLabels.addAll(this.type1Labels);
        if (this.outAccountLabels.size() > 0) {
            String[] label = splitAccountLabel(this.outAccountLabels.get(0));
            if (label != null) {
                this.tvAccountOut.setText(label[1]);
                this.tvBankOut.setText(label[0]);
                this.outIndex = 0;
            }
            if (label != null) {
                this.tvAccountIn.setText(label[1]);
                this.tvBankIn.setText(label[0]);
                this.inIndex = 0;
            }
        }
    }

    /**
     * Both popups return the picked label and its position in the items given by setItems, which
     * is outAccountLabels at click time, so index lines up with outAccounts.
     */
    private void initAccountPickers() {
        this.outAccountPicker = new OnePickerPopup(this);
        this.outAccountPicker.setTitle("转出账户");
        this.outAccountPicker.setOnPickListener(new OnePickerPopup.OnPickListener() {
            @Override
            public void onPicked(String selected, int index) {
                String[] label = BankCapitalTransfer.this.splitAccountLabel(selected);
                if (label != null) {
                    BankCapitalTransfer.this.tvAccountOut.setText(label[1]);
                    BankCapitalTransfer.this.tvBankOut.setText(label[0]);
                    BankCapitalTransfer.this.outIndex = index;
                    // Only the transfer-out side refreshes the valid amount, because that figure
                    // belongs to the account money leaves from.
                    BankCapitalTransfer.this.updateValidAmount();
                }
            }
        });
        this.inAccountPicker = new OnePickerPopup(this);
        this.inAccountPicker.setTitle("转入账户");
        this.inAccountPicker.setOnPickListener(new OnePickerPopup.OnPickListener() {
            @Override
            public void onPicked(String selected, int index) {
                String[] label = BankCapitalTransfer.this.splitAccountLabel(selected);
                if (label != null) {
                    BankCapitalTransfer.this.tvAccountIn.setText(label[1]);
                    BankCapitalTransfer.this.tvBankIn.setText(label[0]);
                    BankCapitalTransfer.this.inIndex = index;
                }
            }
        });
    }

    /**
     * Both indexes must fall inside the current list, which can have shrunk after a currency
     * change; otherwise the click does nothing.
     */
    private void showConfirmDialog() {
        int count = this.outAccountLabels.size();
        if (this.outIndex < count && this.inIndex < count) {
            String pwd = this.etPass.getText().toString();
            // The password is required only when BankInfoHolder.initialized is set, matching init,
            // which makes the field non-focusable otherwise.
            if (BankInfoHolder.initialized && pwd.length() == 0) {
                promptTrade("　　请输入资金密码。");
            } else if (this.etOutAmount.getText().toString().length() == 0) {
                promptTrade("　　请输入转出金额。");
            } else {
                // The drop-down position indexes accountTypeNames, so the dialog shows the
                // currency's display name, not its code.
                this.selectedCurrency = this.accountTypeNames.get(this.moneyTypeSpinner.getSelectedItemPosition());
                DialogModel model = DialogModel.create();
                model.add("币种:", this.selectedCurrency);
                model.add("转出账号:", this.outAccountLabels.get(this.outIndex));
                // The transfer-in label also comes from outAccountLabels, since both pickers share
                // that list.
                model.add("转入账号:", this.outAccountLabels.get(this.inIndex));
                model.add("转出金额:", this.etOutAmount.getText().toString());
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getResources().getString(R.string.HZ_ZJDB));
                dialog.setListData(model.getTableList());
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // The transfer is sent only from this confirm callback; the cancel button
                        // has no listener, so cancelling sends nothing.
                        BankCapitalTransfer.this.submitTransfer();
                    }
                });
                dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                dialog.showIn(this);
            }
        }
    }

    /**
     * Shows the figure for the transfer-out account that "transfer all" later copies into the
     * amount field. Under flag 8650 a flagged account shows branchName and any other shows
     * availableFunds; otherwise queryType 0 picks withdrawableFunds, 1 picks availableFunds, and
     * any other value leaves the text as it was.
     */
    private void updateValidAmount() {
        int count = this.outAccounts.size();
        if (this.outIndex < count) {
            BankInfoHolder.BankAccountInfo info = this.outAccounts.get(this.outIndex);
            if (AppConfig.getFlag() == 8650) {
                if (info.isFlagSet()) {
                    this.tvValidAmount.setText(info.branchName);
                } else {
                    this.tvValidAmount.setText(info.availableFunds);
                }
            } else if (BankInfoHolder.queryType.intValue() == 0) {
                this.tvValidAmount.setText(info.withdrawableFunds);
            } else if (BankInfoHolder.queryType.intValue() == 1) {
                this.tvValidAmount.setText(info.availableFunds);
            }
        }
    }

    /**
     * Sends 12092 with no extra fields; handleResponse recognises the reply by comparing the
     * request object with accountListRequest.
     */
    private void requestAccountList() {
        this.pendingRequestCode = 12092;
        CryptoPacket[] pkts = {new CryptoPacket(TradeUtils.createPacket("12092").getData())};
        this.accountListRequest = new TradeRequest(pkts);
        registRequestListener(this.accountListRequest);
        sendRequest(this.accountListRequest, true);
    }

    /**
     * Both capital accounts are read from outAccounts by index, and the currency code comes from
     * accountTypeKeys at the drop-down position, so the sent code matches the name shown in the
     * dialog.
     */
    private void submitTransfer() {
        int count = this.outAccounts.size();
        if (this.outIndex < count && this.inIndex < count) {
            this.selectedAccountType = this.accountTypeKeys.get(this.moneyTypeSpinner.getSelectedItemPosition());
            String outAccount = this.outAccounts.get(this.outIndex).capitalAccount;
            String inAccount = this.outAccounts.get(this.inIndex).capitalAccount;
            // Set before sending so that onKeyDown holds the back key until a response resets it.
            this.pendingRequestCode = 12094;
            TradePacket req = TradeUtils.createPacket("12094");
            req.setString("1405", outAccount);
            req.setString("1406", inAccount);
            req.setString("1028", this.selectedAccountType);
            req.setString("1192", this.etOutAmount.getText().toString());
            req.setString("1031", this.etPass.getText().toString());
            CryptoPacket[] pkts = {new CryptoPacket(req.getData())};
            this.submitRequest = new TradeRequest(pkts);
            registRequestListener(this.submitRequest);
            sendRequest(this.submitRequest, true);
            // Inputs are cleared as soon as the request is sent, so nothing later can read the
            // amount or password from the fields.
            clearInputs();
        }
    }

    /**
     * Must run after moneyTypeSpinner is found and before requestAccountList, because the response
     * handler fills these lists.
     */
    private void initLists() {
        this.outAccounts = new ArrayList<>();
        this.outAccountLabels = new ArrayList<>();
        this.allAccounts = new ArrayList<>();
        this.accountTypeCodes = new HashSet<>();
        this.accountTypeKeys = new ArrayList<>();
        this.accountTypeNames = new ArrayList<>();
        this.type0Accounts = new ArrayList<>();
        this.type0Labels = new ArrayList<>();
        this.type1Accounts = new ArrayList<>();
        this.type1Labels = new ArrayList<>();
        this.type2Accounts = new ArrayList<>();
        this.type2Labels = new ArrayList<>();
        this.moneyTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String source, int position) {
                // position indexes the parallel lists; the bucket is chosen by comparing the
                // display name with the names of codes "0", "1" and "2", and a name matching none
                // of them leaves the previous picker list in place.
                BankCapitalTransfer.this.selectedAccountType = BankCapitalTransfer.this.accountTypeKeys.get(position);
                String mapped = BankCapitalTransfer.this.accountTypeNames.get(position);
                if (mapped.equals(TradeUtils.getCurrencyName("0"))) {
                    BankCapitalTransfer.this.loadType0Accounts();
                } else if (mapped.equals(TradeUtils.getCurrencyName("1"))) {
                    BankCapitalTransfer.this.loadType1Accounts();
                } else if (mapped.equals(TradeUtils.getCurrencyName("2"))) {
                    BankCapitalTransfer.this.loadType2Accounts();
                }
                // The valid amount and inputs are refreshed after any selection, including one
                // that kept the old list.
                BankCapitalTransfer.this.updateValidAmount();
                BankCapitalTransfer.this.clearInputs();
            }
        });
    }

    private void onConfirmClicked() {
        showConfirmDialog();
    }

    /**
     * Only the header's back tag closes the screen; false is returned in every case.
     */
    @Override
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        String title = getString(R.string.HZ_ZJDB);
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The reset happens before the null-packet return, so even a response without a packet
        // releases the back key.
        super.handleResponse(request, response);
        this.pendingRequestCode = -1;
        CryptoPacket pkt = ((TradeResponse2) response).getTradePack();
        if (pkt == null) {
            return;
        }
        // Requests are matched by identity, so only the reply to the latest account-list request
        // is handled here.
        if (request == this.accountListRequest) {
            TradePacket result = TradePacket.parse(pkt.getPayload());
            // On failure the error is shown and the lists from the previous load stay as they
            // were.
            if (!result.isSuccess()) {
                promptTrade(result.getErrorMessage());
                return;
            }
            // The lists are emptied only after success; from here to the end they are rebuilt from
            // this response alone.
            clearLists();
            int itemCount = result.getRowCount();
            // With no rows the lists stay empty and the drop-down is not updated.
            if (itemCount == 0) {
                showMessage("未取到资金账号", true);
                return;
            }
            for (int i = 0; i < itemCount; i++) {
                BankInfoHolder.BankAccountInfo info = new BankInfoHolder.BankAccountInfo();
                info.capitalAccount = result.getString(i, "1017");
                info.capitalBalance = result.getString(i, "1077");
                info.branchName = Functions.safeString(result.getString(i, "1564"));
                info.bankCode = result.getString(i, "1186");
                // The trimmed bank name goes into the "bankName(capitalAccount)" label that
                // splitAccountLabel later takes apart.
                info.bankName = Functions.safeString(result.getString(i, "1187")).trim();
                info.needPwdSecurityTransfer = result.getString(i, "1303");
                info.withdrawableFunds = result.getString(i, "1079");
                info.availableFunds = result.getString(i, "1078");
                info.currency = result.getString(i, "1028");
                info.level = result.getString(i, "1413");
                info.flag = result.getString(i, "1415");
                info.needPwdQuery = result.getString(i, "1340");
                info.needPwdBankTransfer = result.getString(i, "1339");
                this.allAccounts.add(info);
                if (info.currency.equals("0")) {
                    this.type0Accounts.add(info);
                    this.type0Labels.add(info.bankName + "(" + info.capitalAccount + ")");
                    this.accountTypeCodes.add(info.currency);
                } else if (info.currency.equals("1")) {
                    this.type1Accounts.add(info);
                    this.type1Labels.add(info.bankName + "(" + info.capitalAccount + ")");
                    this.accountTypeCodes.add(info.currency);
                } else if (info.currency.equals("2")) {
                    this.type2Accounts.add(info);
                    this.type2Labels.add(info.bankName + "(" + info.capitalAccount + ")");
                    this.accountTypeCodes.add(info.currency);
                }
            }
            // The currency of the first flagged account is shown first; otherwise currency "0".
            String flagCurrency = "0";
            // Set only when a flagged account exists; it decides whether that currency or "0" goes
            // first.
            boolean hasFlag = false;
            int count = this.allAccounts.size();
            for (int i2 = 0; i2 < count; i2++) {
                BankInfoHolder.BankAccountInfo item = this.allAccounts.get(i2);
                if (item.isFlagSet()) {
                    flagCurrency = item.currency;
                    hasFlag = true;
                    break;
                }
            }
            // Keys come from the HashSet, and names are added in the same order, so index i of
            // each list describes the same currency.
            this.accountTypeKeys.addAll(this.accountTypeCodes);
            int namesCount = this.accountTypeKeys.size();
            for (int j = 0; j < namesCount; j++) {
                String displayName = TradeUtils.getCurrencyName(this.accountTypeKeys.get(j));
                this.accountTypeNames.add(displayName);
            }
            // The flagged currency is swapped into position 0 of both lists so the drop-down opens
            // on it. Example: keys ["1","0","2"] with flagged "2" match at idx 2 and become
            // ["2","0","1"]; since keys are distinct, only one swap happens.
            if (hasFlag) {
                for (int idx = 0; idx < this.accountTypeKeys.size(); idx++) {
                    String key = this.accountTypeKeys.get(idx);
                    if (key.equals(flagCurrency)) {
                        String k0 = this.accountTypeKeys.get(0);
                        this.accountTypeKeys.set(0, key);
                        this.accountTypeKeys.set(idx, k0);
                        String n0 = TradeUtils.getCurrencyName(key);
                        String nOld = this.accountTypeNames.get(0);
                        this.accountTypeNames.set(0, n0);
                        this.accountTypeNames.set(idx, nOld);
                    }
                }
                // The picker list is filled from the flagged currency's bucket, matching the
                // drop-down's first item.
                if (flagCurrency.equals("0")) {
                    this.outAccounts.addAll(this.type0Accounts);
                    this.outAccountLabels.addAll(this.type0Labels);
                } else if (flagCurrency.equals("1")) {
                    this.outAccounts.addAll(this.type1Accounts);
                    this.outAccountLabels.addAll(this.type1Labels);
                } else if (flagCurrency.equals("2")) {
                    this.outAccounts.addAll(this.type2Accounts);
                    this.outAccountLabels.addAll(this.type2Labels);
                }
            } else {
                // Without a flag, currency "0" is swapped to the front if present; if it is
                // absent, defaultIndex stays 0 and the swap changes nothing.
                int keyCount = this.accountTypeKeys.size();
                int defaultIndex = 0;
                for (int i3 = 0; i3 < keyCount; i3++) {
                    if (this.accountTypeKeys.get(i3).equals("0")) {
                        defaultIndex = i3;
                    }
                }
                if (keyCount > 0) {
                    String tmpKey = this.accountTypeKeys.get(defaultIndex);
                    String k0 = this.accountTypeKeys.get(0);
                    this.accountTypeKeys.set(0, tmpKey);
                    this.accountTypeKeys.set(defaultIndex, k0);
                    String tmpName = this.accountTypeNames.get(defaultIndex);
                    String name0 = this.accountTypeNames.get(0);
                    this.accountTypeNames.set(0, tmpName);
                    this.accountTypeNames.set(defaultIndex, name0);
                }
                // Here the picker list is filled from bucket "0" in every case, and that bucket is
                // empty when no row had that code.
                this.outAccounts.addAll(this.type0Accounts);
                this.outAccountLabels.addAll(this.type0Labels);
            }
            // Item 0 is selected, which the swaps above made the currency whose accounts are now
            // in outAccounts.
            this.moneyTypeSpinner.setDataList(this.accountTypeNames, 0, true);
            // Both sides start on the same first account; the user picks a different transfer-in
            // account through its picker.
            if (this.outAccountLabels.size() > 0) {
                String[] label = splitAccountLabel(this.outAccountLabels.get(0));
                if (label != null) {
                    this.tvAccountOut.setText(label[1]);
                    this.tvBankOut.setText(label[0]);
                    this.outIndex = 0;
                    this.tvAccountIn.setText(label[1]);
                    this.tvBankIn.setText(label[0]);
                    this.inIndex = 0;
                }
            }
            updateValidAmount();
        }
        // For the transfer reply, success shows field 1208 of row 0 as the message, and failure
        // shows the error text.
        if (request == this.submitRequest) {
            TradePacket result2 = TradePacket.parse(pkt.getPayload());
            if (result2.isSuccess()) {
                showMessage(result2.getString(0, "1208"), true);
            } else {
                promptTrade(result2.getErrorMessage());
            }
        }
    }

    @Override
    public void init(Bundle bundle) {
        // Views are found first, then the pickers and lists are set up, and the account request
        // goes last, so the response handler always finds the views, lists and spinner listener
        // ready.
        setContentView(R.layout.trade_capital_transfer);
        this.rootLayout = (LinearLayout) findViewById(R.id.linear_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        TransferClickListener clickListener = new TransferClickListener();
        this.rlTransferIn = (RelativeLayout) findViewById(R.id.rl_transfer_in);
        this.rlTransferIn.setOnClickListener(clickListener);
        this.rlTransferOut = (RelativeLayout) findViewById(R.id.rl_transfer_out);
        this.rlTransferOut.setOnClickListener(clickListener);
        this.moneyTypeSpinner = (DropDownEditTextView) findViewById(R.id.spinner_money_type);
        this.moneyTypeSpinner.setEditable(false);
        this.moneyTypeSpinner.initDropDown();
        this.tvValidAmount = (TextView) findViewById(R.id.tv_valid_amount);
        this.etOutAmount = (EditText) findViewById(R.id.et_out_amount);
        this.btnConfirm = (Button) findViewById(R.id.btn_confirm);
        this.btnConfirm.setOnClickListener(clickListener);
        this.tvTransferAll = (TextView) findViewById(R.id.tv_transferAll);
        this.tvTransferAll.setOnClickListener(clickListener);
        this.tvAccountOut = (TextView) findViewById(R.id.tv_account_out);
        this.tvBankOut = (TextView) findViewById(R.id.tv_bank_out);
        this.tvAccountIn = (TextView) findViewById(R.id.tv_account_in);
        this.tvBankIn = (TextView) findViewById(R.id.tv_bank_in);
        this.etPass = (EditText) findViewById(R.id.et_pass);
        // 0 is View.VISIBLE.
        this.etPass.setVisibility(0);
        // When BankInfoHolder.initialized is not set, no password is needed, so the field cannot
        // take focus and its hint says it need not be filled in.
        if (!BankInfoHolder.initialized) {
            this.etPass.setFocusable(false);
            this.etPass.setHint("无需填写");
        }
        initAccountPickers();
        initLists();
        requestAccountList();
    }

    @Override
    public void onOptionMenuSelect(int optionMenuId) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. While a transfer request is pending it is consumed and a
        // message asks the user to check the transfer query, instead of leaving the screen.
        if (keyCode != 4 || this.pendingRequestCode != 12094) {
            return super.onKeyDown(keyCode, event);
        }
        showMessage("委托请求已发送，请查看转账查询，确认是否成功提交", true);
        return false;
    }

    /**
     * Splits a "bankName(account)" label into a bracketed bank name and the account: "Bank(123)"
     * gives ["(Bank)", "123"]. The account runs from after the first "(" up to, but not including,
     * the final character. An empty or null label gives null, and every caller skips its update in
     * that case.
     */
    private String[] splitAccountLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        String[] parts = new String[2];
        int mid = label.indexOf("(");
        parts[0] = "(" + label.substring(0, mid) + ")";
        parts[1] = label.substring(mid + 1, label.length() - 1);
        return parts;
    }

    /**
     * One listener serves the two account rows, the transfer-all text and the confirm button, and
     * tells them apart by view id.
     */
    class TransferClickListener implements View.OnClickListener {
        TransferClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_transfer_out) {
                // The items are set on each click, so the popup always lists the accounts of the
                // current currency.
                BankCapitalTransfer.this.outAccountPicker.setItems(BankCapitalTransfer.this.outAccountLabels);
                BankCapitalTransfer.this.outAccountPicker.show(BankCapitalTransfer.this.rootLayout);
            } else if (id == R.id.rl_transfer_in) {
                // The transfer-in picker is given the same list as the transfer-out picker.
                BankCapitalTransfer.this.inAccountPicker.setItems(BankCapitalTransfer.this.outAccountLabels);
                BankCapitalTransfer.this.inAccountPicker.show(BankCapitalTransfer.this.rootLayout);
            } else if (id == R.id.tv_transferAll) {
                // Transfer all copies the shown valid amount as it is and moves the cursor to the
                // end of it.
                String amount = BankCapitalTransfer.this.tvValidAmount.getText().toString();
                BankCapitalTransfer.this.etOutAmount.setText(amount);
                if (!TextUtils.isEmpty(amount)) {
                    BankCapitalTransfer.this.etOutAmount.setSelection(amount.length());
                }
            } else if (id == R.id.btn_confirm) {
                BankCapitalTransfer.this.onConfirmClicked();
            }
        }
    }
}
