package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 修改密码。The menus open it with "type" (0 trade, 1 fund, 2 authentication, 3 communication
 * password); the stock options menu opens AuthenticationPass for the same item, so it is that
 * screen: old, new and confirmed password, sent as 13070 with the type in 1026, so that the
 * password of that type is the one changed. Its title names the password changed, as the menu item
 * that opened it does.
 */
public class AccountPass extends AuthenticationPass {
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
        packet.setString("1208", ((EditText) findViewById(R.id.et_new_authentication)).getText().toString());
        packet.setString("1026", String.valueOf(getIntent().getIntExtra("type", 2)));
        TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        registRequestListener(request);
        sendRequest(request, true);
    }
}
