/*
 * A redemption form: typing a 6-digit code sends a holding query, and its reply fills the name,
 * the available shares and the fund serial. Submitting checks the inputs and shows a confirm
 * dialog, whose button builds and sends the order. handleResponse tells replies apart by request
 * identity: holding, order, or anything else passed to onOtherResponse. Subclasses change the form
 * through setupForm, confirmEntrust, buildEntrust, clearInputs and onOtherResponse. newInterface,
 * chosen in readArguments, decides which function numbers and fields every packet uses.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 基金赎回：输入基金代码后查询持有份额（旧接口 11906，新接口 12696），输入赎回份额确认后下单
 * （旧接口 11900，1088=2；新接口 12694，1026=102）。参数 "codes" 为预填的基金代码。
 */
public class FundInputFragment extends DelegateFragment {
    protected View rootView;
    protected EditText codeEdit;
    protected TextView nameView;
    protected TextView availableView;
    protected EditText amountEdit;
    protected Button submitButton;
    /** 新基金接口（12xxx 功能号） */
    protected boolean newInterface;
    /**
     * Always holds the current code text, empty at first, so length checks never see null.
     */
    protected String fundCode = "";
    /** 新接口持仓回复里的基金序号（6003） */
    protected String fundSerial = "";
    private String presetCode;
    /**
     * Holds the latest holding query. Each new 6-digit code replaces it, so only the latest one
     * fills the form.
     */
    private TradeRequest holdingRequest;
    /**
     * The last order sent; handleResponse compares replies with it to find the order result.
     */
    protected TradeRequest entrustRequest;

