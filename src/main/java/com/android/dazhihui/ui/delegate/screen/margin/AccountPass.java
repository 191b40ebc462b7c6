package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 修改密码。The menus open it with "type" (0 trade, 1 fund, 2 authentication, 3 communication
 * password); it is AuthenticationPass's screen: old, new and confirmed password, sent as 13070
 * with the type in 1026, so that the password of that type is the one changed. Its title names
 * the password changed, as the menu item that opened it does. A communication password changed
 * is kept as the phone login keeps it (UserSession.userInfo[1]): the next handshake is keyed by it.
 */
public class AccountPass extends AuthenticationPass {
    private String newPassword;

    private static final int[] TITLES = {R.string.TradeStockMoreMenu_ChangeTradePassword,
            R.string.TradeStockMoreMenu_ChangeFundPassword, R.string.TradeStockMoreMenu_ChangeAuthenticationPassword,
            R.string.TradeStockMoreMenu_ChangeCommunicationPassword};

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        super.createTitleObj(context, config);
        int type = getIntent().getIntExtra("type", -1);
        if (type >= 0 && type < TITLES.length) {
            config.title = getString(TITLES[type]);
        }
    }

    /** 13070: 1324 the old password, 1208 the new one, 1026 the type of password they are. */
    @Override
    public void submitPasswordChange() {
        TradePacket packet = TradeUtils.createPacket("13070");
        packet.setString("1324", ((EditText) findViewById(R.id.et_old_authentication)).getText().toString());
        newPassword = ((EditText) findViewById(R.id.et_new_authentication)).getText().toString();
        packet.setString("1208", newPassword);
        packet.setString("1026", String.valueOf(getIntent().getIntExtra("type", 2)));
        TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket reply = ((TradeResponse2) response).getCryptoPacket();
        if (getIntent().getIntExtra("type", 2) == 3 && reply != null && TradePacket.parse(reply.getPayload()).isSuccess()) {
            UserSession.userInfo[1] = newPassword;
            UserSession.getInstance().save(43);
        }
    }
}
