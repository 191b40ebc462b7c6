/*
 * Fetches one cancel-status record for a DelegateFragment and hands it to a SelectionListener.
 * onRefresh builds a request, keeps it in infoRequest and has the screen send it. onResponse acts
 * only on the reply to that same request. On failure it shows the server message, and on success
 * it turns the first row into a CancelInfo.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.util.Functions;

import java.io.Serializable;

public class CancelQuery implements RefreshListener {
    private DelegateFragment screen = null;
    private SelectionListener listener = null;
    private TradeRequest infoRequest = null;

    public CancelQuery(DelegateFragment screen, SelectionListener listener) {
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        // Each refresh replaces infoRequest, so a reply to an earlier refresh no longer matches in
        // onResponse and is dropped.
        TradePacket tp = TradeUtils.createPacket("18016");
        CryptoPacket[] reqs = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        this.infoRequest = new TradeRequest(reqs);
        this.screen.registRequestListener(this.infoRequest);
        this.screen.sendRequest(this.infoRequest, true);
    }

    @Override
    public void onResponse(NetRequest request, NetResponse response) {
        CryptoPacket pack = ((TradeResponse2)response).getTradePack();
        // Replies that fail the connection check, or that belong to another request, are ignored
        // without any message.
        if(CryptoPacket.checkConnected(pack, this.screen.getActivity()) && request == this.infoRequest) {
            TradePacket tp = TradePacket.parse(pack.getPayload());
            if(!tp.isOk()) {
                Toast toast = Toast.makeText(this.screen.getActivity(), tp.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // Only row 0 is read, and with zero rows the listener is not called at all.
            if(tp.getRowCount() > 0) {
                // The "1".equals form gives false when the 1863 value is null, so a missing flag
                // means not cancellable.
                CancelInfo cancelInfo = new CancelInfo(Functions.safeString(tp.getString(0, "1208")), "1".equals(tp.getString(0, "1863")));
                this.listener.onSelect(cancelInfo);
            }
        }

    }

    /**
     * Immutable pair of entrust number and cancellable flag, built from the first reply row.
     */
    public static class CancelInfo implements Serializable {
        public final String entrustNo;
        public final boolean cancellable;

        public CancelInfo(String entrustNo, boolean cancellable) {
            this.entrustNo = entrustNo;
            this.cancellable = cancellable;
        }
    }
}
