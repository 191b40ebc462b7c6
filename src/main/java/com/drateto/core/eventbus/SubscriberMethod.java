package com.drateto.core.eventbus;

import java.lang.reflect.Method;

/**
 * One {@link Subscribe} method of a subscriber and the event type it takes.
 */
class SubscriberMethod {
    Method method;
    Class<?> eventType;

    SubscriberMethod(Method method, Class<?> eventType) {
        this.method = method;
        this.eventType = eventType;
    }
}
