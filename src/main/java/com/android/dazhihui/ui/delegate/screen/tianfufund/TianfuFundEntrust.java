/*
 * Takes one fund order in one of three modes, chosen by the mark_id extra (0, 1 or 2); the mode
 * sets the labels, the visible rows and the business code sent. Typing a six-character code sends
 * an 11102 query, whose reply selects the matching account and fills the name and jz fields.
 * queryByMode may then send a 12124 or 11146 query that fills the limit and money fields. Modes 0
 * and 2 also send an 11104 query at start that fills the money field. Confirm checks the code and
 * count, shows a dialog, and confirming sends a 12342 order and clears the form; each request kind
 * has its own field so handleResponse can route replies by identity.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class TianfuFundEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private Button btnCancel;
    /**
     * Holds 0, 1 or 2 from the mark_id extra and stays 0 when the extra or the whole bundle is
     * absent. It picks the layout mode and the 12124 business code, and is sent formatted as field
     * 1026 of the order.
     */
    int markId;
    private String markName;
    private String codes;
    /**
     * True only when AppConfig.getFlag() is 8623. In that case the limit row shows, the count is
     * labelled in shares, and queryByMode sends the 12124 query.
     */
    boolean isSpecialFund;
    /**
     * Each request field holds the last request of its kind. Replies are matched by identity, so a
     * late reply to an older request of the same kind matches no branch and is ignored.
     */
    private TradeRequest accountQueryRequest;
    private TradeRequest fundQueryRequest;
    private TradeRequest stockQueryRequest;
    private TradeRequest nameQueryRequest;
    private TradeRequest submitRequest;
    private DzhHeader header;
    private Spinner accountSpinner;
    EditText codeInput;
    private TextView nameLabel;
    private TableRow jzRow;
    private EditText jzInput;
    private TableRow moneyRow;
    private EditText moneyInput;
    private TableRow availableRow;
    private EditText availableInput;
    private TextView availableLabel;
    private EditText countInput;
    TextView countLabel;
    private Button confirmButton;

    /**
     * Sends 11146 with column 1 of the selected account and the code, and is skipped when the code
     * is empty. It is reached only from queryByMode, in redeem mode without the special flag. Its
     * reply fills the available field from field 1061.
     */
    private void queryName() {
        String code = this.codeInput.getText().toString();
        if (code != null && code.length() != 0) {
            String[] account = getSelectedAccount();
            TradePacket request = TradeUtils.createPacket("11146").set("1019", account[1]).set("1036", code).set("1206", "0").set("1277", "1");
            CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
            this.nameQueryRequest = new TradeRequest(packets);
            registRequestListener(this.nameQueryRequest);
            sendRequest(this.nameQueryRequest, true);
        }
    }

    /**
     * Builds the 12342 order from columns 0 and 1 of the selected account, the code, the count and
     * markId formatted by Functions.formatValue. It reads the inputs at call time, so it must run
     * before the form is cleared.
     */
    final void submitOrder() {
        String[] account = getSelectedAccount();
        String code = this.codeInput.getText().toString();
        String idx = Functions.formatValue(String.valueOf(this.markId));
        String count = this.countInput.getText().toString();
        TradePacket request = TradeUtils.createPacket("12342").set("1906", "1").set("1026", idx).set("1021", account[0]).set("1019", account[1]).set("1036", code).set("1040", count).set("1945", "1");
        CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
        this.submitRequest = new TradeRequest(packets);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    private String[] getSelectedAccount() {
        int selectedIdx = (int) this.accountSpinner.getSelectedItemId();
        // With no accounts a three-empty-string row stands in so callers can index [0] and [1];
        // otherwise the spinner position indexes accounts directly, so the adapter must keep the
        // same order as TradeUtils.accounts.
        return TradeUtils.accounts.length == 0 ? new String[]{"", "", ""} : TradeUtils.accounts[selectedIdx];
    }

    private void bindViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.accountSpinner = (Spinner) findViewById(R.id.spinner_account);
        this.codeInput = (EditText) findViewById(R.id.et_code);
        this.nameLabel = (TextView) findViewById(R.id.tv_name);
        this.jzRow = (TableRow) findViewById(R.id.tr_jz);
        this.jzInput = (EditText) findViewById(R.id.et_jz);
        this.moneyRow = (TableRow) findViewById(R.id.tr_money);
        this.moneyInput = (EditText) findViewById(R.id.et_money);
        this.availableRow = (TableRow) findViewById(R.id.tr_ava_count);
        this.availableInput = (EditText) findViewById(R.id.et_ava_count);
        this.availableLabel = (TextView) findViewById(R.id.tv_ava_count);
        this.countInput = (EditText) findViewById(R.id.et_count);
        this.countLabel = (TextView) findViewById(R.id.tv_count);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * Must run after bindViews because it uses the header, spinner and rows. The spinner lists
     * column 1 of each account in TradeUtils.accounts order, which getSelectedAccount relies on.
     * bindListeners has already run, so setting a preset six-character code here fires the code
     * watcher and sends 11102 at once.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.markId = extras.getInt("mark_id");
            this.markName = extras.getString("mark_name");
            this.codes = extras.getString("codes");
        }
        this.header.setup(this, this);
        String[] tmp = new String[TradeUtils.accounts.length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = TradeUtils.accounts[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tmp);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(adapter);
        if (8623 == AppConfig.getFlag()) {
            this.isSpecialFund = true;
        } else {
            this.isSpecialFund = false;
        }
        if (!TextUtils.isEmpty(this.codes)) {
            this.codeInput.setText(this.codes);
        }
        // A markId other than 0, 1 or 2 applies no mode and leaves the layout as inflated.
        if (this.markId == 0) {
            showBuyMode();
        } else if (this.markId == 1) {
            showRedeemMode();
        } else if (this.markId == 2) {
            showSubscribeMode();
        }
    }

    private void bindListeners() {
        this.codeInput.addTextChangedListener(new CodeTextWatcher(this));
        this.btnCancel.setOnClickListener(new CancelClickListener(this));
        this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    private void showBuyMode() {
        // Flag 8661 hides the jz row in buy and subscribe modes, while redeem mode always hides
        // it.
        if (8661 == AppConfig.getFlag()) {
            this.jzRow.setVisibility(View.GONE);
        }
        if (this.isSpecialFund) {
            this.availableRow.setVisibility(View.VISIBLE);
        } else {
            this.availableRow.setVisibility(View.GONE);
        }
        this.countLabel.setText(this.isSpecialFund ? "申购份额：" : "申购金额：");
        this.availableLabel.setText("申购上限：");
        this.confirmButton.setText("申购");
    }

    /**
     * Hides the jz and money rows but leaves the availability row's visibility as the layout sets
     * it, relabelled with the redeem limit.
     */
    private void showRedeemMode() {
        this.jzRow.setVisibility(View.GONE);
        this.moneyRow.setVisibility(View.GONE);
        this.availableLabel.setText("赎回上限：");
        this.countLabel.setText("赎回份额：");
        this.confirmButton.setText("赎回");
    }

    private void showSubscribeMode() {
        if (8661 == AppConfig.getFlag()) {
            this.jzRow.setVisibility(View.GONE);
        }
        if (this.isSpecialFund) {
            this.availableRow.setVisibility(View.VISIBLE);
        } else {
            this.availableRow.setVisibility(View.GONE);
        }
        this.countLabel.setText(this.isSpecialFund ? "认购份额：" : "认购金额：");
        this.availableLabel.setText("认购上限：");
        this.confirmButton.setText("认购");
    }

    /**
     * Resets the reply-filled fields and the count, and leaves the money field as it is. The name
     * label gets four tabs instead of empty text.
     */
    final void clearInputs() {
        this.jzInput.setText("");
        this.nameLabel.setText("\t\t\t\t");
        this.availableInput.setText("");
        this.countInput.setText("");
    }

    final void clearCode() {
        this.codeInput.setText("");
    }

    /**
     * The dialog title is the mark_name extra. Confirming submits and clears the form, while
     * cancelling leaves everything as it is.
     */
    final void showConfirmDialog() {
        String message = buildConfirmMessage();
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(this.markName);
        confirmDialog.setContentText(message);
        confirmDialog.setConfirmButton(getString(R.string.confirm), new DialogConfirmListener(this));
        confirmDialog.setCancelButton(getString(R.string.cancel), new DialogCancelListener(this));
        confirmDialog.showIn(this);
    }

    /**
     * Example: account column 1 "A1", code "000001", count label "申购金额：" and count "100" give
     * "股东帐号：A1\n基金代码：000001\n申购金额：100\n".
     */
    private String buildConfirmMessage() {
        StringBuilder builder = new StringBuilder();
        String account = getSelectedAccount()[1];
        String code = this.codeInput.getText().toString();
        builder.append("股东帐号：").append(account).append("\n");
        builder.append("基金代码：").append(code).append("\n");
        builder.append(this.countLabel.getText().toString()).append(this.countInput.getText().toString()).append("\n");
        return builder.toString();
    }

    /**
     * Sends 11102 with the code alone. handleResponse uses its reply to choose the account and
     * then to send the follow-up query.
     */
    final void queryAccount() {
        String code = this.codeInput.getText().toString();
        TradePacket request = TradeUtils.createPacket("11102").set("1003", "0").set("1036", code);
        CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
        this.accountQueryRequest = new TradeRequest(packets);
        registRequestListener(this.accountQueryRequest);
        sendRequest(this.accountQueryRequest, true);
    }

    /**
     * Flag 8659 or isSpecialFund sends 12124. Otherwise only redeem mode (markId 1) sends 11146,
     * and modes 0 and 2 send nothing further.
     */
    private void queryByMode() {
        switch (AppConfig.getFlag()) {
            case 8659:
                queryFund();
                return;
            default:
                if (this.isSpecialFund) {
                    queryFund();
                    return;
                } else {
                    if (this.markId == 1) {
                        queryName();
                        return;
                    }
                    return;
                }
        }
    }

    private void queryFund() {
        String[] account = getSelectedAccount();
        String code = this.codeInput.getText().toString();
        String busCode = "";
        // The business code depends on the mode: 0 gives "34", 1 gives "35" and 2 gives "41". Any
        // other markId sends an empty code.
        if (this.markId == 0) {
            busCode = "34";
        } else if (this.markId == 1) {
            busCode = "35";
        } else if (this.markId == 2) {
            busCode = "41";
        }
        TradePacket request = TradeUtils.createPacket("12124").set("1026", busCode).set("1021", account[0]).set("1019", account[1]).set("1036", code).set("1041", "").set("1221", "").set("1028", "0").set("1906", "");
        CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
        this.fundQueryRequest = new TradeRequest(packets);
        registRequestListener(this.fundQueryRequest);
        sendRequest(this.fundQueryRequest, true);
    }

    /**
     * Uses neither code nor account. Its reply writes field 1078 into the money field unformatted,
     * while the 12124 reply passes the same field through Functions.formatValue.
     */
    private void queryStock() {
        TradePacket request = TradeUtils.createPacket("11104").set("1028", "0").set("1234", "1");
        CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
        this.stockQueryRequest = new TradeRequest(packets);
        registRequestListener(this.stockQueryRequest);
        sendRequest(this.stockQueryRequest, true);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = this.markName;
        config.listener = this;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_entrust_screen);
        bindViews();
        bindListeners();
        initData();
        // Only buy and subscribe modes send the 11104 query at start.
        if (this.markId == 0 || this.markId == 2) {
            queryStock();
        }
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found in bindViews with the one the header passes in, and
        // changeLookFace then refreshes this one.
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Each clicked child must carry an Integer tag. Tag 0 closes the screen, and every tag
        // returns false.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket responsePackets = ((TradeResponse2) response).getPacket();
        // A reply without a packet is ignored for every request kind.
        if (responsePackets != null) {
            TradePacket tradeData = TradePacket.parse(responsePackets.getPayload());
            if (request == this.accountQueryRequest) {
                // The reply needs success and at least one row. Otherwise no account is selected,
                // nothing is filled, and no follow-up query is sent.
                if (tradeData.isSuccess() && tradeData.getRowCount() > 0) {
                    String account = tradeData.getString(0, "1021");
                    // Prefer the matching account flagged "1"; otherwise the first match stays selected.
                    for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        // Example: accounts at indexes 1 and 3 match, 3 is unflagged and 1 is
                        // flagged "1". The loop first selects 3, then selects 1 and stops.
                        if (TradeUtils.accounts[i][0].equals(account)) {
                            String mark = TradeUtils.accounts[i][2];
                            if (mark != null && mark.equals("1")) {
                                this.accountSpinner.setSelection(i);
                                break;
                            } else {
                                this.accountSpinner.setSelection(i);
                            }
                        }
                    }
                    this.nameLabel.setText(tradeData.getString(0, "1037"));
                    this.jzInput.setText(Functions.formatValue(tradeData.getString(0, "1178")));
                    // queryByMode runs after the spinner selection, so the follow-up query reads
                    // the matched account.
                    queryByMode();
                    return;
                }
                return;
            }
            if (request == this.fundQueryRequest) {
                if (tradeData.isSuccess() && tradeData.getRowCount() > 0) {
                    this.availableInput.setText(Functions.formatValue(tradeData.getString(0, "1462")));
                    this.moneyInput.setText(Functions.formatValue(tradeData.getString(0, "1078")));
                    return;
                }
                return;
            }
            if (request == this.submitRequest) {
                if (tradeData.isSuccess()) {
                    // On success the contract number from field 1042 is shown. The form was
                    // already cleared when the dialog was confirmed.
                    showMessage("　　委托请求提交成功。合同号为：" + tradeData.getString(0, "1042"), true);
                    return;
                } else {
                    showMessage(tradeData.getMessage());
                    return;
                }
            }
            if (request == this.stockQueryRequest) {
                if (tradeData.isSuccess() && tradeData.getRowCount() > 0) {
                    this.moneyInput.setText(tradeData.getString(0, "1078"));
                    return;
                }
                return;
            }
            // The 11146 reply writes field 1061 into the available field only on success with at
            // least one row.
            if (request == this.nameQueryRequest && tradeData.isSuccess() && tradeData.getRowCount() > 0) {
                this.availableInput.setText(tradeData.getString(0, "1061"));
            }
        }
    }

    /** A full six-character code looks the fund up (11102); any other length clears the fields. */
    static class CodeTextWatcher implements TextWatcher {
        private final TianfuFundEntrust screen;

        CodeTextWatcher(TianfuFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing the sixth character sends 11102, while typing a seventh or deleting
            // one clears the name, jz, available and count fields.
            if (s.length() == 6) {
                screen.queryAccount();
            } else {
                screen.clearInputs();
            }
        }
    }

    /** 重填：clears the code, which clears the other fields through the code watcher. */
    static class CancelClickListener implements View.OnClickListener {
        private final TianfuFundEntrust screen;

        CancelClickListener(TianfuFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.clearCode();
            screen.clearInputs();
        }
    }

    /** The confirm dialog opens only with a full code and a count. */
    static class ConfirmClickListener implements View.OnClickListener {
        private final TianfuFundEntrust screen;

        ConfirmClickListener(TianfuFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // Only codes shorter than six characters are rejected here, and an empty count is
            // rejected next.
            if (screen.codeInput.getText().toString().length() < 6) {
                screen.showMessage("请输入完整代码");
                return;
            }
            if (screen.countInput.getText().toString().equals("")) {
                // The prompt reuses the current count label without its full-width colon, so it
                // follows the mode. For example, "申购金额：" gives "请输入申购金额".
                screen.showMessage("请输入" + screen.countLabel.getText().toString().replace("：", ""));
                return;
            }
            screen.showConfirmDialog();
        }
    }

    static class DialogConfirmListener implements ConfirmDialog.ConfirmListener {
        private final TianfuFundEntrust screen;

        DialogConfirmListener(TianfuFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            // submitOrder must read the code and count before they are cleared. Clearing the code
            // also fires the watcher, which clears the other fields too.
            screen.submitOrder();
            screen.clearCode();
            screen.clearInputs();
        }
    }

    static class DialogCancelListener implements ConfirmDialog.ConfirmListener {
        private final TianfuFundEntrust screen;

        DialogCancelListener(TianfuFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
        }
    }
}
