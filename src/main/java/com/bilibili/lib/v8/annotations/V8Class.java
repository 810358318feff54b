/*
 * Type annotation with an optional name and a creation policy, kept only in source so only
 * annotation processors can read it.
 */
package com.bilibili.lib.v8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface V8Class {
    String name() default "";

    V8ClassCreationPolicy creationPolicy() default V8ClassCreationPolicy.DEFAULT;
}
