/*
 * Each broadcast this receiver gets schedules the next one for 60 s later through AlarmManager and
 * then asks ConfigManager to send a heartbeat package, so once a first broadcast arrives the
 * heartbeat repeats about every minute.
 */
package com.android.dazhihui.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.dazhihui.client.core.ConfigManager;

public class HeartPkgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-arm the alarm for the next heartbeat in one minute
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(context, 0, new Intent(context, HeartPkgReceiver.class), 0));
        // The next alarm is armed before sending, so an exception thrown while sending does not
        // stop the cycle.
        ConfigManager.getInstance().sendHeartPackage();
    }
}
