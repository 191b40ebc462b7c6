/*
 * Unchecked exception that SubscriberRegistry throws when a class has no usable subscriber method.
 */
package com.drateto.core.eventbus;

/**
 * 观察者异常.
 */
@SuppressWarnings("serial") public class SubscriberException extends RuntimeException {
    public SubscriberException(String detailMessage) {
        super(detailMessage);
    }
}
