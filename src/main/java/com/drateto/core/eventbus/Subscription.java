package com.drateto.core.eventbus;

/* 保存步骤
 * --用户 register 进来
 * --在本类内查找是否有Subscribe注解方法
 * --如果存在则加入缓存, 否则提示没有该注解方法
 *
 */
//保存订阅信息的结构体, 包含观察者和方法
class Subscription {
    //保存订阅者
    Object subscriber;

    //保存订阅方法
    SubscriberMethod subscriberMethod;

    /**
     * Both fields are set to null on unregister, so holders must tolerate nulls afterward.
     */
    public Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
    }

}
