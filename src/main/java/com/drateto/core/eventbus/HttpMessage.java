/*
 * Extends BaseMessage with an HTTP outcome. Both constructors set the success flag; description,
 * code and payload are filled in by callers afterwards. The two-argument constructor leaves data
 * null, and toString prints success, description and code but neither data nor payload.
 */
package com.drateto.core.eventbus;

/**
 * 记录Http的请求结果
 */
public class HttpMessage extends BaseMessage {

    //是否成功
    public boolean success;
    //描述
    public String description;
    //错误代码
    public int code;
    //载荷
    public Object payload;

    public HttpMessage(int event, boolean success) {
        super(event, null);
        this.success = success;
    }

    public HttpMessage(int event, boolean success, Object obj) {
        super(event, obj);
        this.success = success;
    }

    @Override public String toString() {
        return "HttpMessage{" +
               "success=" +
               success +
               ", description='" +
               description +
               '\'' +
               ", code='" +
               code +
               '\'' +
               '}';
    }

}