    @Override
    public void readArguments() {
        // Read once here and then used for every query and order this fragment builds.
        newInterface = AppConfig.isSupportFundNewInterface();
        Bundle args = getArguments();
        if (args != null) {
            presetCode = args.getString("codes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_input_fragment, container, false);
        codeEdit = (EditText) rootView.findViewById(R.id.fi_code);
        nameView = (TextView) rootView.findViewById(R.id.fi_name);
        availableView = (TextView) rootView.findViewById(R.id.fi_available);
        amountEdit = (EditText) rootView.findViewById(R.id.fi_amount);
        submitButton = (Button) rootView.findViewById(R.id.fi_submit);
        // Runs after the views are bound, so subclasses can relabel them. It also runs before the
        // watchers are attached, so text set inside it does not start a query.
        setupForm();
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the checks run, so any message or dialog is not
                // covered by it.
                hideKeyboard();
                confirmEntrust();
            }
        });
        // Set only after the watcher is attached, so a 6-digit preset code starts the holding
        // query at once.
        if (!TextUtils.isEmpty(presetCode)) {
            codeEdit.setText(presetCode);
        }
        return rootView;
    }

    /** 本页的控件：赎回页不用转入基金两行。 */
    protected void setupForm() {
        // Hides the two incoming-fund rows, which only the conversion form uses.
        rootView.findViewById(R.id.fi_in_code_row).setVisibility(View.GONE);
        rootView.findViewById(R.id.fi_in_name_row).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.fi_amount_label)).setText("赎回份额");
        submitButton.setText("赎回");
    }

    /** 输满 6 位代码时查询持有份额，否则清掉上次的结果。 */
    protected void onCodeChanged(String code) {
        fundCode = code;
        // Resets the serial so that an order for a new code never carries the serial of a previous
        // fund.
        fundSerial = "";
        nameView.setText("");
        availableView.setText("");
        // Queries only at exactly 6 characters. For example, "00000" only clears the form,
        // "000001" queries, and a 7th character clears it again.
        if (code.length() == 6) {
            queryHolding();
        }
    }

    private void queryHolding() {
        // When not logged in, no query is sent and the form stays empty.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        holdingRequest = queryFund("12696", "11906", fundCode);
    }

    /** 按基金代码查询（新接口用 newFunction，旧接口用 oldFunction），返回已发出的请求。 */
    protected TradeRequest queryFund(String newFunction, String oldFunction, String code) {
        TradePacket packet;
        if (newInterface) {
            packet = TradeUtils.createPacket(newFunction);
            // The new interface sends the code as 6002 with 2315 set to "2"; the old one sends it
            // as 1090. Both then add 1206 "0" and 1277 "1".
            packet.put("6002", code);
            packet.put("2315", "2");
        } else {
            packet = TradeUtils.createPacket(oldFunction);
            packet.put("1090", code);
        }
        packet.put("1206", "0");
        packet.put("1277", "1");
        TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        // Registered before sending so that the reply reaches handleResponse.
        registRequestListener(request);
        sendRequest(request, true);
        return request;
    }

    /** 检查输入，确认框里列出要下的单。 */
    protected void confirmEntrust() {
        String amount = amountEdit.getText().toString().trim();
        // The code must be exactly 6 characters and the amount must not be blank after trimming.
        if (fundCode.length() != 6 || TextUtils.isEmpty(amount)) {
            showMessage("基金代码和赎回份额都必须填写。");
            return;
        }
        String msg = "基金代码：" + fundCode + "\n基金名称：" + nameView.getText() + "\n赎回份额：" + amount
                + "\n\n是否确认赎回？";
        promptTrade("基金赎回", msg, getString(R.string.confirm), getString(R.string.cancel),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // Re-reads the amount field when the confirm button is pressed.
                        sendEntrust(buildEntrust(amountEdit.getText().toString().trim()));
                    }
                }, null, null);
    }

    /** 赎回委托包。 */
    protected TradePacket buildEntrust(String amount) {
        TradePacket packet;
        if (newInterface) {
            // fundSerial comes from the holding reply, so it is empty if the holding query failed
            // or has not been answered yet.
            packet = TradeUtils.createPacket(String.valueOf(12694));
            packet.put("6002", fundCode);
            packet.put("6003", fundSerial);
            packet.put("1040", amount);
            packet.put("1026", "102");
            packet.put("1396", "1");
            packet.put("2315", "2");
        } else {
            packet = TradeUtils.createPacket("11900");
            packet.put("1088", "2");
            packet.put("1090", fundCode);
            packet.put("1092", amount);
            // The old redemption sends the amount in 1092 and an empty 1093.
            packet.put("1093", "");
            packet.put("1396", "1");
            packet.put("1515", "0");
        }
        return packet;
    }

    protected void sendEntrust(TradePacket packet) {
        // When not logged in, the order is dropped without a message.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        entrustRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /** 下单成功后清空输入。 */
    protected void clearInputs() {
        amountEdit.setText("");
        codeEdit.setText("");
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The base class handles every reply first; only a TradeResponse2 whose connection check
        // passes is parsed here.
        if (!(response instanceof TradeResponse2)) {
            return;
        }
        CryptoPacket crypto = ((TradeResponse2) response).getPacket();
        if (!CryptoPacket.checkConnected(crypto, getActivity())) {
            return;
        }
        TradePacket result = TradePacket.parse(crypto.getPayload());
        // Requests are matched by identity, so a reply to an older holding query that has since
        // been replaced falls through to onOtherResponse.
        if (request == holdingRequest) {
            if (result.isSuccess() && result.getCount() > 0) {
                String name = result.getValue(0, newInterface ? "2363" : "1091");
                if (TextUtils.isEmpty(name)) {
                    name = result.getValue(0, "1091");
                }
                nameView.setText(Functions.nonNull(name));
                availableView.setText(Functions.nonNull(result.getValue(0, "1098")));
                fundSerial = Functions.nonNull(result.getValue(0, "6003"));
            } else {
                // No rows or a failed reply shows 0 available; only a failure also shows the
                // server's message.
                availableView.setText("0");
                if (!result.isSuccess()) {
                    showMessage(result.getErrorMessage());
                }
            }
        } else if (request == entrustRequest) {
            if (result.isSuccess()) {
                // Inputs are cleared before the message. Clearing the code fires
                // onCodeChanged(""), which also resets the name, the available shares and the
                // serial.
                clearInputs();
                showMessage(Functions.nonNull(result.getValue(0, "1208")));
            } else {
                promptTrade(result.getErrorMessage());
            }
        } else {
            // Any other registered request goes to the subclass hook, with the reply already
            // parsed.
            onOtherResponse(request, result);
        }
    }

    /** 子类自己的请求的回复。 */
    protected void onOtherResponse(NetRequest request, TradePacket result) {
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // A timeout calls promptNetError with 1, and a network exception with 9.
        promptNetError(1);
    }

    @Override
    public void netException(NetRequest request, Exception ex) {
        super.netException(request, ex);
        promptNetError(9);
    }

    /** 输入框有焦点时软键盘在显示。 */
    public boolean isKeyboardShowing() {
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        // True only when the focused view is an EditText in the same window as this fragment's
        // layout.
        return focus instanceof EditText && rootView != null && focus.getRootView() == rootView.getRootView();
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard for the focused view's window and then drops focus, so the
            // keyboard does not reopen on that field.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }
}
