/*
 * Wraps the process-wide default EventBus, which the static block installs with the generated
 * subscriber index the first time this class is used. register and unregister check current
 * registration first, so repeated calls do nothing.
 */
package com.android.dazhihui.trade.config;

import app.events.index.AppEventIndex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class EventBusHelper {
    static {
        // 使用生成的订阅索引安装默认的EventBus
        EventBusBuilder builder = EventBus.builder();
        builder.addIndex(new AppEventIndex());
        // EventBus refuses to install a default bus once one exists, so this class must load
        // before other code calls EventBus.getDefault().
        builder.installDefaultEventBus();
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }

    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
