/*
 * Shows agreement text passed in through the "content" extra and, when the button is tapped by a
 * logged-in user, sends one encrypted trade packet with function id "18018". The reply comes back
 * through handleResponse, which acts only when it belongs to the stored request. On success it
 * shows field "1208" of the reply, opens NewRobotTabActivity and closes itself; otherwise it shows
 * a connection or server error toast. The header's tag-0 child also closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.dazhihui.ui.widget.DzhHeader;

public class NewRobotRiskAgreementActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private Button button;
    private String content;
    private DzhHeader header;
    /**
     * Kept so that handleResponse can tell its own reply apart from other requests passing through
     * the base class.
     */
    private TradeRequest request;
    private TextView tvContent;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.riskagreement_layout);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.content = data.getString("content");
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // Registers this activity both as the title-config provider, which fills createTitleObj,
        // and as the header's click listener, which receives OnChildClick.
        this.header.setup(this, this);
        this.tvContent = (TextView) findViewById(R.id.tv_content);
        this.tvContent.setText(this.content);
        this.button = (Button) findViewById(R.id.btn);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewRobotRiskAgreementActivity.this.requestAgreement();
            }
        });
    }

    private void requestAgreement() {
        // When the user is not logged in, nothing is sent and the tap has no visible effect.
        if (TradeUtils.isLoggedIn()) {
            TradePacket pac = TradeUtils.createPacket("18018");
            CryptoPacket cp = new CryptoPacket(pac.getBytes());
            this.request = new TradeRequest(new CryptoPacket[]{cp});
            // The reply is delivered back to this activity's handleResponse.
            this.request.setListener(this);
            sendRequest(this.request, true);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the header child tagged 0 closes the screen; both paths report the click as not
        // consumed.
        if (((Integer) v.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    protected void changeLookFace(LookFace newFace) {
        super.changeLookFace(newFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "打新机器人服务协议";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader titleView) {
        this.header = titleView;
    }

    @Override
    public void handleResponse(NetRequest request2, NetResponse response) {
        super.handleResponse(request2, response);
        // Replies to other requests get only the base class handling above.
        if (request2 == this.request) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (!CryptoPacket.checkConnected(cp, this)) {
                // Gravity 17 is Gravity.CENTER and duration 0 is Toast.LENGTH_SHORT, the same as
                // in the two toasts below.
                Toast toast = Toast.makeText(this, "　　连接失败，请重试。", 0);
                toast.setGravity(17, 0, 0);
                toast.show();
                return;
            }
            TradePacket pac = TradePacket.fromBytes(cp.getPayload());
            if (pac.isSuccess()) {
                // The success text is read from field "1208" of row 0 of the reply, before the tab
                // screen replaces this one.
                Toast toast2 = Toast.makeText(this, pac.getString(0, "1208"), 0);
                toast2.setGravity(17, 0, 0);
                toast2.show();
                startScreen(NewRobotTabActivity.class);
                finish();
                return;
            }
            Toast toast3 = Toast.makeText(this, pac.getErrorMessage(), 0);
            toast3.setGravity(17, 0, 0);
            toast3.show();
        }
    }
}
