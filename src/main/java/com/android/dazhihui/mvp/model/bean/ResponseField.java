package com.android.dazhihui.mvp.model.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的交易应答字段号，如 {@code @ResponseField(Key = "1208")}。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResponseField {
    /** 列表字段不写：每一行一项，项里的字段按各自的 Key 取该行的值。 */
    String Key() default "";
}
