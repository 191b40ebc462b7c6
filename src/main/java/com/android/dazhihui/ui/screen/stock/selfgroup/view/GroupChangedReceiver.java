/*
 * Broadcast receiver that, on any intent it gets, makes its SelfGroupDialog rebuild the group list
 * and adapter from SelfGroupManager through loadGroups.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GroupChangedReceiver extends BroadcastReceiver {

    final SelfGroupDialog dialog;

    GroupChangedReceiver(SelfGroupDialog selfGroupDialog) {
        this.dialog = selfGroupDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dialog.loadGroups();
    }
}
