/*
 * Reflection-based publish/subscribe bus reached through a lazily created singleton. register asks
 * SubscriberRegistry for a class's @Subscribe methods and stores one Subscription per method in a
 * map keyed by the subscriber's class. post and postWithType wrap the event in a PendingEvent and
 * walk that map, invoking each method whose parameter type accepts the event. Delivery runs
 * synchronously on the posting thread, and exceptions from subscribers are logged rather than
 * thrown. unregister drops every subscription held for the subscriber's class.
 */
package com.drateto.core.eventbus;

import com.drateto.core.log.NetLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"all", "unused"}) public class EventBus {
    //单例模式
    private static volatile EventBus instance;

    // Double-checked locking: the volatile field makes a fully built instance visible to threads
    // that skip the synchronized block.
    public static EventBus getDefault() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    //缓存保存下来的 @类及其方法
    SubscriberRegistry subscriberIndex = new SubscriberRegistry();
    //缓存观察者列表
    ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Subscription>>
            subscriptionsByEventType = new ConcurrentHashMap<>();

    private EventBus() {}

    //分发事件
    private void dispatchEvent(PendingEvent pendingPost) {
        if (pendingPost.eventType == null) {
            //分发所有消息
            for (Map.Entry<Class<?>, CopyOnWriteArrayList<Subscription>> entry : subscriptionsByEventType .entrySet()) {
                final CopyOnWriteArrayList<Subscription> subscriptions = entry.getValue();
                if (subscriptions == null) {
                    return;
                }
                invokeSubscribers(pendingPost, subscriptions);
            }

        } else {
            // With a class given, only subscriptions registered for that subscriber class are
            // tried; a class with no entry gets nothing.
            final CopyOnWriteArrayList<Subscription>
                    subscriptions = subscriptionsByEventType.get(pendingPost.eventType);
            if (subscriptions == null) {
                return;
            }
            invokeSubscribers(pendingPost, subscriptions);
        }

    }

    private void invokeSubscribers(PendingEvent pendingPost, CopyOnWriteArrayList<Subscription> subscriptions) {
        for (final Subscription subscription : subscriptions) {
            // Matches when the subscriber's parameter type is the event's class or a supertype of
            // it.
            if (!subscription.subscriberMethod.eventType.isAssignableFrom(pendingPost.event.getClass())) {
                continue;
            }
            try {
                subscription.subscriberMethod.method.invoke(subscription.subscriber, pendingPost.event);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }
    }

    //注册消息的接收
    public void register(Object subscriber) {
        // Registration is per class: while a non-empty list exists for this class, a second
        // instance is not added, so events reach only the instance that registered first.
        Class<?> subscriberClass = subscriber.getClass();
        CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(subscriberClass);
        if (subscriptions == null || subscriptions.isEmpty()) {
            subscriptions = new CopyOnWriteArrayList<Subscription>();
            // Throws SubscriberException out of register when the class has no @Subscribe method
            // taking exactly one parameter.
            List<SubscriberMethod> subscriberMethods = subscriberIndex.findSubscriberMethods(subscriberClass);
            for (SubscriberMethod subscriberMethod : subscriberMethods) {
                Subscription subscription = new Subscription(subscriber, subscriberMethod);
                subscriptions.add(subscription);
            }
            subscriptionsByEventType.put(subscriberClass, subscriptions);

        }

    }

    //分发消息, 并且可以指定类型
    public void postWithType(Object event, Class<?> postType) {
        // Exceptions escaping dispatch are logged here instead of thrown; one example is the
        // NullPointerException raised when a null event is posted.
        try {
            // 分发消息
            dispatchEvent(new PendingEvent(event, postType));
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    //分发消息
    public void post(Object event) {
        // A null type delivers to every registered subscriber class.
        postWithType(event, null);
    }

    // Clears the references held by each of this class's subscriptions, then removes the class's
    // entry, so later posts no longer reach it.
    public void unregister(Object subscriber) {
        CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(subscriber.getClass());
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        for (Subscription subscription : subscriptions) {
            subscription.subscriber = null;
            subscription.subscriberMethod.method = null;
            subscription.subscriberMethod.eventType = null;
            subscription.subscriberMethod = null;
            subscriptions.remove(subscription);
        }
        subscriptions.removeAll(subscriptions);
        subscriptionsByEventType.remove(subscriber.getClass());
    }

}
