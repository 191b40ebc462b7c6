/*
 * Lets the user enter an LOF fund order in one of three modes chosen by the "id_Mark" extra (0, 1
 * or 2), which sets the labels, the button text and the function codes sent. Typing a
 * six-character code runs requestLimitQuery; its reply selects the matching account, fills the
 * fund name and chains requestPurchase, whose reply fills the limit and available fields.
 * Confirming the summary dialog sends requestRedeem with the amount, and its reply shows a
 * contract number or the server's message. handleResponse matches each reply to a request by
 * identity against the stored fields, so only the latest request of each kind is acted on.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.text.TextWatcher;
import android.text.Editable;
import com.android.dazhihui.ui.screen.LookFace;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class LOFFundEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Mode 0, 1 or 2 from the "id_Mark" extra. It stays 0 when the intent has no extras. Any other
     * value leaves the labels unset, the confirm message empty and the fallback function codes in
     * both order requests.
     */
    private int idMark;
    /**
     * Title of both the header and the confirm dialog, taken from the "name_Mark" extra.
     */
    private String nameMark;
    /**
     * Latest fund lookup sent by requestLimitQuery. A reply to an older lookup no longer matches
     * this field and is dropped in handleResponse.
     */
    private TradeRequest queryRequest;
    private DzhHeader header;
    private Spinner accountSpinner;
    /**
     * Package-private so ConfirmClickListener can read it directly; amountEdit is open for the
     * same reason.
     */
    EditText codeEdit;
    private EditText availableEdit;
    private EditText limitEdit;
    EditText amountEdit;
    private TextView amountLabel;
    /**
     * Latest request from requestPurchase. Its reply fills limitEdit and availableEdit.
     */
    private TradeRequest purchaseRequest;
    private EditText codeNameEdit;
    /**
     * Optional code from the "codes" extra. It is put into codeEdit only after the watcher is
     * attached.
     */
    private String codes;
    private TextView limitLabel;
    private Button confirmButton;
    /**
     * Latest order submission from requestRedeem. Its reply carries the contract number.
     */
    private TradeRequest confirmRequest;
    private Button clearButton;
    private TradeRequest limitRequest;

    /**
     * Returns the account row chosen in the spinner as {account id, account name, flag}. With no
     * accounts loaded it falls back to three empty strings so callers can still index 0..2. The
     * spinner's item id is used directly as an index into TradeUtils.accounts, so the adapter
     * order must match that array.
     */
    private String[] getSelectedAccount() {
        int accountIndex = (int) accountSpinner.getSelectedItemId();
        return TradeUtils.accounts.length == 0 ? new String[]{"", "", ""} : TradeUtils.accounts[accountIndex];
    }

    private void setupViews() {
        header.setup(this, this);
        // Only 0, 1 and 2 change the labels; any other value keeps the layout's own texts.
        switch (idMark) {
            case 0:
                showSubscribeLabels();
                break;
            case 1:
                showRedeemLabels();
                break;
            case 2:
                showConfirmLabels();
                break;
        }
        // Spinner entries are column 1 of each account row, in the same order as
        // TradeUtils.accounts. getSelectedAccount depends on that one-to-one index match.
        String[] accountNames = new String[TradeUtils.accounts.length];
        for (int i = 0; i < accountNames.length; i++) {
            accountNames[i] = TradeUtils.accounts[i][1];
        }
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, accountNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(spinnerAdapter);
        codeEdit.addTextChangedListener(new CodeTextWatcher(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
        // The watcher is attached first, so a preset six-character code starts the lookup at once,
        // just as typing it would.
        if (!TextUtils.isEmpty(codes)) {
            codeEdit.setText(codes);
        }
    }

    private void showSubscribeLabels() {
        limitLabel.setText("申购上限：");
        amountLabel.setText("申购份额：");
        confirmButton.setText("申购");
    }

    private void showRedeemLabels() {
        limitLabel.setText("赎回上限：");
        amountLabel.setText("赎回份额：");
        confirmButton.setText("赎回");
    }

    private void showConfirmLabels() {
        limitLabel.setText("认购上限：");
        amountLabel.setText("认购份额：");
        confirmButton.setText("认购");
    }

    /**
     * The watcher calls this whenever the code is not six characters long, so a stale name, limit
     * or amount never sits beside a partial code. availableEdit is left as it was.
     */
    final void clearAmountInputs() {
        limitEdit.setText("");
        codeNameEdit.setText("");
        amountEdit.setText("");
    }

    /**
     * Clearing codeEdit first also fires the watcher, which runs clearAmountInputs. The remaining
     * lines then clear those fields again and also clear availableEdit.
     */
    final void clearAllInputs() {
        codeEdit.setText("");
        limitEdit.setText("");
        codeNameEdit.setText("");
        amountEdit.setText("");
        availableEdit.setText("");
    }

    /**
     * The confirm button hands control to EntrustConfirmListener, which submits the order. Cancel
     * gets no listener, so this screen sends nothing on cancel.
     */
    final void showConfirmDialog() {
        String message = buildConfirmMessage();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(nameMark);
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), new EntrustConfirmListener(this));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    /**
     * Picks the message body by mode. For any idMark outside 0..2 the dialog shows an empty
     * message.
     */
    private String buildConfirmMessage() {
        return idMark == 0 ? buildSubscribeMessage()
                : idMark == 1 ? buildRedeemMessage()
                        : idMark == 2 ? buildConfirmSubscribeMessage() : "";
    }

    /**
     * The three builders differ only in the amount label. Each one shows the account name (column
     * 1 of the selected row), the code and the raw amount text.
     */
    private String buildSubscribeMessage() {
        StringBuilder sb = new StringBuilder();
        String accountInfo = getSelectedAccount()[1];
        String fundCode = codeEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        sb.append("股东帐号: ").append(accountInfo).append("\n");
        sb.append("基金代码: ").append(fundCode).append("\n");
        sb.append("申购份额: ").append(amount).append("\n");
        return sb.toString();
    }

    private String buildRedeemMessage() {
        StringBuilder sb = new StringBuilder();
        String accountInfo = getSelectedAccount()[1];
        String fundCode = codeEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        sb.append("股东帐号: ").append(accountInfo).append("\n");
        sb.append("基金代码: ").append(fundCode).append("\n");
        sb.append("赎回份额: ").append(amount).append("\n");
        return sb.toString();
    }

    private String buildConfirmSubscribeMessage() {
        StringBuilder sb = new StringBuilder();
        String accountInfo = getSelectedAccount()[1];
        String fundCode = codeEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        sb.append("股东帐号: ").append(accountInfo).append("\n");
        sb.append("基金代码: ").append(fundCode).append("\n");
        sb.append("认购份额: ").append(amount).append("\n");
        return sb.toString();
    }

    /**
     * Sends request 11102 with field 1003 set to "0" and the code in 1036. The queryRequest branch
     * of handleResponse handles the reply and then calls requestPurchase.
     */
    final void requestLimitQuery() {
        getSelectedAccount();
        String fundCode = codeEdit.getText().toString();
        TradePacket packet = TradeUtils.createPacket(String.valueOf(11102)).put("1003", "0")
                .put("1036", fundCode);
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.build())};
        queryRequest = new TradeRequest(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * Sends request 12124 with a mode-dependent 1026 value: mode 0 gives "74", mode 1 gives "75",
     * mode 2 gives "73", and any other value keeps "74". The account id (column 0) goes in 1021
     * and the account name (column 1) in 1019, while 1041, 1221 and 1028 are sent empty. The reply
     * supplies the limit and the available amount.
     */
    private void requestPurchase() {
        String[] account = getSelectedAccount();
        String fundCode = codeEdit.getText().toString();
        String functionId = "74";
        switch (idMark) {
            case 0:
                functionId = "74";
                break;
            case 1:
                functionId = "75";
                break;
            case 2:
                functionId = "73";
                break;
        }
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12124)).put("1026", functionId)
                .put("1021", account[0]).put("1019", account[1])
                .put("1036", fundCode).put("1041", "").put("1221", "").put("1028", "");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.build())};
        purchaseRequest = new TradeRequest(packets);
        registRequestListener(purchaseRequest);
        sendRequest(purchaseRequest, true);
    }

    /**
     * Submits the order itself, because EntrustConfirmListener calls it in all three modes.
     * Request 12896 carries 1026 as "2" for mode 0, "3" for mode 1, "1" for mode 2 and "0"
     * otherwise. It also carries the account id and name, the code, and the amount in 1040.
     */
    final void requestRedeem() {
        String[] account = getSelectedAccount();
        String fundCode = codeEdit.getText().toString();
        String functionId = "0";
        switch (idMark) {
            case 0:
                functionId = "2";
                break;
            case 1:
                functionId = "3";
                break;
            case 2:
                functionId = "1";
                break;
        }
        // The amount goes out as typed; ConfirmClickListener only checked that it is not empty.
        String amount = amountEdit.getText().toString();
        TradePacket packet = TradeUtils.createPacket("12896").put("1026", functionId)
                .put("1021", account[0]).put("1019", account[1])
                .put("1036", fundCode).put("1040", amount).put("1041", "").put("2315", "");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.build())};
        confirmRequest = new TradeRequest(packets);
        registRequestListener(confirmRequest);
        sendRequest(confirmRequest, true);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig hv) {
        // The header takes the mode name as its title; nameMark is null if no extras were passed.
        hv.title = nameMark;
        hv.style = 40;
        hv.listener = this;
    }

    @Override
    public void init(Bundle b) {
        // Extras are read before the layout is set, so the mode and name are known when setupViews
        // runs at the end.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idMark = extras.getInt("id_Mark");
            nameMark = extras.getString("name_Mark");
            codes = extras.getString("codes");
        }
        setContentView(R.layout.trade_loffund_entrust);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
        codeNameEdit = (EditText) findViewById(R.id.codeNameEdit);
        codeEdit = (EditText) findViewById(R.id.codeEdit);
        availableEdit = (EditText) findViewById(R.id.canEdit);
        limitEdit = (EditText) findViewById(R.id.limitEidt);
        limitLabel = (TextView) findViewById(R.id.limitText);
        amountEdit = (EditText) findViewById(R.id.operateEidt);
        amountLabel = (TextView) findViewById(R.id.operateText);
        confirmButton = (Button) findViewById(R.id.confrimBtn);
        clearButton = (Button) findViewById(R.id.ETFFund_ClearButton);
        // Must run last, because it touches every view looked up above.
        setupViews();
    }

    @Override
    protected void changeLookFace(LookFace pt) {
        super.changeLookFace(pt);
        header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header) {
        // The header passed back through TitleListener replaces the one found in init.
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tags are assumed to be Integer. Tag 0 closes the screen, and every click returns false.
        int tag = ((Integer) v.getTag()).intValue();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    public void onHeaderEvent(int id) {
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the response first, and a reply without a packet is then ignored.
        super.handleResponse(request, response);
        CryptoPacket packet = ((TradeResponse2) response).getPacket();
        if (packet == null) {
            return;
        }
        if (request == queryRequest) {
            TradePacket trade = TradePacket.parse(packet.getPayload());
            // A failed lookup or an empty result stops here. The name then stays blank and
            // requestPurchase is never sent.
            if (trade.isSuccess() && trade.getRowCount() > 0) {
                String accountId = trade.getString(0, "1021");
                int length = TradeUtils.accounts.length;
                // Select the matching account, stopping at the first one flagged "1"
                for (int i = 0; i < length; i++) {
                    // Each match moves the selection. With two matching rows flagged "0" and "0",
                    // the second one ends up selected; a match flagged "1" is selected and ends
                    // the search.
                    if (TradeUtils.accounts[i][0].equals(accountId)) {
                        String highFrequency = TradeUtils.accounts[i][2];
                        if (highFrequency != null && highFrequency.equals("1")) {
                            accountSpinner.setSelection(i);
                            break;
                        }
                        accountSpinner.setSelection(i);
                    }
                }
                // Field 1037 of the first row fills the fund name box.
                codeNameEdit.setText(trade.getString(0, "1037"));
                // The second query is chained here. It goes out only after a successful lookup and
                // uses the account just selected.
                requestPurchase();
                return;
            }
            return;
        } else if (request == limitRequest) {
            TradePacket trade = TradePacket.parse(packet.getPayload());
            if (trade.isSuccess() && trade.getRowCount() > 0) {
                availableEdit.setText(trade.getString(0, "1078"));
                return;
            }
            return;
        } else if (request == purchaseRequest) {
            TradePacket trade = TradePacket.parse(packet.getPayload());
            if (trade.isSuccess() && trade.getRowCount() > 0) {
                // Row 0 supplies the limit (1462) and the available amount (1078). A failed reply
                // leaves both fields as they were.
                limitEdit.setText(trade.getString(0, "1462"));
                availableEdit.setText(trade.getString(0, "1078"));
                return;
            }
            return;
        } else if (request == confirmRequest) {
            TradePacket trade = TradePacket.parse(packet.getPayload());
            // On success, field 1042 of row 0 is shown as the contract number; on failure, the
            // server's own message is shown.
            if (trade.isSuccess()) {
                showMessage("　　委托请求提交成功。合同号为：" + trade.getString(0, "1042"), true);
                return;
            } else {
                showMessage(trade.getMessage());
                return;
            }
        } else {
            return;
        }
    }

    /** 输满6位基金代码即查询名称和上限，否则清空查询结果 */
    static class CodeTextWatcher implements TextWatcher {
        private final LOFFundEntrust screen;

        CodeTextWatcher(LOFFundEntrust screen) {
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
            // Only the length is checked. Deleting one digit of a full code clears the derived
            // fields, and typing it back sends the lookup again.
            if (s.length() == 6) {
                screen.requestLimitQuery();
            } else {
                screen.clearAmountInputs();
            }
        }
    }

    /** 代码和份额都已填写时弹出确认框 */
    static class ConfirmClickListener implements View.OnClickListener {
        private final LOFFundEntrust screen;

        ConfirmClickListener(LOFFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // This is the same length-only test the watcher uses. The amount only has to be
            // non-empty.
            if (screen.codeEdit.getText().length() != 6) {
                screen.showMessage("请输入6位基金代码。");
            } else if (TextUtils.isEmpty(screen.amountEdit.getText())) {
                screen.showMessage("请输入份额。");
            } else {
                screen.showConfirmDialog();
            }
        }
    }

    static class ClearClickListener implements View.OnClickListener {
        private final LOFFundEntrust screen;

        ClearClickListener(LOFFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // Resets every input, including the code and the available amount.
            screen.clearAllInputs();
        }
    }

    /** 确认后下单 */
    static class EntrustConfirmListener implements ConfirmDialog.ConfirmListener {
        private final LOFFundEntrust screen;

        EntrustConfirmListener(LOFFundEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            // Confirming sends requestRedeem whatever the mode; the function code inside the
            // request comes from idMark.
            screen.requestRedeem();
        }
    }
}
