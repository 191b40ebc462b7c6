/*
 * Reacts to a limit check from the SelfGroupStockManage activity. A success value of 6, while the
 * activity's dirty flag is false, sets the flag and shows a confirm dialog offering a cloud sync
 * through SelfGroupManager. Any other value, or a 6 once dirty is true, does nothing.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.widget.ConfirmDialog;

class SelfGroupLimitCallback extends RequestCallback<Integer, String> {

    final SelfGroupStockManage activity;

    SelfGroupLimitCallback(SelfGroupStockManage activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Integer integer) {
        if (integer == 6 && !activity.dirty) {
            // Set before the dialog is shown, so a repeated 6 on the same activity does not stack
            // another prompt.
            activity.dirty = true;
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(activity.getResources().getString(R.string.warn));
            dialog.setContentText("云端自选超上限，请先同步云端以免自选股丢失，再进行自选增减操作!");
            dialog.setConfirmButton("同步", () -> {
                Toast.makeText(activity, "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                SelfGroupManager.getInstance().syncGroups(new SyncCallback(this));
            });
            dialog.setCancelButton(activity.getString(R.string.cancel), null);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
        }
    }
}
