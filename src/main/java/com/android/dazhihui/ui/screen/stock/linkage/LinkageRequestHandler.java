/*
 * A Handler subclass that turns Message.what codes into calls on StockBondRequestManager: 0 calls
 * requestAutoMinChart, 1 requestAutoLevel2, 2 requestAutoKLine, 4 requestAuto2940, 7
 * onSwitchChanged and 403 requestPlateData. The manager is held weakly, so a message that arrives
 * after the manager is collected is dropped.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.screen.chart.ChartHolder;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;

// Dispatches scheduled refresh messages to the request manager without keeping it alive.
class LinkageRequestHandler<F extends Fragment & StockDetailListener, V extends View & ChartHolder<F>> extends Handler {
    private final WeakReference<StockBondRequestManager<F, V>> holder;

    public LinkageRequestHandler(final StockBondRequestManager<F, V> manager) {
        this.holder = new WeakReference<StockBondRequestManager<F, V>>(manager);
    }

    public void cancelPendingMessages() {
        // Removes queued messages for nine codes, including 5, 310 and 400, which handleMessage
        // has no case for.
        this.removeMessages(0);
        this.removeMessages(1);
        this.removeMessages(5);
        this.removeMessages(2);
        this.removeMessages(4);
        this.removeMessages(7);
        this.removeMessages(310);
        this.removeMessages(400);
        this.removeMessages(403);
    }

    @Override
    public void handleMessage(final Message msg) {
        // A null result means the manager is gone, and returning here skips the call.
        final StockBondRequestManager<F, V> manager = this.holder.get();
        if (manager == null) {
            return;
        }
        switch (msg.what) {
            case 0: {
                manager.requestAutoMinChart();
                break;
            }
            case 1: {
                manager.requestAutoLevel2();
                break;
            }
            case 2: {
                manager.requestAutoKLine();
                break;
            }
            case 7: {
                manager.onSwitchChanged();
                break;
            }
            case 4: {
                manager.requestAuto2940();
                break;
            }
            case 403: {
                manager.requestPlateData();
                break;
            }
            default: {
                // Any code without a case reaches this branch and is only logged.
                Functions.log("RequestHandler", "handleMessage msg.what=" + msg.what);
                break;
            }
        }
    }
}
