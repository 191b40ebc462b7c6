/*
 * Runtime class annotation choosing whether directly filled fields read row 0 or the packet's
 * single-value lookup; a class without it is treated as true.
 */
package com.android.dazhihui.net.parse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Multiline {
    boolean isMultiline() default true;
}
