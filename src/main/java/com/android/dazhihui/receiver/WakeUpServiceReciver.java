/*
 * Starts DzhService on each broadcast, but only on API levels below 26 (before Android 8.0); on
 * newer systems the receiver does nothing.
 */
package com.android.dazhihui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.dazhihui.service.DzhService;

public class WakeUpServiceReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < 26) {
            DzhService.startService(context);
        }
    }
}
