package com.android.dazhihui.trade.config;

import app.events.index.AppEventIndex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class EventBusHelper {
    static {
        // 使用生成的订阅索引安装默认的EventBus
        EventBusBuilder builder = EventBus.builder();
        builder.addIndex(new AppEventIndex());
        builder.installDefaultEventBus();
    }

    public static void post(Object obj) {
        EventBus.getDefault().post(obj);
    }

    public static void register(Object obj) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj);
        }

    }

    public static void unregister(Object obj) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj);
        }
    }
}
