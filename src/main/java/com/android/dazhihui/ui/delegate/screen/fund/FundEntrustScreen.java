/*
 * Runs one fund order screen in one of three modes chosen by the "id_Mark" argument: 0 purchase, 1
 * redeem, 2 subscribe. Entering a six-character code sends a 11102 fund query. Its reply selects
 * the matching shareholder account, shows the fund name and sends a 12124 limit query. Under
 * config flag 8635 that reply also starts a 22028 risk-level query. Submitting validates the
 * inputs, shows a confirm dialog, and may run a details dialog and the appropriateness flow before
 * a 12896 entrust request is sent. Replies are told apart in handleResponse by comparing the
 * request object against the fields that hold the last request of each kind.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FundEntrustScreen extends DelegateFragment implements AppropriatenessFlow.FlowListener {

    /**
     * Mode selector read from the arguments: 0 purchase, 1 redeem, 2 subscribe. Any other value
     * leaves the layout's labels unchanged and makes buildSummaryRows return null.
     */
    private int entrustType;
    private View rootView;
    private DropDownEditTextView accountSpinner;
    private TextView fundNameView;
    private Button allBackButton;
    private EditText codeInput;
    private TextView canText;
    private EditText amountInput;
    private TextView limitText;
    private Button submitButton;
    private TextView limitValueText;
    private TextView limitLabel;
    private TextView amountLabel;
    /**
     * Used as the prefix of the confirm dialog title.
     */
    private String fundName;
    /**
     * Code passed in by the caller. setupListeners writes it into the code field once the watcher
     * is attached, so it starts the same query chain as typing.
     */
    private String presetCode;
    /**
     * Holds field 1021 from row 0 of the latest successful 11102 reply. It is matched against
     * column 0 of TradeUtils.accounts and reused in the risk query. clearInputs does not reset it.
     */
    private String fundCode;
    /**
     * Each query replaces its field, so a late reply to an earlier request matches no branch in
     * handleResponse and is ignored.
     */
    private TradeRequest checkRequest;
    private TradeRequest balanceRequest;
    private TradeRequest limitRequest;
    private TradeRequest submitRequest;
    private TradeRequest riskRequest = null;
    /**
     * Set from field 6001 of the 22028 reply and cleared by clearInputs. The confirm handler reads
     * it to decide whether to skip the details dialog.
     */
    private String riskLevel;
    // 风险等级弹框
    private LofFundDetailsDialog tradeDialog;

    /**
     * Called whenever the code length is not six, so values shown for an earlier fund do not stay
     * next to an incomplete code.
     */
    private void clearInputs() {
        limitValueText.setText("");
        fundNameView.setText("");
        amountInput.setText("");
        canText.setText("");
        riskLevel = null;
    }

    /**
     * With no bundle, entrustType keeps its default 0, so the screen opens in purchase mode.
     */
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            entrustType = bundle.getInt("id_Mark");
            fundName = bundle.getString("name_Mark");
            presetCode = bundle.getString("codes");
        }
    }

    private void bindViews() {
        accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        fundNameView = (TextView) rootView.findViewById(R.id.tv_fundName);
        allBackButton = (Button) rootView.findViewById(R.id.btn_allBack);
        // Only made visible in redeem mode. It copies the displayed limit text into the amount
        // field as it stands.
        allBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(limitValueText.getText().toString());
            }
        });
        codeInput = (EditText) rootView.findViewById(R.id.if_tx2);
        canText = (TextView) rootView.findViewById(R.id.tv_can);
        limitValueText = (TextView) rootView.findViewById(R.id.tv_limit);
        limitLabel = (TextView) rootView.findViewById(R.id.limitText);
        amountInput = (EditText) rootView.findViewById(R.id.if_tx3);
        amountLabel = (TextView) rootView.findViewById(R.id.if_name3);
        submitButton = (Button) rootView.findViewById(R.id.if_btn);
    }

    /**
     * Returns the TradeUtils.accounts row at the spinner position. Column 0 is sent as the
     * account, column 1 as the exchange, and column 2 is checked as a type flag. An empty table
     * yields three empty strings so callers can still index 0 and 1.
     */
    private String[] getSelectedAccountInfo() {
        int selected = accountSpinner.getSelectedItemPosition();
        String[][] data = TradeUtils.accounts;
        if (data.length == 0) {
            return new String[]{"", "", ""};
        }
        return data[selected];
    }

    /**
     * Picks the confirm rows for the current mode. The three builders differ only in the label of
     * the last row.
     */
    private ArrayList<String[]> buildSummaryRows() {
        if (entrustType == 0) {
            return buildPurchaseRows();
        } else if (entrustType == 1) {
            return buildRedeemRows();
        } else if (entrustType == 2) {
            return buildSubscribeRows();
        }
        return null;
    }

    private void initForm() {
        setupListeners();
    }

    /**
     * Redeem orders, and all orders when LOF details are not supported, go straight to
     * submitEntrust with no channel type. Purchase and subscribe may first show the details
     * dialog.
     */
    private void showConfirmDialog() {
        // 展示确认窗
        ArrayList<String[]> content = buildSummaryRows();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(fundName + "确认");
        dialog.setListData(content);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (!AppConfig.isSupportLofFundDetails() || (entrustType != 0 && entrustType != 2)) {
                    submitEntrust(null);
                    return;
                }
                // 是否需要显示风险等级弹框
                boolean isShowLevelDialog = (AppConfig.getFlag() == 8635 && "5".equals(riskLevel)) ? false : true;
                if (isShowLevelDialog) {
                    // Created lazily on first use and reused for later confirmations.
                    if (tradeDialog == null) {
                        tradeDialog = new LofFundDetailsDialog(getActivity());
                    }
                    tradeDialog.showDetailsDialog(fundNameView.getText().toString(), codeInput.getText().toString(), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // The transaction id defaults to "27". Only under flag 8650 does a
                            // fundCode of "2" switch it to "29".
                            String transactionId = "27";
                            if (AppConfig.getFlag() == 8650) {
                                // fundCode is set only by a successful 11102 response. If that has
                                // not arrived, it is null and the default is kept.
                                if ("2".equals(fundCode)) {
                                    transactionId = "29";
                                } else if ("3".equals(fundCode)) {
                                    transactionId = "27";
                                }
                            }
                            // Business type "4" is used for subscribe and "3" for purchase.
                            // submitEntrust then passes channel type "1" so the flow and the final
                            // request carry it.
                            AppropriatenessFlow.getInstance().startWithFields(codeInput.getText().toString(), fundNameView.getText().toString(),
                                    transactionId, entrustType == 2 ? "4" : "3",
                                    getSelectedAccountInfo()[0], TradeConstants.riskParam, TradeConstants.riskOption);
                            submitEntrust("1");
                        }
                    });
                } else {
                    submitEntrust(null);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /***************10*********封装confirmDialog弹出框******************20*********/
    //认购弹出框内容数据
    private ArrayList<String[]> buildSubscribeRows() {
        // Rows are label/value pairs added in display order: account, fund name, code and
        // subscription amount.
        String account = accountSpinner.getCurrentItem();
        String code = codeInput.getText().toString();
        String amount = amountInput.getText().toString();
        DialogModel dm = DialogModel.create();
        dm.add("股东账号:", account);
        dm.add("基金名称:", fundNameView.getText().toString());
        dm.add("基金代码:", code);
        dm.add("认购金额:", amount);
        return dm.getTableList();
    }
    //申购弹出框内容数据
    private ArrayList<String[]> buildPurchaseRows() {
        String account = accountSpinner.getCurrentItem();
        String code = codeInput.getText().toString();
        String amount = amountInput.getText().toString();
        DialogModel dm = DialogModel.create();
        dm.add("股东账号:", account);
        dm.add("基金名称:", fundNameView.getText().toString());
        dm.add("基金代码:", code);
        dm.add("申购金额:", amount);
        return dm.getTableList();
    }
    //赎回弹出款内容数据
    private ArrayList<String[]> buildRedeemRows() {
        String account = accountSpinner.getCurrentItem();
        String code = codeInput.getText().toString();
        String amount = amountInput.getText().toString();
        DialogModel dm = DialogModel.create();
        dm.add("股东账号:", account);
        dm.add("基金名称:", fundNameView.getText().toString());
        dm.add("基金代码:", code);
        dm.add("赎回份额:", amount);
        return dm.getTableList();
    }
    /***************20*********封装confirmDialog弹出框******************20*********/

    //查询基金对应的上限额度
    private void queryLimit() {
        String[] info = getSelectedAccountInfo();
        String account = info[0];
        String exchange = info[1];
        String code = codeInput.getText().toString();
        String fundOp = "74";
        if (entrustType == 0) {
            fundOp = "74"; // 申购
        } else if (entrustType == 1) {
            fundOp = "75"; // 赎回
        } else if (entrustType == 2) {
            fundOp = "73"; // 认购
        }
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12124));
        packet.put("1026", fundOp);
        packet.put("1021", account);
        packet.put("1019", exchange);
        packet.put("1036", code);
        packet.put("1041", "");
        packet.put("1221", "");
        packet.put("1028", "");
        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(packet.build())};
        limitRequest = new TradeRequest(requests);
        registRequestListener(limitRequest);
        sendRequest(limitRequest, true);
    }
    //查询基金信息
    private void queryFundInfo() {
        getSelectedAccountInfo();
        String code = codeInput.getText().toString();
        // Queries fund details by code. The reply supplies field 1021 for account matching and
        // field 1037 for the name.
        TradePacket packet = TradeUtils.createPacket(String.valueOf(11102));
        packet.put("1003", "0");
        packet.put("1036", code);

        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(packet.build())};
        checkRequest = new TradeRequest(requests);
        registRequestListener(checkRequest);
        sendRequest(checkRequest, true);
    }

    private void setupListeners() {
        // The mode labels are set first. The account list is filled next, because the preset code
        // set at the end can trigger a query that reselects an account in it.
        switch (entrustType) {
            case 0:
                setPurchaseMode();
                break;
            case 1:
                setRedeemMode();
                break;
            case 2:
                setSubscribeMode();
                break;
            default:
                break;
        }
        // 股东账户下拉框数据
        ArrayList<String> accountList = new ArrayList<String>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                // Each entry is the type name from column 0, a space, then column 1. Positions
                // line up with TradeUtils.accounts rows, which getSelectedAccountInfo relies on.
                accountList.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        // 股东账户下拉框
        accountSpinner.setEditable(false);
        accountSpinner.setDataList(accountList, 0, true);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit that leaves exactly six characters sends a new 11102 query, including
                // re-entering the same code. Any other length clears the derived fields.
                if (s.length() == 6) {
                    queryFundInfo();
                } else {
                    clearInputs();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the six-character rule so an order is not built from a partial
                // code.
                if (codeInput.getText().toString().length() < 6) {
                    showMessage("请输入完整代码");
                    return;
                }
                // Redeem asks for shares; the other modes ask for an amount. The amount is not
                // otherwise checked here.
                if (amountInput.getText().toString().equals("")) {
                    switch (entrustType) {
                        case 0:
                            showMessage("请输入金额");
                            break;
                        case 1:
                            showMessage("请输入份额");
                            break;
                        case 2:
                            showMessage("请输入金额");
                            break;
                        default:
                            showMessage("请输入金额");
                            break;
                    }
                    return;
                }
                showConfirmDialog();
            }
        });

        // This runs after the watcher is added, so a six-character preset code immediately starts
        // the fund query.
        if (!TextUtils.isEmpty(presetCode)) {
            codeInput.setText(presetCode);
        }
    }

    /**
     * 新基金认购模式
     */
    private void setSubscribeMode() {
        limitLabel.setText("认购上限");
        amountLabel.setText("认购金额");
        submitButton.setText("认购");
        amountInput.setHint("请输入认购金额");
        submitButton.setBackgroundResource(R.drawable.btn_new_red_selector);
        allBackButton.setVisibility(View.GONE);
    }


    /**
     * 基金申购模式
     */
    private void setPurchaseMode() {
        limitLabel.setText("申购上限");
        amountLabel.setText("申购金额");
        submitButton.setText("申购");
        amountInput.setHint("请输入申购金额");
        submitButton.setBackgroundResource(R.drawable.btn_new_red_selector);
        allBackButton.setVisibility(View.GONE);
    }

    /**
     * 基金赎回模式
     */
    private void setRedeemMode() {
        limitLabel.setText("赎回上限");
        amountLabel.setText("赎回份额");
        submitButton.setText("赎回");
        amountInput.setHint("请输入赎回份额");
        submitButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
        allBackButton.setVisibility(View.VISIBLE);
    }

    //风险等级查询
    public void queryRiskLevel() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        String code = codeInput.getText().toString();
        TradePacket tradePacket = TradeUtils.createPacket("22028");
        tradePacket.put("1021", Functions.nonNull(fundCode));
        tradePacket.put("1036", code);                        //基金代码
        tradePacket.put("1026", "1");
        tradePacket.put("2315", "");
        CryptoPacket[] pakeges = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
        riskRequest = new TradeRequest(pakeges);
        registRequestListener(riskRequest);
        sendRequest(riskRequest, false);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The response is assumed to be a TradeResponse2. A reply with no trade packet is dropped
        // before any request matching.
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        CryptoPacket tradePack = tradeResponse.getTradePack();
        if (tradePack == null) {
            return;
        }
        if (request == checkRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            if (tradePacket.isOK() && tradePacket.getRowCount() > 0) {
                // Example: if rows 1 and 3 have column 0 equal to this value and only row 3 has
                // column 2 "1", the loop selects 1, then 3, and stops. If neither has "1", the
                // last match, row 3, stays selected.
                fundCode = tradePacket.getString(0, "1021");
                int l = TradeUtils.accounts.length;
                for (int i = 0; i < l; i++) {
                    if (TradeUtils.accounts[i][0].equals(fundCode)) {
                        String funcType = TradeUtils.accounts[i][2];
                        if (funcType != null && funcType.equals("1")) {
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            break;
                        } else {
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                        }
                    }
                }
                // The limit query is sent after the account selection so it uses the account just
                // chosen.
                fundNameView.setText(tradePacket.getString(0, "1037"));
                queryLimit();
            }
        } else if (request == balanceRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            if (tradePacket.isOK() && tradePacket.getRowCount() > 0) {
                canText.setText(tradePacket.getString(0, "1078"));
            }
        } else if (request == limitRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            if (tradePacket.isOK() && tradePacket.getRowCount() > 0) {
                // Field 1462 is shown as the limit and field 1078 as the available amount.
                limitValueText.setText(tradePacket.getString(0, "1462"));
                canText.setText(tradePacket.getString(0, "1078"));
            }
            // The risk query is sent under flag 8635 even when the limit reply is not OK.
            if (AppConfig.getFlag() == 8635) {
                queryRiskLevel();
            }
        } else if (request == riskRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            if (tradePacket.isOK()) {
                riskLevel = Functions.nonNull(tradePacket.getString(0, "6001"));
            }
        } else if (request == submitRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            // On success the contract number from field 1042 is shown. Otherwise the server
            // message is shown.
            if (tradePacket.isOK()) {
                showResultDialog("委托请求提交成功。合同号为：" + tradePacket.getString(0, "1042"), true);
            } else {
                showMessage(tradePacket.getMessage());
            }
        }

    }

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views must exist and entrustType must be read before initForm sets
        // the mode labels and attaches the listeners.
        rootView = inflater.inflate(R.layout.trade_loffund_entrust, null, false);
        bindViews();
        readArguments();
        initForm();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning from a screen opened by the appropriateness flow, and this fragment is
        // its current listener, the flow is resumed at its next step.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)) {
            if (AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (errorMsg != null) {
            showMessage(errorMsg);
        }
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    /**
     * Called by the appropriateness flow when it completes. It sends the order with the channel
     * type the flow supplies.
     */
    @Override
    public void onResult(String channelType) {
        sendEntrustRequest(channelType);
    }

    /**
     * Under the new appropriateness config, purchase and subscribe orders are handed to the flow,
     * and the order is sent later from onResult. The channel type is stored on the flow after
     * start. In all other cases the order is sent at once and the channelType argument is not
     * used.
     */
    private void submitEntrust(final String channelType) {
        if (AppConfig.isNewAppropriateness()) {
            if (entrustType == 0 || entrustType == 2) {
                AppropriatenessFlow.getInstance().reset();
                AppropriatenessFlow.getInstance().start(getActivity(), this,
                        codeInput.getText().toString(),
                        getSelectedAccountInfo()[0],
                        getSelectedAccountInfo()[1],
                        "27",
                        entrustType == 0 ? "3" : "4",
                        "0");
                AppropriatenessFlow.getInstance().setChannelType(channelType);
                return;
            }
        }
        sendEntrustRequest(null);
    }

    private void sendEntrustRequest(String channelType) {
        // 当前选中的股东账户信息
        String[] info = getSelectedAccountInfo();
        String account = info[0];
        String exchange = info[1];

        String code = codeInput.getText().toString();
        // 委托方向
        String op = "0";
        // The direction code follows the mode: purchase "2", redeem "3", subscribe "1". Any other
        // mode sends "0".
        switch (entrustType) {
            case 0:
                op = "2";
                break;
            case 1:
                op = "3";
                break;
            case 2:
                op = "1";
                break;
            default:
                break;
        }
        // 委托数量
        String amount = amountInput.getText().toString();

        // The amount field text is sent unchanged as field 1040. Field 6225 is added only when a
        // channel type is present.
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12896));
        packet.put("1026", op);
        packet.put("1021", account);
        packet.put("1019", exchange);
        packet.put("1036", code);
        packet.put("1040", amount);
        packet.put("1041", "");
        packet.put("2315", "");
        if (channelType != null) {
            packet.put("6225", channelType);
        }

        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(packet.build())};
        submitRequest = new TradeRequest(requests);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }
}
