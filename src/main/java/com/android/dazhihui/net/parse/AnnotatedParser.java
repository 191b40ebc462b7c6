/*
 * Builds a result object by reflection from a TradePacket: the target class's declared fields are
 * collected with their get/set methods and their ColumnKey or FallbackKey annotation, and each
 * field's setter receives a value read from the packet. If the target declares exactly one field
 * and it is a List or ArrayList, the element class is built once per packet row and the list is
 * stored through the setter. Otherwise fields are filled directly, from row 0 when the class's
 * Multiline flag is true or from the packet's single-value lookup when it is false. Nothing is
 * cached, so each parse repeats the reflection.
 */
package com.android.dazhihui.net.parse;

import com.android.dazhihui.trade.protocol.TradePacket;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnnotatedParser<R extends HolderResult> extends AbstractParser<R> {
    private Class clazz;

    /**
     * Returns the flag of a Multiline annotation on the class, or true when it has none.
     */
    private boolean readMultiline(Class clazz) {
        Annotation[] annotations = clazz.getAnnotations();
        int count = annotations.length;

        for (int i = 0; i < count; ++i) {
            Annotation annotation = annotations[i];
            if (annotation instanceof Multiline) {
                return ((Multiline) annotation).isMultiline();
            }
        }

        return true;
    }

    @Override
    public R parse(TradePacket packet) throws Exception {
        boolean multiline = this.readMultiline(this.clazz);
        Map<String, AnnotatedParser.FieldInfo> fieldsInfo = this.collectFields(this.clazz);
        // A class that declares no fields yields null rather than an empty instance.
        if (fieldsInfo.isEmpty()) {
            return null;
        } else {
            // Needs an accessible no-argument constructor; any exception from creating the
            // instance propagates out of parse.
            HolderResult result = (HolderResult) this.clazz.newInstance();
            // A single List/ArrayList field is filled with one element per row.
            AnnotatedParser.FieldInfo listFieldInfo = null;
            // The list path needs exactly one declared field; a second field, even an unannotated
            // one, sends the class down the direct-fill path.
            if (fieldsInfo.size() == 1) {
                Map.Entry entry = (Map.Entry) fieldsInfo.entrySet().iterator().next();
                // Types are compared exactly, so a field declared as Collection or LinkedList is
                // not treated as a list.
                if (((AnnotatedParser.FieldInfo) entry.getValue()).field.getType() == List.class || ((AnnotatedParser.FieldInfo) entry.getValue()).field.getType() == ArrayList.class) {
                    listFieldInfo = (AnnotatedParser.FieldInfo) entry.getValue();
                }
            }

            if (listFieldInfo != null && listFieldInfo.setter != null) {
                Type fieldType = listFieldInfo.field.getGenericType();
                // A raw List field has no type argument, so nothing is filled and the new instance
                // is returned with its list unset. The argument must be a plain class for the
                // Class cast to succeed.
                if (fieldType instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) fieldType;
                    Class cls = (Class) pt.getActualTypeArguments()[0];
                    Map<String, AnnotatedParser.FieldInfo> listElementFieldsInfo = this.collectFields(cls);
                    result = this.fillList((R) result, cls, listElementFieldsInfo, listFieldInfo, packet);
                }
            } else {
                // Direct path always passes row index 0, so with Multiline true only the first row
                // is read.
                result = (HolderResult) this.fillFields(result, multiline, 0, fieldsInfo, packet);
            }

            return (R) result;
        }
    }

    /**
     * Upper-cases the first letter of the field name, so field price maps to setPrice taking the
     * field's type. getMethod sees only public methods, and a missing one throws
     * NoSuchMethodException out of parse.
     */
    private Method findSetter(Class clazz, Field field) throws Exception {
        Class[] parameterTypes = new Class[]{field.getType()};
        return clazz.getMethod("set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1), parameterTypes);
    }

    /**
     * Appends to whatever list the getter already returns, using a new ArrayList only when that is
     * null. A packet with zero rows stores an empty list.
     */
    private R fillList(R result, Class clazz, Map<String, AnnotatedParser.FieldInfo> fieldsInfo, AnnotatedParser.FieldInfo listFieldInfo, TradePacket packet) throws Exception {
        List list = null;
        if (listFieldInfo.getter != null) {
            list = (List) this.invokeGetter(result, listFieldInfo.getter);
        }

        if (list == null) {
            list = new ArrayList();
        }

        // Example: a packet with 3 rows yields 3 new elements, element i reading row i for each
        // ColumnKey field.
        for (int i = 0; i < packet.getRowCount(); ++i) {
            Object obj = clazz.newInstance();
            obj = this.fillFields(obj, true, i, fieldsInfo, packet);
            ((List) list).add(obj);
        }

        this.invokeSetter(result, listFieldInfo.setter, list);
        return result;
    }

    /**
     * For each collected field, ColumnKey reads its column (row-indexed when multiline, otherwise
     * by single-value lookup); failing that, FallbackKey reads through getFieldValue; a field with
     * neither annotation is set to the empty string. HashMap iteration gives the setters no fixed
     * order.
     */
    private Object fillFields(Object obj, boolean multiline, int rowIndex, Map<String, AnnotatedParser.FieldInfo> fieldsInfo, TradePacket packet) throws Exception {
        Iterator iterator = fieldsInfo.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, AnnotatedParser.FieldInfo> fieldEntry = (Map.Entry) iterator.next();
            AnnotatedParser.FieldInfo fieldInfo = (AnnotatedParser.FieldInfo) fieldEntry.getValue();
            if (fieldInfo.setter != null) {
                Object value = "";
                if (fieldInfo.columnKey != null) {
                    if (multiline) {
                        value = packet.getString(rowIndex, fieldInfo.columnKey.Key());
                    } else {
                        value = packet.getString(fieldInfo.columnKey.Key());
                    }
                } else if (fieldInfo.fallbackKey != null) {
                    value = packet.getFieldValue(fieldInfo.fallbackKey.Key());
                }

                this.invokeSetter(obj, fieldInfo.setter, value);
            }
        }

        return obj;
    }

    private void invokeSetter(Object obj, Method setter, Object value) throws Exception {
        setter.invoke(obj, value);
    }

    private Object invokeGetter(Object obj, Method getter) throws Exception {
        return getter.invoke(obj);
    }

    /**
     * Only fields declared on the class itself are collected, not inherited ones, keyed by field
     * name. Every declared field is included, annotated or not, and each needs a public getter and
     * setter or parse throws. When a field has both annotations, only ColumnKey is recorded.
     */
    private Map<String, AnnotatedParser.FieldInfo> collectFields(Class clazz) throws Exception {
        Field[] fields = clazz.getDeclaredFields();
        Map<String, AnnotatedParser.FieldInfo> fieldsInfo = new HashMap();
        int count = fields.length;

        for (int i = 0; i < count; ++i) {
            Field field = fields[i];
            field.setAccessible(true);
            ColumnKey columnKeyAnnotation = (ColumnKey) field.getAnnotation(ColumnKey.class);
            AnnotatedParser.FieldInfo fieldInfo;
            if (columnKeyAnnotation != null) {
                fieldInfo = new AnnotatedParser.FieldInfo();
                fieldInfo.columnKey = columnKeyAnnotation;
                fieldInfo.field = field;
                fieldInfo.setter = this.findSetter(clazz, field);
                fieldInfo.getter = this.findGetter(clazz, field);
                fieldsInfo.put(field.getName(), fieldInfo);
            } else {
                FallbackKey fallbackKeyAnnotation = (FallbackKey) field.getAnnotation(FallbackKey.class);
                fieldInfo = new AnnotatedParser.FieldInfo();
                fieldInfo.fallbackKey = fallbackKeyAnnotation;
                fieldInfo.field = field;
                fieldInfo.setter = this.findSetter(clazz, field);
                fieldInfo.getter = this.findGetter(clazz, field);
                fieldsInfo.put(field.getName(), fieldInfo);
            }
        }

        return fieldsInfo;
    }

    /**
     * Same naming rule as findSetter with a get prefix, so is-style boolean getters are not found.
     */
    private Method findGetter(Class clazz, Field field) throws Exception {
        return clazz.getMethod("get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1));
    }

    /**
     * The class is only stored here; problems with it surface when parse runs.
     */
    public AnnotatedParser(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * Reflection data for one field; at most one of columnKey and fallbackKey is set, and both are
     * null for an unannotated field.
     */
    private static class FieldInfo {
        Field field;
        Method setter;
        Method getter;
        ColumnKey columnKey;
        FallbackKey fallbackKey;

        private FieldInfo() {
        }
    }
}
