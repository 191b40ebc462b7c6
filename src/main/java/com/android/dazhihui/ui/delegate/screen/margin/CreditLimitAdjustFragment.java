/*
 * Loads the account's limit figures with trade function 12352 and lets the user turn a typed
 * amount into a new total limit, using the credit ratio from that reply. The total is then split
 * into two sub-limits, checked, confirmed in a dialog and submitted with function 12420.
 * onCreateView finds the views and wires the amount watcher and submit button; loadData sends the
 * query. handleResponse tells the two replies apart by comparing the request with the stored
 * queryRequest and submitRequest references. The query reply sets enabledFlag and creditRatio,
 * which gate submission and drive the watcher's arithmetic, and every submit reply triggers a
 * fresh query.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

public class CreditLimitAdjustFragment extends LazyFragment {

    /**
     * Most recent query; handleResponse compares replies against this reference, so a reply to an
     * older, replaced query no longer takes the query branch.
     */
    private TradeRequest queryRequest = null;
    /**
     * Most recent submission, matched by reference in handleResponse in the same way as
     * queryRequest.
     */
    private TradeRequest submitRequest = null;
    private EditText drcrzjEdit;
    private EditText tzzedEdit;
    private EditText edxsEdit;
    /**
     * Value of query field 1026. onSubmitClick only proceeds when it equals "1", and only then
     * does handleResponse fill the ratio and limit fields.
     */
    private String enabledFlag;
    private Button submitButton;
    private EditText xrzedEdit;
    private EditText xrqedEdit;
    private EditText xzrzedEdit;
    private EditText xzrqedEdit;
    /**
     * Value of query field 2440, set only by an enabled query reply. The watcher multiplies the
     * typed amount by it and does no arithmetic until it is non-empty.
     */
    private String creditRatio;
    /**
     * Value of query field 1475, shown in xrzedEdit. The submit packet reuses key 1475 for the
     * first sub-limit.
     */
    private String ptzhzcLimit;
    /**
     * Value of query field 1485, shown in xrqedEdit. The submit packet reuses key 1485 for the
     * second sub-limit.
     */
    private String xyzhzcLimit;
    /**
     * Value of the launching intent's "sdxjym" extra, added as field 6225 to the submit packet
     * only when non-null.
     */
    private String bizCode;

    /**
     * Blanks every field, including the displayed ratio and current limits. submitAdjust calls it
     * right after sending, so these stay blank until the follow-up query reply refills them, and
     * they are only refilled when that reply is enabled.
     */
    private void clearInputs() {
        this.drcrzjEdit.setText("");
        this.tzzedEdit.setText("");
        this.edxsEdit.setText("");
        this.xrzedEdit.setText("");
        this.xrqedEdit.setText("");
        this.xzrzedEdit.setText("");
        this.xzrqedEdit.setText("");
    }

    /**
     * Needs findViews to have run, because it dereferences the view fields. It reads the business
     * code and attaches the watcher and click handler; it always returns true and onCreateView
     * ignores the result.
     */
    private boolean initListeners() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.bizCode = extras.getString("sdxjym");
        }
        this.drcrzjEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String drcrzjStr = CreditLimitAdjustFragment.this.drcrzjEdit.getText().toString();
                // Does nothing while the text is empty or a lone ".", which BigDecimal cannot
                // parse, or while no ratio has arrived; in those cases the derived fields keep
                // their previous text.
                if (drcrzjStr.length() != 0 && !drcrzjStr.equals(".") && Functions.nonNull(CreditLimitAdjustFragment.this.creditRatio).length() != 0) {
                    BigDecimal drcrzj = new BigDecimal(drcrzjStr);
                    BigDecimal edxs = new BigDecimal(CreditLimitAdjustFragment.this.creditRatio);
                    // Example: an amount of 100000 times a ratio of 1.5 gives 150000.0 for the
                    // total, and halving it gives 75000.0 for each sub-limit.
                    BigDecimal tql = drcrzj.multiply(edxs);
                    CreditLimitAdjustFragment.this.tzzedEdit.setText(tql.toString());
                    // the total is split evenly between financing and securities lending
                    BigDecimal xzrzed = tql.divide(new BigDecimal(2));
                    // Both sub-limit fields receive the same half. If the user edits them
                    // afterwards, onSubmitClick catches a sum that no longer equals the total.
                    CreditLimitAdjustFragment.this.xzrzedEdit.setText(xzrzed.toString());
                    CreditLimitAdjustFragment.this.xzrqedEdit.setText(xzrzed.toString());
                }
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditLimitAdjustFragment.this.onSubmitClick();
            }
        });
        return true;
    }

    /**
     * Does nothing unless the last enabled query set the flag to "1". It checks in order that all
     * required fields are filled, then that the two sub-limits add up to the total, and only then
     * opens a confirmation dialog whose confirm button calls submitAdjust.
     */
    private void onSubmitClick() {
        if (Functions.nonNull(this.enabledFlag).equals("1")) {
            // A lone "." counts as empty, the same rule the watcher uses, because it would not
            // parse as a number in the sum check below.
            boolean drcrzjIsEmpty = this.drcrzjEdit.getText().length() == 0 || this.drcrzjEdit.getText().toString().equals(".");
            boolean tqzedIsEmpty = this.xzrzedEdit.getText().length() == 0 || this.xzrzedEdit.getText().toString().equals(".");
            boolean tqqedIsEmpty = this.xzrqedEdit.getText().length() == 0 || this.xzrqedEdit.getText().toString().equals(".");
            boolean tzzedIsEmpty = this.tzzedEdit.getText().length() == 0 || this.tzzedEdit.getText().toString().equals(".");
            if (drcrzjIsEmpty || tqzedIsEmpty || tqqedIsEmpty || tzzedIsEmpty) {
                Toast toast = Toast.makeText(getActivity(), "\u3000\u3000\u5f53\u65e5\u5b58\u5165\u8d44\u91d1\u3001\u65b0\u589e\u878d\u8d44\u989d\u5ea6\u3001\u65b0\u589e\u878d\u5238\u989d\u5ea6\u90fd\u5fc5\u987b\u586b\u5199\u3002", 0);
                // Gravity 17 is Gravity.CENTER, and the duration 0 passed to makeText is
                // Toast.LENGTH_SHORT.
                toast.setGravity(17, 0, 0);
                toast.show();
                return;
            }
            // Both sides are rounded half-up to two decimals (mode 4 is ROUND_HALF_UP) and then
            // compared as floats. Example: 75000.0 + 75000.0 gives 150000.00, which equals a total
            // of 150000.00, so the check passes; editing one sub-limit to 80000 makes the sum
            // 155000.00 and shows the warning instead.
            BigDecimal tzzed = new BigDecimal(this.tzzedEdit.getText().toString()).setScale(2, 4);
            if (Functions.add(this.xzrzedEdit.getText().toString(), this.xzrqedEdit.getText().toString()).setScale(2, 4).floatValue() != tzzed.floatValue()) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getResources().getString(R.string.warn));
                dialog.setContentText("  \u60a8\u7533\u8bf7\u7684\u878d\u8d44\u989d\u5ea6+\u878d\u5238\u989d\u5ea6\u2260\u878d\u8d44\u878d\u5238\u8c03\u6574\u603b\u989d\u5ea6\uff0c\u8bf7\u91cd\u65b0\u8c03\u6574\uff01");
                // The warning gets no confirm listener and the method returns, so nothing is sent
                // from this path.
                dialog.setConfirmButton(getResources().getString(R.string.confirm), null);
                dialog.showIn(getActivity());
                return;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle("\u989d\u5ea6\u8c03\u6574\u7533\u8bf7\u786e\u8ba4");
            // The summary lists the typed amount, the total and both sub-limits. submitAdjust
            // reads the same fields again when confirm is pressed.
            StringBuilder infoStr = new StringBuilder();
            infoStr.append("\n");
            infoStr.append("\u3000\u3000\u5f53\u65e5\u5b58\u5165\u8d44\u91d1: " + this.drcrzjEdit.getText().toString() + "\n");
            infoStr.append("\u3000\u3000\u3000\u8c03\u6574\u603b\u989d\u5ea6: " + this.tzzedEdit.getText().toString() + "\n");
            infoStr.append("\u672c\u6b21\u7533\u8bf7\u878d\u8d44\u989d\u5ea6: " + this.xzrzedEdit.getText().toString() + "\n");
            infoStr.append("\u672c\u6b21\u7533\u8bf7\u878d\u5238\u989d\u5ea6: " + this.xzrqedEdit.getText().toString() + "\n");
            confirmDialog.setContentText(infoStr.toString());
            confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    CreditLimitAdjustFragment.this.submitAdjust(CreditLimitAdjustFragment.this.bizCode);
                }
            });
            confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
            confirmDialog.showIn(getActivity());
        }
    }

    @Override
    public void loadData() {
        requestLimitInfo();
    }

    /**
     * Sends a 12352 packet with no fields and stores it in queryRequest so handleResponse can
     * recognise the reply. It runs on load and again after every submit reply.
     */
    public void requestLimitInfo() {
        TradePacket tradePacket = TradeUtils.createPacket("12352");
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(tradePacket.toBytes())};
        this.queryRequest = new TradeRequest(cryptoPacketArr);
        this.queryRequest.setListener(this);
        sendRequest(this.queryRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The superclass sees every response first; after that, only responses that carry a trade
        // packet are parsed here.
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (pack == null) {
            return;
        }
        TradePacket resPacket = TradePacket.parse(pack.getPayload());
        if (request == this.queryRequest) {
            if (!resPacket.isSuccess()) {
                showMessage(resPacket.getMessage());
                return;
            }
            // A missing field 1026 yields an empty string, which is handled like any value other
            // than "1".
            this.enabledFlag = resPacket.getValue(0, "1026", "");
            if (this.enabledFlag.equals("1")) {
                this.creditRatio = resPacket.getValue(0, "2440", "");
                this.ptzhzcLimit = resPacket.getValue(0, "1475", "");
                this.xyzhzcLimit = resPacket.getValue(0, "1485", "");
                this.edxsEdit.setText(this.creditRatio);
                this.xrzedEdit.setText(this.ptzhzcLimit);
                this.xrqedEdit.setText(this.xyzhzcLimit);
                return;
            }
            // When not enabled, the text of field 1208 is shown as a result dialog, or the
            // built-in default message when that field is missing.
            String noPermissionStr = resPacket.getValue(0, "1208", "\u60a8\u662f\u56fa\u5b9a\u989d\u5ea6\u5ba2\u6237\uff0c\u4e0d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u5982\u9700\u8c03\u589e\u989d\u5ea6\uff0c\u8bf7\u8054\u7cfb\u8425\u4e1a\u90e8\u3002");
            showResultDialog(noPermissionStr, true);
        } else if (request != this.submitRequest) {
        } else {
            // A failed submission shows the server message; a successful one shows field 1042 only
            // when it is non-empty. Either way the limits are queried again to refill the form
            // that submitAdjust cleared.
            if (!resPacket.isSuccess()) {
                showMessage(resPacket.getMessage());
            } else {
                String n = resPacket.getString(0, "1042");
                if (!TextUtils.isEmpty(n)) {
                    showResultDialog(n, true);
                }
            }
            requestLimitInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: findViews fills the fields that initListeners dereferences, and
        // onViewReady runs only after both.
        View view = inflater.inflate(R.layout.margin_credit_change_entrust_guoyuan, null);
        findViews(view);
        initListeners();
        super.onViewReady();
        return view;
    }

    private void findViews(View view) {
        this.drcrzjEdit = (EditText) view.findViewById(R.id.et_drcrzj);
        this.tzzedEdit = (EditText) view.findViewById(R.id.et_tzzed);
        this.edxsEdit = (EditText) view.findViewById(R.id.et_edxs);
        this.xrzedEdit = (EditText) view.findViewById(R.id.et_xrzed);
        this.xrqedEdit = (EditText) view.findViewById(R.id.et_xrqed);
        this.xzrzedEdit = (EditText) view.findViewById(R.id.et_xzrzed);
        this.xzrqedEdit = (EditText) view.findViewById(R.id.et_xzrqed);
        this.submitButton = (Button) view.findViewById(R.id.btn);
    }

    /**
     * Reads the total and both sub-limits from their fields at confirm time and sends them under
     * keys 1876, 1475 and 1485, with field 1026 left empty. The inputs are cleared right after
     * sending, before any reply; the reply arrives in the submitRequest branch of handleResponse.
     */
    public void submitAdjust(String bizcode) {
        String allStockCredit = this.xzrzedEdit.getText().toString();
        String stockRongquan = this.xzrqedEdit.getText().toString();
        String allCredit = this.tzzedEdit.getText().toString();
        TradePacket tradePacket = TradeUtils.createPacket("12420");
        tradePacket.putString("1026", "");
        tradePacket.putString("1475", allStockCredit);
        tradePacket.putString("1485", stockRongquan);
        tradePacket.putString("1876", allCredit);
        if (bizcode != null) {
            tradePacket.putString("6225", bizcode);
        }
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(tradePacket.toBytes())};
        this.submitRequest = new TradeRequest(cryptoPacketArr);
        this.submitRequest.setListener(this);
        sendRequest(this.submitRequest, true);
        clearInputs();
    }
}
