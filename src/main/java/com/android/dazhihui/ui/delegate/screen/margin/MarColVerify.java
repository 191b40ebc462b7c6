/*
 * A screen that asks for the credit account password and sends it as a 12234 request, with the
 * account in 1016 and the password in 1030. Only a successful reply sets the static verified flag
 * and opens MarginCreditChangeMain with the extras this screen received. init builds the form and
 * sends the request from the button, and handleResponse checks the reply. A header child click
 * with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 授信变更前的信用账户密码校验（12234 二次校验）。校验通过后记下 verified，带着原来的参数（sdxjym、str1738）打开授信变更。
 */
public class MarColVerify extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /** 本次交易登录内已校验过 */
    public static boolean verified;

    private DzhHeader header;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Kept so handleResponse can ignore replies to any other request this screen sent.
     */
    private TradeRequest verifyRequest;

    @Override
    protected void init(Bundle state) {
        super.init(state);
        setContentView(R.layout.margin_col_verify);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        accountEdit = (EditText) findViewById(R.id.editText1);
        passwordEdit = (EditText) findViewById(R.id.editText2);
        // The account comes from TradeConstants.creditAccount, or from TradeUtils.account when
        // that is null. The field is not focusable, so only the password is typed.
        accountEdit.setFocusable(false);
        accountEdit.setText(TradeConstants.creditAccount == null ? TradeUtils.account : TradeConstants.creditAccount);
        Button button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password shows a toast and sends nothing; any non-empty text goes out
                // as typed.
                if (passwordEdit.getText().toString().length() == 0) {
                    showShortToast("请输入密码");
                    return;
                }
                TradePacket packet = TradeUtils.createPacket("12234");
                packet.setString("1016", accountEdit.getText().toString());
                packet.setString("1030", passwordEdit.getText().toString());
                verifyRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getData())});
                registRequestListener(verifyRequest);
                sendRequest(verifyRequest, true);
            }
        });
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (request != verifyRequest) {
            return;
        }
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        // checkConnected decides whether a usable reply arrived; if not, promptTrade shows a
        // network message and the user stays on this form.
        if (!CryptoPacket.checkConnected(pack, this)) {
            promptTrade("　　网络连接异常..");
            return;
        }
        TradePacket packet = TradePacket.parse(pack.getPayload());
        if (!packet.isSuccess()) {
            promptTrade(packet.getMessage());
            return;
        }
        // verified is set before the next screen starts; this class only ever sets it to true.
        verified = true;
        startActivity(MarginCreditChangeMain.class, getIntent().getExtras());
        // finish removes this screen, so going back from the credit change does not land on the
        // password form again.
        finish();
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the header child tagged 0 closes the screen; every click is reported as handled.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "信用账户校验";
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    protected void changeLookFace(LookFace type) {
        super.changeLookFace(type);
        header.refreshLookFace();
    }
}
