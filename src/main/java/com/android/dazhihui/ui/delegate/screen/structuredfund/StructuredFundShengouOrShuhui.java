/*
 * Subscribes to or redeems a structured parent fund on the exchange, with the mode fixed at init
 * from the "tag" extra. Typing a 6-digit code starts a chain: the 18010 reply sets the holder code
 * and fund name, then asks for available cash or shares. Any other length clears those values.
 * Submitting checks the inputs, shows a confirm dialog, and on confirm sends 12906 with the
 * matching shareholder account. handleResponse tells replies apart by comparing the request with
 * the three stored request fields, and a failed reply stops the chain with a prompt.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * 分级基金（深市母基金）场内申购 / 赎回：extras 的 tag 为 shengou（申购，按金额）或 shuhui（赎回，
 * 按份额），scode 为基金代码。代码查基金名称与股东代码（18010）；申购查可用资金（11104），赎回查
 * 该基金的可用份额（12902）；确认后下单 12906（1026：2 申购，3 赎回）。
 */
public class StructuredFundShengouOrShuhui extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private EditText codeEdit;
    private EditText amountEdit;
    private TextView nameView;
    private TextView availableView;
    /**
     * Set once in init; it picks the labels, the packet codes and the 1026 value everywhere below.
     */
    private boolean redeem;
    /**
     * Holder code from the last 18010 reply: empty at start, cleared when the code length leaves
     * 6, and used at send time to choose the shareholder account.
     */
    private String holderCode = "";
    /**
     * Each stored request is replaced on every send. A reply to an older request of the same kind
     * matches none of the three, so after the error check it has no effect.
     */
    private TradeRequest infoRequest;
    private TradeRequest availableRequest;
    private TradeRequest entrustRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Anything other than "shuhui", including missing extras, means subscribe.
        redeem = extras != null && "shuhui".equals(extras.getString("tag"));
        setContentView(R.layout.trade_structured_fund_sgsh);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameView = (TextView) findViewById(R.id.tv_name);
        availableView = (TextView) findViewById(R.id.tv_available);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        Button submitButton = (Button) findViewById(R.id.btn_entrust);
        ((TextView) findViewById(R.id.tv_available_label)).setText(redeem ? "可赎份额" : "可用资金");
        ((TextView) findViewById(R.id.tv_amount_label)).setText(redeem ? "赎回份额" : "申购金额");
        amountEdit.setHint(redeem ? "请输入赎回份额" : "请输入申购金额");
        submitButton.setText(redeem ? "赎回" : "申购");
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 6 位代码才查；其他长度清掉上一只基金的名称与可用数
                if (s.length() == 6) {
                    requestInfo();
                } else {
                    holderCode = "";
                    nameView.setText("");
                    availableView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEntrust();
            }
        });
        // Runs after the watcher is attached, so a 6-digit code set here starts the 18010 lookup
        // at once.
        if (extras != null && extras.getString("scode") != null) {
            codeEdit.setText(extras.getString("scode"));
        }
    }

    private void send(TradeRequest request) {
        registRequestListener(request);
        sendRequest(request, true);
    }

    private void requestInfo() {
        TradePacket tp = TradeUtils.createPacket("18010");
        // Field 1090 carries the typed code, which each reply is later matched against.
        tp.setString("1090", codeEdit.getText().toString());
        tp.setString("1972", "");
        tp.setString("1206", "");
        tp.setString("1277", "0");
        send(infoRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tp.getBytes())}));
    }

    private void requestAvailable() {
        TradePacket tp;
        // Redeem asks 12902 for holdings, which are matched by code in the reply; subscribe asks
        // 11104 for cash, which is read from row 0.
        if (redeem) {
            tp = TradeUtils.createPacket("12902");
            tp.setString("1206", "");
            tp.setString("1277", "");
            tp.setString("1972", "");
            tp.setString("2315", "0");
        } else {
            tp = TradeUtils.createPacket("11104");
            tp.setString("1028", "0");
            tp.setString("1234", "1");
        }
        send(availableRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tp.getBytes())}));
    }

    /** 股东账号表里股东代码为 holderCode 的一行；没有时取第一行。 */
    private String[] account() {
        // row[1] is compared with holderCode and sent as 1019, and row[0] is sent as 1021.
        // Example: an empty holderCode matches no row with a non-empty code, so accounts[0] is
        // used.
        for (String[] row : TradeUtils.accounts) {
            if (holderCode.equals(row[1])) {
                return row;
            }
        }
        // confirmEntrust returns early when accounts is null or empty, so on the path through
        // sendEntrust index 0 exists.
        return TradeUtils.accounts[0];
    }

    private void confirmEntrust() {
        String code = codeEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        // Only the code length and a non-empty amount are checked here; the amount text is sent
        // exactly as typed.
        if (code.length() != 6 || amount.length() == 0) {
            showShortToast("　　基金代码和" + (redeem ? "赎回份额" : "申购金额") + "都必须填写。");
            return;
        }
        if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
            showShortToast("　　没有匹配的股东账号，无法交易。");
            return;
        }
        // The dialog shows whatever nameView holds, which is empty if the lookup has not answered
        // yet.
        DialogModel model = DialogModel.create();
        model.add("基金代码:", code);
        model.add("基金名称:", nameView.getText().toString());
        model.add(redeem ? "赎回份额:" : "申购金额:", amount);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(redeem ? "分级基金赎回" : "分级基金申购");
        dialog.setListData(model.getTableList());
        dialog.setContentText(redeem ? "是否确定赎回？" : "是否确定申购？");
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                sendEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    private void sendEntrust() {
        String[] account = account();
        TradePacket tp = TradeUtils.createPacket("12906");
        tp.setString("1026", redeem ? "3" : "2");
        tp.setString("1021", Functions.safeString(account[0]));
        tp.setString("1019", account[1]);
        tp.setString("1090", codeEdit.getText().toString());
        tp.setString("1041", holderCode);
        // The amount for subscribe or the share count for redeem, taken straight from the input.
        tp.setString("1040", amountEdit.getText().toString());
        tp.setString("2315", "0");
        send(entrustRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tp.getBytes())}));
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // A null trade packet, or a lost connection as judged by checkConnected, ends handling
        // here.
        CryptoPacket cp = ((TradeResponse2) response).getTradePack();
        if (cp == null || !CryptoPacket.checkConnected(cp, this)) {
            return;
        }
        TradePacket tp = TradePacket.parse(cp.getPayload());
        // A failed reply prompts and stops, so a failed 18010 never leads to the available-amount
        // query.
        if (!tp.isOk()) {
            promptTrade(tp.getMessage());
            return;
        }
        String code = codeEdit.getText().toString();
        if (request == infoRequest) {
            // 应答的 6111 / 6112 / 6113 是母基金与 A、B 份额的代码，与输入相同的那只给出股东代码与名称
            String[][] keys = {{"6111", "6119", "1091"}, {"6112", "6120", "6122"}, {"6113", "6121", "6123"}};
            // All three triples are checked against row 0. If several match, the last one wins; if
            // none match, holderCode and the name keep their earlier values.
            for (String[] k : keys) {
                if (tp.getRowCount() > 0 && code.equals(tp.getString(0, k[0]))) {
                    holderCode = Functions.safeString(tp.getString(0, k[1]));
                    nameView.setText(Functions.safeString(tp.getString(0, k[2])));
                }
            }
            // Requested whether or not a triple matched, so the available figure refreshes after
            // each successful lookup.
            requestAvailable();
        } else if (request == availableRequest) {
            // Shown as 0 when no row matches or the reply is empty.
            String available = "0";
            if (redeem) {
                // Scans every holding row, and the last row whose 1090 equals the code supplies
                // the 1061 value. Example: with rows for another code and then the typed code, the
                // second row's 1061 is shown.
                for (int i = 0; i < tp.getRowCount(); i++) {
                    if (code.equals(tp.getString(i, "1090"))) {
                        available = Functions.safeString(tp.getString(i, "1061"));
                    }
                }
            } else if (tp.getRowCount() > 0) {
                available = Functions.safeString(tp.getString(0, "1078"));
            }
            availableView.setText(available);
        } else if (request == entrustRequest) {
            // After a successful order the amount field is cleared and the available figure is
            // queried again.
            amountEdit.setText("");
            // Field 1042 of row 0 is shown as the contract number.
            showMessage("委托请求提交成功。合同号为：" + tp.getString(0, "1042"));
            requestAvailable();
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = redeem ? "分级基金赎回" : "分级基金申购";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View view) {
        // A child tagged 0 closes the screen; false is returned either way.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The stored header is refreshed so it matches the new look.
        this.header.refreshLookFace();
    }
}
