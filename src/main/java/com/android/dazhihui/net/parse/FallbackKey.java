/*
 * Runtime field annotation naming a key read through the packet's getFieldValue when the field has
 * no ColumnKey.
 */
package com.android.dazhihui.net.parse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FallbackKey {
    String Key() default "";
}
