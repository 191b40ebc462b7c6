/*
 * Extends the redemption form with an incoming fund code. The base class still looks up the
 * outgoing fund's holding and serial, while this class looks up the incoming fund's name. Both
 * lookups go through queryFund, and the incoming one is matched in onOtherResponse. confirmEntrust
 * checks both codes and the amount, then shows a dialog that sends the 12866 or 11904 packet built
 * by buildEntrust. After a successful order, clearInputs empties the incoming code as well.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

/**
 * 基金转换：转出基金代码查持有份额（同赎回页），转入基金代码查基金名称（旧接口 11916，新接口 12692），
 * 确认后下单（旧接口 11904，新接口 12866）。参数 "outcode" 为预填的转出基金代码。
 */
public class FundEntrustFragment extends FundInputFragment {
    private EditText inCodeEdit;
    private TextView inNameView;
    /**
     * Starts empty rather than null, so the length checks in confirmEntrust work before anything
     * has been typed.
     */
    private String inFundCode = "";
    private String presetOutCode;
    private TradeRequest inFundRequest;

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            presetOutCode = args.getString("outcode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView has attached codeEdit's watcher, so a 6-digit preset starts
        // the holding query. It also overrides any "codes" preset that the base class applied.
        if (!TextUtils.isEmpty(presetOutCode)) {
            codeEdit.setText(presetOutCode);
        }
        return view;
    }

    @Override
    protected void setupForm() {
        ((TextView) rootView.findViewById(R.id.fi_code_label)).setText("转出基金代码");
        ((TextView) rootView.findViewById(R.id.fi_amount_label)).setText("转换份额");
        submitButton.setText("转换");
        inCodeEdit = (EditText) rootView.findViewById(R.id.fi_in_code);
        inNameView = (TextView) rootView.findViewById(R.id.fi_in_name);
        inCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inFundCode = s.toString();
                // The name is cleared on every edit so that a stale name never sits next to a new
                // code; only exactly 6 characters starts a lookup.
                inNameView.setText("");
                if (inFundCode.length() == 6) {
                    queryInFund();
                }
            }
        });
    }

    private void queryInFund() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Kept so that onOtherResponse can recognise this reply; a new 6-digit entry replaces it,
        // so only the latest lookup fills the name.
        inFundRequest = queryFund("12692", "11916", inFundCode);
    }

    @Override
    protected void onOtherResponse(NetRequest request, TradePacket result) {
        // Only a successful reply with at least one row sets the name. A failed lookup leaves the
        // name empty and shows no message.
        if (request == inFundRequest && result.isSuccess() && result.getCount() > 0) {
            // The new interface reads 2363 and falls back to 1091 when that is empty; the old
            // interface reads 1091 both times.
            String name = result.getValue(0, newInterface ? "2363" : "1091");
            if (TextUtils.isEmpty(name)) {
                name = result.getValue(0, "1091");
            }
            inNameView.setText(Functions.nonNull(name));
        }
    }

    @Override
    protected void confirmEntrust() {
        final String amount = amountEdit.getText().toString().trim();
        // Both codes must be exactly 6 characters and the amount must be non-empty. For example,
        // "00001" as the incoming code is rejected.
        if (fundCode.length() != 6 || inFundCode.length() != 6 || TextUtils.isEmpty(amount)) {
            showMessage("转出基金代码、转入基金代码和转换份额都必须填写。");
            return;
        }
        String msg = "转出基金：" + fundCode + " " + nameView.getText() + "\n转入基金：" + inFundCode + " "
                + inNameView.getText() + "\n转换份额：" + amount + "\n\n是否确认转换？";
        promptTrade("基金转换", msg, getString(R.string.confirm), getString(R.string.cancel),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // Sends the amount captured when the dialog was built, not the field's
                        // value at the moment of the click.
                        sendEntrust(buildEntrust(amount));
                    }
                }, null, null);
    }

    @Override
    protected TradePacket buildEntrust(String amount) {
        TradePacket packet;
        // The new packet carries fundSerial from the outgoing fund's holding reply, which is empty
        // if that query failed. The old packet puts the amount in both 1093 and 1092.
        if (newInterface) {
            packet = TradeUtils.createPacket(String.valueOf(12866));
            packet.put("6002", fundCode);
            packet.put("6003", fundSerial);
            packet.put("6067", inFundCode);
            packet.put("1040", amount);
            packet.put("1396", "1");
            packet.put("2315", "2");
        } else {
            packet = TradeUtils.createPacket("11904");
            packet.put("1090", fundCode);
            packet.put("1095", inFundCode);
            packet.put("1396", "1");
            packet.put("1515", "0");
            packet.put("1093", amount);
            packet.put("1092", amount);
        }
        return packet;
    }

    @Override
    protected void clearInputs() {
        super.clearInputs();
        // Clearing the text also fires the watcher, which empties inFundCode and the name.
        inCodeEdit.setText("");
    }
}
