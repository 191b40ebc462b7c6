package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;

/**
 * Hears the replies that reach a trade menu page.
 */
public interface NewStockListener {
    void onResponse(NetRequest request, NetResponse response);
}
