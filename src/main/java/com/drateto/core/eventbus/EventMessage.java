/*
 * Public subclass of BaseMessage that carries an event code and payload unchanged.
 */
package com.drateto.core.eventbus;

/**
 * 记录事件的结果
 */
public class EventMessage extends BaseMessage {
    public EventMessage(int event, Object data) {
        super(event, data);
    }

}
