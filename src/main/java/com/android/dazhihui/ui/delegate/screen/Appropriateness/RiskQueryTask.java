/*
 * Sends one trade-protocol query carrying a level string and passes the parsed reply to whoever
 * registered on the returned CallbackRequest. queryRisk builds the packet, sends it with this
 * object as listener, and returns the holder at once. The caller must attach its callback to that
 * holder before the reply arrives. The three listener methods forward events only for the latest
 * request, and only when a callback is set.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.protocol.callback.CallbackRequest;

public class RiskQueryTask
  implements ResponseListener
{
  /**
   * One holder for the object's whole life; every call returns this same instance.
   */
  private CallbackRequest<TradePacket> result = new CallbackRequest<>();
  private TradeRequest request ;

  public CallbackRequest<TradePacket> queryRisk(String level)
  {
    // When not logged in, nothing is sent, so the callback is never invoked.
    if (!TradeUtils.isLoggedIn()) {
        return this.result;
    }
    sendRequest(level, true);
    return this.result;
  }

  @Override
  public void handleResponse(NetRequest netRequest, NetResponse netResponse)
  {
    CryptoPacket cryptoPacket = ((TradeResponse2)netResponse).getTradePack();
    // If the connection check fails, the reply is dropped and the callback is not told.
    if (!CryptoPacket.checkConnected(cryptoPacket, AppContext.getInstance().getCurrentActivity())) {
        return;
    }
    TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
    // Replies to earlier requests are ignored, as is any reply arriving before a callback is
    // attached.
    if ((netRequest != request) || (result.getCallback() == null)) {
        return;
    }
    // The callback gets the parsed packet first, then the raw response.
    result.getCallback().onResult(tradePacket);
    result.getCallback().handleResponse(netRequest, netResponse);
  }

  @Override
  public void handleTimeout(NetRequest netRequest)
  {
    if ((netRequest != request) || (result.getCallback() == null)) {
        return;
    }
    result.getCallback().handleTimeout(netRequest);
  }

  @Override
  public void netException(NetRequest netRequest, Exception exception)
  {
    if ((netRequest != request) || (result.getCallback() == null)) {
        return;

    }
    result.getCallback().netException(netRequest, exception);
  }

  private void sendRequest(String level, boolean isClose)
  {
    TradePacket tPacket = TradeUtils.createPacket("22010");
    tPacket.setField("1026", level);
    tPacket.setField("9006", "");
    tPacket.setField("2315", "0");
    tPacket.setField("1800", "");
    CryptoPacket[] payload = { new CryptoPacket(tPacket.getBytes()) };
    // Replacing the field makes this the only request whose replies are forwarded.
    request = new TradeRequest(payload);
    request.setListener(this);
    NetworkManager.getInstance().sendRequest(this.request);
  }
}
