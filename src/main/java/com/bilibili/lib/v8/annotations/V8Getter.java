/*
 * Method annotation with one optional property element, kept only in source and unavailable
 * through runtime reflection.
 */
package com.bilibili.lib.v8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface V8Getter {
    String property() default "";
}
