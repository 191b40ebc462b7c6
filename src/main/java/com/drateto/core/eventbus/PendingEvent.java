/*
 * Pairs a posted event with an optional subscriber class; a null class makes EventBus deliver the
 * event to every registered class.
 */
package com.drateto.core.eventbus;

class PendingEvent {

    //保存消息
    public final Object event;

    //保存消息的类型
    final Class<?> eventType;

    public PendingEvent(Object event, Class<?> eventType) {
        this.event = event;
        this.eventType = eventType;
    }

}
