/*
 * Marker annotation with no elements for methods or parameters, kept only in source and invisible
 * to reflection.
 */
package com.bilibili.lib.v8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface V8UndefinedIsNull {
}
