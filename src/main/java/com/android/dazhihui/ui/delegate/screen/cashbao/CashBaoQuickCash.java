/*
 * Implements a quick cash withdrawal screen. On start it sets up the header and views, then sends
 * a 12124 query for the withdrawable amount. handleResponse tells replies apart by comparing the
 * request with the three stored request fields. An info reply fills the amount text and enables or
 * disables input, and if the shareholder or branch code is still empty it sends a 12310 account
 * query, whose first row supplies both codes. Submitting asks for confirmation, then sends a 12888
 * packet with those codes and the typed amount; a successful reply clears the inputs and queries
 * the amount again.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

public class CashBaoQuickCash extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Both codes start empty and are filled only by a successful account reply with at least one
     * row. submitQuickCash sends whatever they hold at that moment, so a submit made before that
     * reply sends empty strings.
     */
    private String shareholderCode = "";
    private String branchCode = "";
    private EditText quickCashEdit;
    private Button submitButton;
    // 可取金额
    private String availableAmount;
    // 快速取款信息请求
    private TradeRequest quickCashInfoRequest;
    // 提交快速取款请求
    private TradeRequest submitRequest;
    //账户信息请求
    private TradeRequest accountInfoRequest;
    private TextView shareText;
    private TextView noticeText;
    //TopBar
    private DzhHeader header;

    /**
     * Called once from init after the layout is set. It wires the submit flow and ends by sending
     * the first info query, so the button stays disabled until that reply arrives and
     * handleResponse enables it.
     */
    private void initViews() {
        shareText = (TextView) findViewById(R.id.tv_share);
        quickCashEdit = (EditText) findViewById(R.id.et_quickcash);
        submitButton = (Button) findViewById(R.id.Button01);
        noticeText = (TextView) findViewById(R.id.notce_tip);
        // The extra notice text and the 1000 minimum check in the click handler apply only when
        // the app flag equals 8659. Under other flags the notice stays as the layout sets it and
        // any amount the number check accepts goes on to confirmation.
        if(AppConfig.getFlag() == 8659) {
            noticeText.setText("温馨提示：\n\n快速取现申报时间为：交易日9:15-11:30,13:00-15:15。快取金额必须大于或等于1000元且超过部分级差为1元。单日累计上限为50万元。\n\n快速取现成功后资金将转入主托管银行账户，仍需至银证转账页面进行操作。");
        }
        // 开始时按钮不可用
        submitButton.setEnabled(false);
        // 设置提交按钮监听
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that DataUtils.isDoubleString rejects gets the empty-amount prompt, so
                // Double.valueOf below is reached only for text that this check accepts.
                if (!DataUtils.isDoubleString(quickCashEdit.getText().toString())) {
                    promptTrade("快取金额不能为空");
                } else if(Double.valueOf(quickCashEdit.getText().toString().trim()) < 1000 && AppConfig.getFlag() == 8659) {
                    promptTrade("快取金额最少为1000元");
                } else {
                    // The confirm text quotes the raw field text, while submitQuickCash sends it
                    // through Functions.safeString. Nothing is sent unless the user presses
                    // confirm.
                    String confirmMsg = "您确认吗？快取金额为" + quickCashEdit.getText().toString() + "元，且快速取款请求提交后不可撤销。";
                    promptTrade("交易确认", confirmMsg, "确定", "取消", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            submitQuickCash();
                        }
                    }, null, null);
                }
            }
        });
        clearInputs();
        // 发送查询信息请求
        requestQuickCashInfo();
    }

    /**
     * 查询快速取款信息
     */
    private void requestQuickCashInfo() {
        // The request is kept in quickCashInfoRequest so handleResponse can match its reply by
        // identity. Each call replaces the field, so a reply to an earlier instance matches no
        // branch and is dropped. The reply's row 0, field 1462 becomes the available amount.
        TradePacket trade = TradeUtils.createPacket("12124");
        trade.setValue("1026", "76");
        trade.setValue("1021", "");
        trade.setValue("1019", "");
        trade.setValue("1036", "");
        trade.setValue("1041", "");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(trade.getData());
        quickCashInfoRequest = new TradeRequest(packets);
        registRequestListener(quickCashInfoRequest);
        sendRequest(quickCashInfoRequest, true);
    }

    /**
     * 查询帐户信息
     */
    private void requestAccountInfo() {
        // Sent only after an info reply finds either code empty. handleResponse reads fields 1115
        // and 1090 of row 0 of the reply into shareholderCode and branchCode.
        TradePacket trade = TradeUtils.createPacket(String.valueOf(12310));
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(trade.getData());
        accountInfoRequest = new TradeRequest(packets);
        registRequestListener(accountInfoRequest);
        sendRequest(accountInfoRequest, true);
    }

    /**
     * 提交快速取款
     */
    private void submitQuickCash() {
        // Sends the typed amount in field 1040 together with the stored shareholder and branch
        // codes. A successful reply carries its result text in field 1208.
        String cashMount = Functions.safeString(quickCashEdit.getText().toString());
        TradePacket trade = TradeUtils.createPacket("12888");
        trade.setValue("1115", shareholderCode);
        trade.setValue("1090", branchCode);
        // 取款金额
        trade.setValue("1040", cashMount);
        trade.setValue("1114", "");
        trade.setValue("1041", "");
        trade.setValue("1026", "");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(trade.getData());
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * 更新按钮等可用状态
     */
    private void updateEnableState(String total) {
        // Disables input when the amount is null or empty, when Double.parseDouble rejects it, or
        // when it equals zero. For example, "0.00" parses to 0.0 and compares equal to BigDecimal
        // zero, which disables input. "12.5" leaves the enabled state that handleResponse set just
        // before this call.
        if (total == null || total.equals("")) {
            quickCashEdit.setEnabled(false);
            quickCashEdit.setHint("无可快取金额");
            submitButton.setEnabled(false);
        } else {
            try {
                double available = Double.parseDouble(total);
                // compareTo ignores scale, so any zero value, whatever its number of decimals,
                // matches the zero constant here.
                BigDecimal ma = new BigDecimal(available);
                BigDecimal mb = new BigDecimal(0d);
                if (ma.compareTo(mb) == 0) {
                    quickCashEdit.setEnabled(false);
                    quickCashEdit.setHint("无可快取金额");
                    submitButton.setEnabled(false);
                }
            } catch (Exception e) {
                quickCashEdit.setEnabled(false);
                quickCashEdit.setHint("无可快取金额");
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * 清空输入信息
     */
    private void clearInputs() {
        // Runs at start and after each successful submit, before the fresh info query refills the
        // amount display.
        shareText.setText("");
        quickCashEdit.setText("");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cashbao_quickcash);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        initViews();
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the back tag finishes the screen. Every tag reaching here is unboxed as an Integer,
        // and the method returns false in all cases.
        switch ((Integer) v.getTag()) {
            case DzhHeader.TAG_BACK: {
                finish();
                break;
            }
            default:
                break;
        }
        return false;
    }


    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.title = getResources().getString(R.string.CashBaoMenu_KSQX);
        title.style = 40;
        title.listener = this;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse2 = (TradeResponse2) response;
        CryptoPacket tradePack = tradeResponse2.getTradePack();
        // Replies are handled only when CryptoPacket.checkConnected accepts the packet. Each
        // branch then checks isSuccess and shows the server message on failure.
        if (CryptoPacket.checkConnected(tradePack, this)) {
            if (request == submitRequest) {
                TradePacket tp = TradePacket.parse(tradePack.getPayload());
                if (!tp.isSuccess()) {
                    String errorMsg = tp.getMessage();
                    promptTrade(errorMsg);
                } else {
                    // On success, the text from field 1208 of row 0 is shown, the inputs are
                    // cleared and the amount is queried again, which also resets the enabled
                    // state.
                    String errorMsg = tp.getString(0, "1208");
                    promptTrade(errorMsg);
                    clearInputs();
                    requestQuickCashInfo();
                }
            } else if (request == quickCashInfoRequest) {
                TradePacket tp = TradePacket.parse(tradePack.getPayload());
                if (!tp.isSuccess()) {
                    String errorMsg = tp.getMessage();
                    promptTrade(errorMsg);
                } else {
                    // A missing field 1462 becomes an empty string, which updateEnableState then
                    // treats as nothing to withdraw.
                    String quickCashAmount = tp.getString(0, "1462") != null ? tp.getString(0, "1462").trim() : "";
                    availableAmount = quickCashAmount;
                    shareText.setText(quickCashAmount);
                    // Controls are enabled first, so updateEnableState only has to turn them off.
                    // A blank, unparseable or zero amount disables them; any other value keeps
                    // them on.
                    submitButton.setEnabled(true);
                    quickCashEdit.setEnabled(true);
                    // 更新按钮等可用状态
                    updateEnableState(availableAmount);
                    // Account info is fetched after the first successful info reply. It is fetched
                    // again after later info replies only while a code is still empty.
                    if (TextUtils.isEmpty(shareholderCode) || TextUtils.isEmpty(branchCode)) {
                        // 发送账户信息请求
                        requestAccountInfo();
                    }
                }
            } else if (request == accountInfoRequest) {
                TradePacket tp = TradePacket.parse(tradePack.getPayload());
                if (!tp.isSuccess()) {
                    String errorMsg = tp.getMessage();
                    promptTrade(errorMsg);
                } else {
                    // An empty result leaves both codes unchanged. Otherwise row 0 supplies them
                    // trimmed, and a missing field becomes an empty string.
                    if (tp.getRowCount() != 0) {
                        shareholderCode = tp.getString(0, "1115") == null ? "" : tp.getString(0, "1115").trim();
                        branchCode = tp.getString(0, "1090") == null ? "" : tp.getString(0, "1090").trim();
                    }
                }
            }
        }
    }
}
