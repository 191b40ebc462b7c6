/*
 * Maps a trade reply onto a data class by reflection. parse starts at row 0. fill builds a new
 * instance, walks its class and its superclasses, and sets each ResponseField-annotated String
 * from the given row. For each annotated List it recurses once per packet row.
 */
package com.android.dazhihui.request.model.parser;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.request.model.DataParser;
import com.android.dazhihui.trade.protocol.TradePacket;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 按 {@link ResponseField} 标注把应答第一行的字段值填进数据类（{@link ResponseBean} 标记的或未标记的）的新实例；
 * 标注了的 List 字段按行各填一项。
 */
public class ClassParser<T> implements DataParser {
    private final Class<T> dataClass;

    public ClassParser(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public T parse(TradePacket packet) throws Exception {
        // A null class fails here with a clear message instead of deeper inside reflection.
        if (dataClass == null) {
            throw new IllegalArgumentException("no response bean class");
        }
        return fill(dataClass, packet, 0);
    }

    private static <B> B fill(Class<B> type, TradePacket packet, int row) throws Exception {
        // The class needs a no-argument constructor. Reflection errors pass out through parse.
        B bean = type.getDeclaredConstructor().newInstance();
        // Walking up the superclasses fills inherited annotated fields too; the walk stops before
        // Object.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ResponseField rf = field.getAnnotation(ResponseField.class);
                if (rf == null) {
                    continue;
                }
                field.setAccessible(true);
                // Annotated fields that are neither String nor List are left unset.
                if (field.getType() == String.class) {
                    field.set(bean, packet.getString(row, rf.Key()));
                } else if (field.getType() == List.class) {
                    // The field must be declared with a type argument such as List<Item>; the
                    // element class comes from it.
                    Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    List<Object> items = new ArrayList<>();
                    // Each row becomes one element, so a three-row reply gives three items, each
                    // filled from its own row.
                    for (int i = 0; i < packet.getRowCount(); i++) {
                        items.add(fill(item, packet, i));
                    }
                    field.set(bean, items);
                }
            }
        }
        return bean;
    }
}
