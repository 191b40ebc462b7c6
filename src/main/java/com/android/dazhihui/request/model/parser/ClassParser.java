package com.android.dazhihui.request.model.parser;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.request.model.DataParser;
import com.android.dazhihui.trade.protocol.TradePacket;

import java.lang.reflect.Field;

/**
 * 按 {@link ResponseField} 标注把应答第一行的字段值填进一个 {@link ResponseBean} 类的新实例。
 */
public class ClassParser<T> implements DataParser {
    private final Class<T> dataClass;

    public ClassParser(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public T parse(TradePacket packet) throws Exception {
        if (dataClass == null || !dataClass.isAnnotationPresent(ResponseBean.class)) {
            throw new IllegalArgumentException("not a response bean: " + dataClass);
        }
        T bean = dataClass.getDeclaredConstructor().newInstance();
        for (Class<?> c = dataClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ResponseField rf = field.getAnnotation(ResponseField.class);
                if (rf == null || field.getType() != String.class) {
                    continue;
                }
                field.setAccessible(true);
                field.set(bean, packet.getString(0, rf.Key()));
            }
        }
        return bean;
    }
}
