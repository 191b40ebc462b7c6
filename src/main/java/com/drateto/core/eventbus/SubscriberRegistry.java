/*
 * Finds, by reflection, the methods of a subscriber class and of its direct superclass that carry
 * @Subscribe and take exactly one parameter. Each is wrapped as a SubscriberMethod holding that
 * parameter type. A static map, guarded by synchronizing on the map itself, stores the results so
 * every caller shares them. A class with no such method makes it throw SubscriberException.
 */
package com.drateto.core.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过反射获取类的方法
 * 子类读取父类
 */
@SuppressWarnings({"rawtypes"}) class SubscriberRegistry {

    private static final Map<String, List<SubscriberMethod>> subscriberCache = new HashMap<>();

    //通过反射查找方法
    public List<SubscriberMethod> findSubscriberMethods(Class subscriber) {
        List<SubscriberMethod> subscriberMethods = null;

        synchronized (subscriberCache) {
            subscriberMethods = subscriberCache.get(subscriber);
        }
        //如果不为空直接返回就好了
        if (subscriberMethods != null) {
            return subscriberMethods;
        }

        subscriberMethods = new ArrayList<>();
        Method[] selfMethods = subscriber.getDeclaredMethods();
        // Only the immediate superclass is scanned; methods declared further up the hierarchy are
        // not found.
        Method[] superMethods = subscriber.getSuperclass().getDeclaredMethods();
        Method[] methods = new Method[selfMethods.length + superMethods.length];
        //copy代码
        System.arraycopy(selfMethods, 0, methods, 0, selfMethods.length);
        System.arraycopy(superMethods, 0, methods, selfMethods.length, superMethods.length);
        // Own methods fill the front of the array, so they come before inherited ones in the
        // returned list.
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.isAnnotationPresent(Subscribe.class)) {
                // Only subscriber methods are opened; the superclass may be Object, whose methods
                // a module-checked runtime will not open.
                method.setAccessible(true);
                //获取方法传递的类型
                Class[] paramsTypes = method.getParameterTypes();
                //判断方法的参数个数
                if (paramsTypes != null && paramsTypes.length == 1) {
                    subscriberMethods.add(new SubscriberMethod(method, paramsTypes[0]));
                }
            }
        }

        if (subscriberMethods.isEmpty()) {
            throw new SubscriberException("Subscriber " + subscriber +
                                          " has no " + " methods called onDrateto");
        }
        synchronized (subscriberCache) {
            subscriberCache.put(subscriber.getName(), subscriberMethods);
        }
        return subscriberMethods;

    }
}
