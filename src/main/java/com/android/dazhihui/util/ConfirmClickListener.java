/*
 * Confirm-button listener for the recheck dialog. Once any countdown has ended, it shows the
 * loading dialog and starts a risk query, and SignRequestCallback handles the reply.
 */
package com.android.dazhihui.util;

import android.app.Activity;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.core.protocol.callback.CallbackRequest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskQueryTask;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/** 确认按钮：倒计时结束后查询风险信息并显示结果 */
class ConfirmClickListener implements ConfirmDialog.ConfirmListener {
    final TradeDialogManager owner;
    final int second;
    final Activity activity;

    ConfirmClickListener(TradeDialogManager owner, int second, Activity activity) {
        this.owner = owner;
        this.second = second;
        this.activity = activity;
    }

    @Override
    public void onListener() {
        // This is the same countdown guard the TradeDialogManager listeners use. While
        // owner.mSecond is non-negative and this dialog was given a positive count, a click only
        // calls setSuppressDismiss(true) on the shared dialog and returns.
        if (this.owner.mSecond >= 0 && this.second > 0) {
            TradeDialogManager.mConfirmDialog.setSuppressDismiss(true);
            return;
        }
        this.owner.mShowing = false;
        this.owner.showLoading(this.activity);

        RiskQueryTask queryTask = new RiskQueryTask();
        CallbackRequest<TradePacket> request = queryTask.queryRisk("1");
        request.setCallback(new SignRequestCallback(this, request));
    }
}
