/*
 * Base event record pairing an int event code with an untyped payload; it is package-private, so
 * outside code uses its public subclasses.
 */
package com.drateto.core.eventbus;

class BaseMessage {
    /*
     *事件类型
     */
    public int event;
    //数据
    public Object data;

    public BaseMessage(int event, Object data) {
        this.event = event;
        this.data = data;
    }

    @Override public String toString() {
        return "BaseMessage [event=" + event + ", data=" + data + "]";
    }

}
