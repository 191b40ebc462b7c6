/*
 * Runtime field annotation naming the packet column read into the field; it takes precedence over
 * FallbackKey on the same field.
 */
package com.android.dazhihui.net.parse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ColumnKey {
    String Key() default "";
}
