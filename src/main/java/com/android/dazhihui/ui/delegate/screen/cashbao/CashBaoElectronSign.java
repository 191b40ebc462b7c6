/*
 * init copies the intent extras into fields, shows the agreement text or web page, and wires the
 * confirm button. The button checks the agreement box and then calls sendSignRequest, which sends
 * the 12380 packet and keeps it in signRequest. handleResponse accepts only that request's reply.
 * On success it shows the server's message in a dialog that cannot be cancelled, and confirming
 * that dialog sets the result code and closes the page. The header callbacks supply the title and
 * close the page on back.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.io.Serializable;

/**
 * 协议签署页：显示 extras 的协议（id_document，是网址时打开网页）和提示（id_prompttext），
 * 勾选同意后发签署请求 12380（id_protocol、id_accounttype、id_callARG，有 str6225 时一并带上）。
 * 签署成功后结果码 2（电子签名约定书，iselectric）或 3 交回打开本页的页面。
 */
public class CashBaoElectronSign extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private CheckBox checkBox;
    private String title;
    private String protocolId;
    private String accountType;
    private String callArg;
    private String bankCard;
    private boolean isElectric;
    /**
     * Kept so that handleResponse can tell the sign reply apart from any other reply that reaches
     * this activity.
     */
    private TradeRequest signRequest;

    /** 一项待签协议：类别、协议编号、签署状态（"0" 未签、"1" 已签）、可否签署 */
    public static class SignItem implements Serializable {
        public String signType;
        public String protocol;
        public String signState;
        public String signable;
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.cashbao_electron_sign);
        header = (DzhHeader) findViewById(R.id.header);
        TextView contentView = (TextView) findViewById(R.id.tv_content);
        TextView promptView = (TextView) findViewById(R.id.tv_prompt);
        WebView webView = (WebView) findViewById(R.id.webview);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        Button confirmButton = (Button) findViewById(R.id.btn_confirm);
        Bundle extras = getIntent().getExtras();
        // With no extras, an empty Bundle makes every lookup return its default, so the title
        // falls back to "电子签名" and isElectric to false.
        if (extras == null) {
            extras = new Bundle();
        }
        title = extras.getString("name_Mark", "电子签名");
        protocolId = extras.getString("id_protocol");
        accountType = extras.getString("id_accounttype");
        callArg = extras.getString("id_callARG");
        bankCard = extras.getString("str6225");
        isElectric = extras.getBoolean("iselectric", false);
        String document = Functions.nonNull(extras.getString("id_document"));
        // Only an http or https address switches to the WebView and hides the scrolling text view;
        // any other document is set as plain text.
        if (document.startsWith("http://") || document.startsWith("https://")) {
            findViewById(R.id.scroll_content).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(document);
        } else {
            contentView.setText(document);
        }
        promptView.setText(Functions.nonNull(extras.getString("id_prompttext")));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box gates sending: while it is unchecked, a prompt is shown and no
                // request goes out.
                if (!checkBox.isChecked()) {
                    promptTrade("\t\t请仔细阅读并接受相关条款");
                    return;
                }
                sendSignRequest();
            }
        });
        header.setup(this, this);
    }

    private void sendSignRequest() {
        // When not logged in, the method returns without a request or a message.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12380));
        packet.setString("1864", Functions.nonNull(protocolId));
        packet.setString("1026", "0");
        packet.setString("1021", Functions.nonNull(accountType));
        packet.setString("1800", Functions.nonNull(callArg));
        // Field 6225 is added only for a non-empty card value; a null or empty one leaves the
        // field out of the packet.
        if (!TextUtils.isEmpty(bankCard)) {
            packet.setString("6225", bankCard);
        }
        signRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        // Registered before sending so that the reply is delivered to handleResponse.
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The base class handles every reply first; only a TradeResponse2 to this page's own sign
        // request goes on.
        if (request != signRequest || !(response instanceof TradeResponse2)) {
            return;
        }
        CryptoPacket crypto = ((TradeResponse2) response).getPacket();
        if (!CryptoPacket.checkConnected(crypto, this)) {
            return;
        }
        TradePacket result = TradePacket.parse(crypto.getPayload());
        // On failure the server's message is shown and the page stays open, so the user can sign
        // again.
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(Functions.nonNull(result.getString(0, "1208")));
        // Not cancellable, so the only way out is the confirm button, which guarantees setResult
        // runs before finish.
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // The caller gets 2 when the page was opened with iselectric true, otherwise 3.
                setResult(isElectric ? 2 : 3);
                finish();
            }
        });
        dialog.showIn(this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        // The title comes from the name_Mark extra read in init.
        titleConfig.title = title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Replaces the header found in init with the instance the header passes back.
        this.header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a view tagged TAG_BACK closes the page; false is returned for every click.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }
}
