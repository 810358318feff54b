package com.bilibili.biligame.api.call;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime metadata attached to an API interface method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiEndpoint {

    /**
     * Defaults to a single empty path, not an empty array.
     */
    String[] paths() default {""};

    String description() default "";

}
