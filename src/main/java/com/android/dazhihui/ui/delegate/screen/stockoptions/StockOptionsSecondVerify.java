/*
 * Second password check for a stock-option account, which leads to the option lock screen. init
 * fills a read-only account field from StockOptionsColumns.typeValue and wires the button. The
 * button's listener rejects an empty password and otherwise calls requestVerify, which stores the
 * request in verifyRequest and sends it. handleResponse handles only that request: on success it
 * keeps the returned account rows in StockOptionsColumns, opens StockOptionsLockActivity with the
 * same category and closes this screen. Network exceptions and timeouts show a prompt only when
 * this activity is the current one.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

public class StockOptionsSecondVerify extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private EditText id;
    private EditText password;
    private Button request;
    private String title;
    private TradeRequest verifyRequest;

    /**
     * An empty password shows a toast and sends nothing; any other input starts verification.
     */
    class ConfirmClickListener implements View.OnClickListener {
        ConfirmClickListener() {
        }

        public void onClick(View v) {
            if (StockOptionsSecondVerify.this.password.getText().toString().equals("")) {
                Toast.makeText(StockOptionsSecondVerify.this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            StockOptionsSecondVerify.this.requestVerify();
        }
    }

    /**
     * The account text is sent in both "1016" and "1019", the password in "1030" and
     * StockOptionsColumns.marketValue in "1021", empty when null. The session token from
     * TradeConstants goes in "21010".
     */
    private void requestVerify() {
        String tid = this.id.getText().toString();
        String pwd = this.password.getText().toString();
        String type = StockOptionsColumns.marketValue;
        if (type == null) {
            type = "";
        }
        TradePacket packet = TradeUtils.createPacket("12234");
        packet.setString("21010", TradeConstants.sessionToken);
        packet.setString("1207", "0");
        packet.setString("1016", tid);
        packet.setString("1019", tid);
        packet.setString("1005", "");
        packet.setString("1030", pwd);
        packet.setString("1330", "1");
        packet.setString("1021", type);
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[1];
        cryptoPacketArr[0] = new CryptoPacket(packet.getData());
        this.verifyRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.verifyRequest);
        sendRequest(this.verifyRequest, true);
    }

    /**
     * A header child tagged 0 closes the screen; every tag returns true.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    protected void changeLookFace(LookFace type) {
        super.changeLookFace(type);
        this.header.refreshLookFace();
    }

    /**
     * Keeps no reference here, because init takes the header from the layout instead.
     */
    public void getTitle(DzhHeader dzhHeader) {
    }

    /**
     * Falls back to an empty title when no category extra was passed.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = this.title == null ? "" : this.title;
    }

    /**
     * The title comes from the "category" extra, which is later passed on to the lock screen.
     */
    public void init(Bundle state) {
        super.init(state);
        setContentView(R.layout.margin_col_verify);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.title = extras.getString("category");
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setOnHeaderButtonClickListener(this);
        this.header.setup(this, this);
        this.id = (EditText) findViewById(R.id.editText1);
        this.password = (EditText) findViewById(R.id.editText2);
        this.request = (Button) findViewById(R.id.button1);
        // The account field cannot take focus, so the user types only the password.
        this.id.setFocusable(false);
        EditText editText = this.id;
        String str = StockOptionsColumns.typeValue;
        if (str == null) {
            str = "";
        }
        editText.setText(str);
        this.request.setOnClickListener(new ConfirmClickListener());
    }

    /**
     * Prompts with code 9 only when this activity is in front, so a background screen stays quiet.
     */
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    /**
     * Replies to other requests are ignored. If checkConnected rejects the packet, a network error
     * prompt is shown instead.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (request == this.verifyRequest) {
            TradePacket packet;
            CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(tradePack, this)) {
                DataBuffer.decodeString(tradePack.getPayload());
                packet = TradePacket.parse(tradePack.getPayload());
                boolean verifySuccess = packet.isSuccess();
                if (verifySuccess) {
                    int countRow = packet.getRowCount();
                    // A successful reply with zero rows returns without leaving this screen.
                    if (countRow != 0) {
                        ArrayList<StockOptionsColumns.StockOptionRow> columns = new ArrayList<>();
                        for (int i = 0; i < countRow; i++) {
                            // Rows whose field "1021" is "17" or "21" are skipped; every other row
                            // becomes a StockOptionRow built from fields "1016", "1021", "1019"
                            // and "1394".
                            if (!packet.getString(i, "1021").equals("17") && !packet.getString(i, "1021").equals("21")) {
                                StockOptionsColumns.StockOptionRow contract = new StockOptionsColumns.StockOptionRow();
                                packet.getString(i, "1020");
                                contract.code = packet.getString(i, "1016");
                                contract.market = packet.getString(i, "1021");
                                contract.flag = packet.getString(i, "1019");
                                contract.detail = packet.getString(i, "1394");
                                packet.getString(i, "1005");
                                packet.getString(i, "1059");
                                String verify = this.password.getText().toString();
                                columns.add(contract);
                            }
                        }
                        // The filtered list replaces StockOptionsColumns.rows and enabled is set
                        // to false before the lock screen opens. finish then removes this screen,
                        // so Back does not return to it.
                        StockOptionsColumns.rows = columns;
                        StockOptionsColumns.enabled = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("category", this.title);
                        startScreen(StockOptionsLockActivity.class, bundle);
                        finish();
                        return;
                    }
                    return;
                }
                // A rejected verification shows the server message.
                promptTrade(packet.getMessage());
                return;
            }
            promptTrade("　　网络连接异常..");
        }
    }

    /**
     * A timeout prompts with code 1, again only when this activity is current.
     */
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }
}
