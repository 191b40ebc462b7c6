/*
 * Handles the reply to the risk query started by ConfirmClickListener, and hides the loading
 * dialog on every path. On a timeout or network error it shows the shared confirm dialog again,
 * not cancelable, so the user can press the recheck button once more. On a result it shows a new
 * prompt holding either the packet's error message or its field "1208" from row 0. Every path ends
 * by cancelling the request through RequestCanceller.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.trade.core.protocol.callback.CallbackRequest;
import com.android.dazhihui.trade.base.protocol.async.RequestCanceller;
import com.android.dazhihui.ui.widget.ConfirmDialog;

class SignRequestCallback implements AsyncCallback<TradePacket> {
    final ConfirmClickListener outer;
    final CallbackRequest<TradePacket> request;

    SignRequestCallback(ConfirmClickListener outer, CallbackRequest<TradePacket> request) {
        this.outer = outer;
        this.request = request;
    }

    @Override
    public void handleTimeout(NetRequest netRequest) {
        this.outer.owner.dismissLoading(this.outer.activity);
        // Re-showing the same static dialog puts the recheck buttons back in front of the user
        // after the failed query.
        TradeDialogManager.mConfirmDialog.setCancelable(false);
        TradeDialogManager.mConfirmDialog.showIn(this.outer.activity);
        RequestCanceller.cancel(this.request);
    }

    @Override
    public void netException(NetRequest netRequest, Exception exception) {
        this.outer.owner.dismissLoading(this.outer.activity);
        TradeDialogManager.mConfirmDialog.setCancelable(false);
        TradeDialogManager.mConfirmDialog.showIn(this.outer.activity);
        RequestCanceller.cancel(this.request);
    }

    @Override
    public void onResult(TradePacket packet) {
        this.outer.owner.dismissLoading(this.outer.activity);
        // The prompt is skipped when there is no current activity or it is finishing, but the
        // request is still cancelled below. The prompt is shown in outer.activity, the activity
        // that started the query, not in the current one.
        if (AppContext.getInstance().getCurrentActivity() != null
                && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
            String message;
            if (!packet.isSuccess()) {
                message = packet.getErrorMessage();
            } else {
                message = packet.getString(0, "1208");
            }

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示");
            dialog.setContentText(message);
            dialog.setConfirmButton("确定", null);
            dialog.showIn(this.outer.activity);
        }
        RequestCanceller.cancel(this.request);
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse response) {
    }
}
