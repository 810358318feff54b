package com.bilibili.okretro.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How long (milliseconds) an answer of this GET method may be served from the HTTP cache; a bare
 * annotation keeps it as long as the longest plain value that callers give, Integer.MAX_VALUE.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheControl {
    long value() default Integer.MAX_VALUE;

    int config() default 0;
}
