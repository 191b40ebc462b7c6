/*
 * An agreement screen that shows text passed in the launching intent and, when its button is
 * pressed, sends one trade request. A successful reply opens a confirmation dialog that cannot be
 * dismissed. Confirming clears the shared TradeUtils.sessionKey, starts one of four screens chosen
 * by an int from the intent extras, and closes this screen. A failed reply shows a toast instead.
 * init has to run findViews before initListener and initHeadView, because both use the views it
 * finds.
 */
package com.android.dazhihui.ui.delegate.newtrade.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.AccountDiagnosisMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.CaptialAnalMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.PortfolioScreen;
import com.android.dazhihui.ui.delegate.newtrade.riskcontrol.RiskControlScreen;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

public class AgreementScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private Button btn;
    /**
     * Keeps the most recent request so handleResponse can tell its reply apart by identity; each
     * submit replaces it, so a reply to an earlier submit is ignored.
     */
    private TradePackRequest sharepriceRequest = null;
    private TextView tv_content;
    private DzhHeader dzhHeader;
    /**
     * Read from the extras; values 0 to 3 each pick a screen in openActivity, and any other value
     * starts nothing.
     */
    private int type;

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Keeping the header here lets changeLookFace restyle it, and the null checks there cover
        // calls that come before a header is stored.
        this.dzhHeader = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // A null look face changes nothing here; BLACK and WHITE both go to the header, and any
        // other value is handled only by the base class.
        if (lookFace != null) {
            switch (lookFace) {
                case BLACK:
                    if (this.dzhHeader != null) {
                        this.dzhHeader.changeLookFace(lookFace);
                    }
                    break;
                case WHITE:
                    if (this.dzhHeader != null) {
                        this.dzhHeader.changeLookFace(lookFace);
                    }
                    break;
            }
        }
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        this.setContentView(R.layout.captial_agreement_layout);
        findViews();
        initListener();
        initHeadView();
    }

    private void findViews() {
        dzhHeader = (DzhHeader) this.findViewById(R.id.main_header);
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        btn = (Button) this.findViewById(R.id.btn);
    }

    private void initListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOpen();
            }
        });
    }

    private void initHeadView() {
        dzhHeader.setup(this, this);
        Bundle mBundle = getIntent().getExtras();
        // Defaults to empty so setText never gets null, whether the extras are missing or the
        // string is absent; with no extras, type stays 0 and confirming opens the first screen.
        String content ="";
        if (mBundle != null) {
            type = mBundle.getInt("");
            content = mBundle.getString("");
        }
        tv_content.setText(content != null ? content : "");
    }

    public void submitOpen() {
        TradePacket pack = TradeUtils.create("");
        pack.setField("", "");
        // The trade packet's bytes are wrapped as the only element of the secure packet array the
        // request carries.
        SecurePacket datas[] = {new SecurePacket(pack.getBytes())};

        sharepriceRequest = new TradePackRequest(datas);
        // The listener is registered before sending so the reply comes back through
        // handleResponse.
        registRequestListener(sharepriceRequest);
        sendRequest(sharepriceRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        NetResponse response1 = response;
        // The cast assumes every response that reaches this screen is a TradeResponse.
        TradeResponse tradeResponse = (TradeResponse) response1;
        SecurePacket securePacket = tradeResponse.getPack();
        // Nothing below runs unless checkConnected accepts the packet.
        if (SecurePacket.checkConnected(securePacket, this)) {
            DataBuffer.decodeGbk(securePacket.getPayload());
            TradePacket pack = TradePacket.parse(securePacket.getPayload());
            if (request == sharepriceRequest) {
                // On failure the server's error message is shown and no dialog appears.
                if (!pack.isSuccess()) {
                    showShortToast(pack.getErrorMessage());
                    return;
                }
                ConfirmDialog btnDialog_surrender = new ConfirmDialog();
                btnDialog_surrender.setTitle("");
                btnDialog_surrender.setContentText(pack.getString(""));
                btnDialog_surrender.setConfirmButton("", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // The session key is cleared before the next screen starts, and this
                        // screen then finishes, so the user does not come back to it.
                        TradeUtils.sessionKey="";
                        openActivity();
                        finish();
                    }
                });
                // Not cancelable, so the confirm button is the only way out and the next screen
                // always opens.
                btnDialog_surrender.setCancelable(false);
                btnDialog_surrender.showIn(this);
            }
        }
    }

    // Opens the screen that matches the type passed in the extras
    private void openActivity() {
        // Screens are started from the activity AppContext reports as current, not from this one
        // directly.
        switch (type) {
            case 0:
                AppContext.getInstance().getCurrentActivity().startActivity(CaptialAnalMainScreen.class);
                break;
            case 1:
                AppContext.getInstance().getCurrentActivity().startActivity(AccountDiagnosisMainScreen.class);
                break;
            case 2:
                AppContext.getInstance().getCurrentActivity().startActivity(RiskControlScreen.class);
                break;
            case 3:
                AppContext.getInstance().getCurrentActivity().startActivity(PortfolioScreen.class);
                break;
        }
    }


    @Override
    public void handleTimeout(NetRequest request) {
        // Timeouts and network errors get only the base class handling, with no screen-specific
        // message.
        super.handleTimeout(request);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 closes the screen; every click returns true, so clicks with any other tag are
        // consumed with no action.
        final Integer obj = (Integer) v.getTag();
        if (obj == 0) {// 返回键
            finish();
        }
        return true;
    }

}
