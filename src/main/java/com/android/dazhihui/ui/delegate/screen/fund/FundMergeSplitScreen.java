/*
 * Runs a trading screen that merges fund shares in mode 71 or splits them in mode 70. Typing a
 * six-character fund code starts a chain of three requests, each sent from the previous reply's
 * branch in handleResponse: fund info, then available shares, then the A/B conversion ratio that
 * fills the ratio panel. The button shows a summary dialog, and confirming it calls submitOrder.
 * The submit reply may ask for a confirmed resend of the same packet. The request fields identify
 * which reply arrived, and pendingFunction tells handleTimeout which message to show.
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
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;

import java.util.ArrayList;

public class FundMergeSplitScreen extends DelegateFragment {

    /**
     * Read from the "mark" argument, where 71 selects merge and 70 selects split. Without
     * arguments it stays 0, which the texts treat as split.
     */
    private int mode;
    /**
     * Column 0 of the account row picked in the spinner, sent as field "1021". Only the spinner
     * listener sets it.
     */
    private String fundCode;
    /**
     * Column 1 of the picked or matched account row. It is sent as field "1019" and also used to
     * move the spinner selection.
     */
    private String marketCode;
    /**
     * The six-character code last typed, shown in the confirm dialog.
     */
    private String inputFundCode;
    private String fundInfo;//查到的信息

    //请求
    private int pendingFunction = -1;//标记当前请求
    /**
     * Replies are matched to these fields by reference. Each new query replaces its field, so a
     * late reply to an older request of the same kind matches no branch and is ignored.
     */
    private TradeRequest shareQueryRequest;// 基金基本信息请求标识
    private TradeRequest balanceRequest;//查询可用余额
    private TradeRequest submitRequest;// 提交单号请求标识
    private TradeRequest scaleRequest;// 份额折合比例

    //界面控件
    private View rootView;// 页面布局
    private DropDownEditTextView accountSpinner;// 投资账户下拉框
    private EditText fundCodeInput;
    private EditText amountInput;
    private TextView fundNameView;
    private TextView canBuyBackView;
    private TextView amountLabel;
    private Button actionButton;

    //折合比例查询界面
    private TextView aFundCodeView;
    private TextView aFundNameView;
    private TextView aNumView;

    private TextView bFundCodeView;
    private TextView bFundNameView;
    private TextView bNumView;

    private TextView scaleView;

    /**
     * Resets the inputs and the ratio panel to placeholders. Emptying the code box also fires the
     * code watcher, which clears the name, shares and amount again. The four tabs are the same
     * blank name placeholder the watcher uses.
     */
    private void clearDisplay() {
        fundCodeInput.setText("");
        canBuyBackView.setText("");
        amountInput.setText("");
        fundNameView.setText("\t\t\t\t");

        aFundCodeView.setText("--");
        aFundNameView.setText("--");
        aNumView.setText("--");
        bFundCodeView.setText("--");
        bFundNameView.setText("--");
        bNumView.setText("--");
        scaleView.setText("--");
    }

    /**
     * Must run after bindViews, because it writes to the button, label and amount box that
     * bindViews looks up. Any mode other than 71 gets the split texts.
     */
    private void applyModeTexts() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("mark");
        }
        if (mode == 71) {
            actionButton.setText("合并");
            amountLabel.setText("合并份额");
            amountInput.setHint("请输入合并份额");
        } else {
            actionButton.setText("拆分");
            amountLabel.setText("拆分份额");
            amountInput.setHint("请输入拆分份额");
        }
    }

    /**
     * Looks up every view from rootView, so rootView must already be inflated.
     */
    private void bindViews() {
        accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        fundCodeInput = (EditText) rootView.findViewById(R.id.if_tx2);
        amountInput = (EditText) rootView.findViewById(R.id.if_tx3);
        fundNameView = (TextView) rootView.findViewById(R.id.tv_fundName);
        canBuyBackView = (TextView) rootView.findViewById(R.id.tv_canBuyBack);
        amountLabel = (TextView) rootView.findViewById(R.id.if_name3);
        this.inputFundCode = fundCodeInput.getText().toString();
        actionButton = (Button) rootView.findViewById(R.id.if_btn);

        inputFundCode = fundCodeInput.getText().toString();
        fundCodeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only a text of exactly six characters sends the fund info query, and replacing one
            // character of a six-character code queries again. Any other length drops the shown
            // name, shares and amount but leaves the ratio panel as it was.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    inputFundCode = s.toString();
                    queryFundInfo();

                } else {
                    fundInfo = null;
                    canBuyBackView.setText("");
                    amountInput.setText("");
                    fundNameView.setText("\t\t\t\t");
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        ((Button) rootView.findViewById(R.id.if_btn)).setOnClickListener(new View.OnClickListener() {
            // The dialog shows what the views display at click time. Only the confirm button acts:
            // it calls submitOrder with null, so a new packet is built.
            public void onClick(View v) {
                DialogModel dialogModel = DialogModel.create();
                dialogModel.add("基金名称:", fundNameView.getText().toString());
                dialogModel.add("基金代码:", inputFundCode);
                dialogModel.add("可用份额:", canBuyBackView.getText().toString());
                dialogModel.add("操作份额:", amountInput.getText().toString());
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("确认信息");
                dialog.setListData(dialogModel.getTableList());
                dialog.setContentText("是否交易？");
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmListener() {
                    @Override
                    public void onListener() {
                        submitOrder(null);
                    }
                });
                dialog.setCancelButton(getString(R.string.back), new ConfirmListener() {
                    @Override
                    public void onListener() {

                    }
                });
                dialog.showIn(getActivity());
            }
        });

        //查询折合比例界面相关初始化
        aFundCodeView = (TextView) rootView.findViewById(R.id.aFundCode);
        aFundNameView = (TextView) rootView.findViewById(R.id.aFundName);
        aNumView = (TextView) rootView.findViewById(R.id.aNumText);

        bFundCodeView = (TextView) rootView.findViewById(R.id.bFundCode);
        bFundNameView = (TextView) rootView.findViewById(R.id.bFundName);
        bNumView = (TextView) rootView.findViewById(R.id.bNumText);

        scaleView = (TextView) rootView.findViewById(R.id.scaleText);
    }

    /**
     * Adds one spinner entry per account row: the market name of column 0, a space, then column 1.
     * The listener indexes TradeUtils.accounts by spinner position, which relies on the entries
     * keeping the row order.
     */
    private void loadAccounts() {
        ArrayList<String> list = new ArrayList<String>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                list.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }

        accountSpinner.setEditable(false);
        accountSpinner.setDataList(list, 0, true);

        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int position) {
                // A null text is ignored and leaves both account fields unchanged.
                if (text == null)
                    return;

                fundCode = TradeUtils.accounts[position][0];
                marketCode = TradeUtils.accounts[position][1];
            }
        });
    }

    /**
     * Hands the message to the UI thread, so handleTimeout can show it whichever thread reports
     * the timeout.
     */
    private void postMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    /**
     * Second step of the chain, sent after the fund info reply. "1026" is 2 for merge and 1 for
     * split, the same mapping submitOrder uses, and other modes set no "1026". pendingFunction
     * reuses 11102, so a timeout here shows the network message.
     */
    public void queryBalance() {
        pendingFunction = 11102;
        TradePacket tp = TradeUtils.createPacket("12922");
        tp.setString("1021", fundCode);
        tp.setString("1019", marketCode);
        tp.setString("1041", "");
        tp.setString("6125", "");
        tp.setString("2315", "");
        tp.setString("1090", "" + fundCodeInput.getText().toString());

        if (mode == 71) {
            tp.setInt("1026", 2);
        } else if (mode == 70) {
            tp.setInt("1026", 1);
        }

        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(tp.getData());
        balanceRequest = new TradeRequest(cp);
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    /**
     * Third step, sent after the balance reply; the fields other than the code are fixed values.
     * Its number 18010 has no case in handleTimeout, so a timeout here shows nothing.
     */
    public void queryScale() {
        pendingFunction = 18010;
        String code = fundCodeInput.getText().toString();
        TradePacket tp = TradeUtils.createPacket("18010");
        tp.setString("1090", code);// 基金代码
        tp.setString("1972", "");
        tp.setString("1206", "0");
        tp.setString("1277", "20");

        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(tp.getData());
        scaleRequest = new TradeRequest(cp);
        registRequestListener(scaleRequest);
        sendRequest(scaleRequest, true);
    }

    /**
     * First step of the chain, called from the code watcher. It reads the code from the box rather
     * than from inputFundCode.
     */
    public void queryFundInfo() {
        pendingFunction = 11102;
        String code = fundCodeInput.getText().toString();
        TradePacket tp = TradeUtils.createPacket("11102");
        tp.setString("1003", "0");
        tp.setString("1036", "" + code);// 基金代码

        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(tp.getData());
        shareQueryRequest = new TradeRequest(cp);
        registRequestListener(shareQueryRequest);
        sendRequest(shareQueryRequest, true);
    }

    @Override
    public void handleResponse(final NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        pendingFunction = -1;

        CryptoPacket cp = ((TradeResponse2) response).getTradePack();
        if (cp == null) {// 交易状态未解析到
            return;
        }

        //请求基金信息
        if (request == shareQueryRequest) {
            TradePacket rsp = TradePacket.fromBytes(cp.getPayload());
            rsp.isSuccess();
            // With no rows the chain stops here, and no balance or ratio query is sent.
            if (rsp.getRowCount() == 0) {
                return;
            }
            String code = rsp.getString(0, "1021");

            if (TradeUtils.accounts.length > 0) {
                // Scans account rows from last to first for a column 0 equal to the returned
                // "1021" code. A row whose column 2 is "1" wins and ends the scan. Otherwise the
                // last match visited, the lowest index, sets marketCode. Example: matches at rows
                // 1 and 3 with no flag give row 1's market; if row 3 is flagged, they give row
                // 3's.
                for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                    if (TradeUtils.accounts[i][0].equals(code)) {
                        String num = TradeUtils.accounts[i][2];
                        if (num != null && num.equals("1")) {
                            marketCode = TradeUtils.accounts[i][1];
                            break;
                        } else {
                            marketCode = TradeUtils.accounts[i][1];
                        }
                    }
                }

                ArrayList<String> dataList = this.accountSpinner.getDataList();

                // Selects the first spinner entry whose text contains marketCode. The field
                // fundCode is not changed here, because the local at 299 shadows it.
                for (int i = 0; i < dataList.size(); i++) {
                    if (marketCode != null && dataList.get(i).contains(marketCode)) {
                        this.accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                        break;
                    }
                }
            }//获取当前选中的市场代码

            String fundName = rsp.getString(0, "1037");
            String fundCode = rsp.getString(0, "1021");
            this.fundNameView.setText(fundName);

            // Starts step two even when the scan found no match, and then the earlier marketCode
            // is kept.
            queryBalance();
        } else if (request == balanceRequest) {//可用余额请求
            TradePacket rsp = TradePacket.fromBytes(cp.getPayload());
            // With no rows it shows 0 available shares, which the ratio step then reads as zero.
            if (rsp.getRowCount() == 0) {
                this.canBuyBackView.setText("" + 0);//可用余额
            } else {
                this.canBuyBackView.setText(rsp.getString(0, "1462"));//可用余额
            }

            //获取折合比例
            queryScale();
        } else if (request == submitRequest) {//提交请求
            // The inputs are cleared before any result is shown, whatever the outcome.
            clearDisplay();
            TradePacket rsp = TradePacket.fromBytes(cp.getPayload());
            // Under flag 8647, a successful reply with a "1208" message asks the user to confirm.
            // Confirming resends the packet stored as this request's tag, and submitOrder raises
            // its "1396" count. Without a message, the contract number "1042" is shown if present.
            // Any exception on this path is swallowed. Other flags show the contract number
            // directly.
            if (AppConfig.getFlag() == 8647) {
                if (rsp.isSuccess()) {//交易成功
                    try {
                        String message = rsp.getString(0, "1208");
                        String contractNo = rsp.getString(0, "1042");
                        if (!TextUtils.isEmpty(message)) {
                            ConfirmDialog dialog = new ConfirmDialog();
                            dialog.setTitle("提示信息");
                            dialog.setContentText(message);
                            dialog.setConfirmButton(getString(R.string.confirm),
                                    new ConfirmListener() {

                                        @Override
                                        public void onListener() {
                                            submitOrder((TradePacket) request.getTag());
                                        }
                                    });
                            dialog.setCancelButton(getString(R.string.cancel),
                                    new ConfirmListener() {

                                        @Override
                                        public void onListener() {
                                        }

                                    });
                            dialog.setDismissListener(new ConfirmListener() {

                                @Override
                                public void onListener() {
                                }
                            });
                            dialog.showIn(getActivity());
                        } else if (!TextUtils.isEmpty(contractNo)) {
                            showResultDialog(
                                    "委托请求提交成功。合同号为：" + contractNo,
                                    true);
                        } else {
                            showResultDialog("　　" + "委托请求提交成功。", true);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    clearDisplay();
                    showMessage(rsp.getMessage());
                }
            } else {
                if (rsp.isSuccess()) {//交易成功
                    showResultDialog("委托请求提交成功。合同号为：" + rsp.getString(0, "1042"), true);
                } else {
                    showMessage(rsp.getMessage());
                }
            }
        } else if (request == scaleRequest) {//折合比例
            TradePacket rsp = TradePacket.fromBytes(cp.getPayload());
            // Fills the panel only from a successful reply with rows; otherwise every panel field
            // falls back to "--".
            if (rsp.isSuccess() && rsp.getRowCount() != 0) {//请求成功
                int part = 0;
                int part2 = 0;
                String aNum = "";
                String bNum = "";

                String text = rsp.getString(0, "6114");
                String text2 = rsp.getString(0, "6115");
                String fundCode = rsp.getString(0, "6112");
                String fundName = rsp.getString(0, "6122");
                String fundCode2 = rsp.getString(0, "6113");
                String fundName2 = rsp.getString(0, "6123");

                aNum = rsp.getString(0, "6172");
                bNum = rsp.getString(0, "6173");
                //折合比例设置
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text2)) {
                    part = Integer.valueOf(rsp.getString(0, "6114"));
                    part2 = Integer.valueOf(rsp.getString(0, "6115"));
                    this.scaleView.setText(part + ":" + part2);
                } else {
                    this.scaleView.setText("--");
                }

                //A基金设置
                if (!TextUtils.isEmpty(fundCode)) {
                    this.aFundCodeView.setText(fundCode);
                } else {
                    this.aFundCodeView.setText("--");
                }

                if (!TextUtils.isEmpty(fundName)) {
                    this.aFundNameView.setText(fundName);
                } else {
                    this.aFundNameView.setText("--");
                }

                //B基金设置
                if (!TextUtils.isEmpty(fundCode2)) {
                    this.bFundCodeView.setText(fundCode2);
                } else {
                    this.bFundCodeView.setText("--");
                }

                if (!TextUtils.isEmpty(fundName2)) {
                    this.bFundNameView.setText(fundName2);
                } else {
                    this.bFundNameView.setText("--");
                }

                // Parses the available-shares text set by the balance response. This works because
                // the scale query is only sent after that response has filled the field. A decimal
                // value is truncated, and an empty or non-numeric value counts as zero.
                int canBuyNum = (int) DataUtils.parseDoubleSafe(canBuyBackView.getText()
                        .toString());

                // Merge mode shows the A and B amounts the server returns in "6172" and "6173".
                if (mode == 71) {//合并
                    if (!TextUtils.isEmpty(aNum)) {
                        this.aNumView.setText(aNum + "份");
                    } else {
                        this.aNumView.setText("--");
                    }

                    if (!TextUtils.isEmpty(bNum)) {
                        this.bNumView.setText(bNum + "份");
                    } else {
                        this.bNumView.setText("--");
                    }
                } else if (mode == 70) {//拆分
                    if (part != 0 && part2 != 0) {
                        // Integer division floors A's share and B takes the remainder, so the two
                        // always add up to canBuyNum. Example: 1001 shares at ratio 4:6 give A =
                        // 4004 / 10 = 400 and B = 601.
                        int aPart = canBuyNum * part / (part + part2);
                        int bPart = canBuyNum - aPart;
                        String aText = String.valueOf(aPart);
                        String bText = String.valueOf(bPart);

                        this.aNumView.setText(aText + "份");
                        this.bNumView.setText(bText + "份");
                    } else {
                        this.aNumView.setText("--");
                        this.bNumView.setText("--");
                    }
                }
            } else {
                this.aFundCodeView.setText("--");
                this.aFundNameView.setText("--");
                this.aNumView.setText("--");

                this.bFundCodeView.setText("--");
                this.bFundNameView.setText("--");
                this.bNumView.setText("--");

                this.scaleView.setText("--");
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // 11102 covers both the fund info and balance steps, and 11116 is the submit. The 18010
        // ratio step and any other value show nothing.
        switch (pendingFunction) {
            case 11102:
            case 11110:
                postMessage("网络中断，请设置网络连接");
                break;
            case 11116:
                postMessage("请求超时，请查看委托查询，确认是否成功提交  ");
                break;
        }
        pendingFunction = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent. bindViews must run first, since both following calls use the
        // views it looks up.
        rootView = inflater.inflate(R.layout.trade_fundms_new, null, false);
        bindViews();
        applyModeTexts();
        loadAccounts();
        return rootView;
    }

    /**
     * With pk null, a new "12908" packet is built from the current inputs. With a packet, such as
     * the one from the message dialog in handleResponse, that packet is resent. Under flag 8647, a
     * new packet starts "1396" at 1 and each resend adds one (1, then 2, then 3); other flags
     * leave it blank.
     */
    public void submitOrder(TradePacket pk) {
        TradePacket tp = pk;
        pendingFunction = 11116;
        // Read before clearDisplay runs at the end. This local shadows the field, so "1036" and
        // "1090" get the typed code while "1021" gets the account column held in this.fundCode.
        String fundCode = fundCodeInput.getText().toString();
        String fundNum = amountInput.getText().toString();

        switch (mode) {
            // Both modes build the same packet except for "1026", which is 1 for split and 2 for
            // merge.
            case 70://拆分
                if (pk == null) {
                    tp = TradeUtils.createPacket("12908");
                    tp.setInt("1026", 1);
                    tp.setString("1021", this.fundCode);
                    tp.setString("1019", this.marketCode);
                    tp.setString("1090", fundCodeInput.getText().toString());
                    tp.setString("2315", "");
                    tp.setString("1036", fundCode);
                    tp.setString("1040", fundNum);
                    if (AppConfig.getFlag() == 8647) {
                        tp.setString("1396", "1");//第一次提交
                    } else {
                        tp.setString("1396", "");
                    }

                } else {
                    if (AppConfig.getFlag() == 8647) {
                        // The stored "1396" must be integer text; packets built under flag 8647
                        // carry "1" or a later count here.
                        int count = Integer.parseInt(pk
                                .getField("1396"));
                        pk.setString("1396", "" + (count + 1));
                    } else {
                        pk.setString("1396", "");
                    }
                }
                break;
            case 71://合并
                if (pk == null) {
                    tp = TradeUtils.createPacket("12908");
                    tp.setInt("1026", 2);
                    tp.setString("1021", this.fundCode);
                    tp.setString("1019", this.marketCode);
                    tp.setString("1090", fundCodeInput.getText().toString());
                    tp.setString("2315", "");
                    tp.setString("1036", fundCode);
                    tp.setString("1040", fundNum);
                    if (AppConfig.getFlag() == 8647) {
                        tp.setString("1396", "1");//第一次提交
                    } else {
                        tp.setString("1396", "");
                    }

                } else {
                    if (AppConfig.getFlag() == 8647) {
                        int count = Integer.parseInt(pk
                                .getField("1396"));
                        pk.setString("1396", "" + (count + 1));
                    } else {
                        pk.setString("1396", "");
                    }
                }
                break;
            default:
                tp = null;
                break;
        }
        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(tp.getData());
        submitRequest = new TradeRequest(cp);
        registRequestListener(submitRequest);
        // The tag keeps the packet so that a confirmation in handleResponse can resend it through
        // request.getTag().
        submitRequest.setTag(tp);
        sendRequest(submitRequest, true);
        // Clears after sending, which empties the code box and fires the watcher; the values were
        // already read above.
        clearDisplay();
    }
}
