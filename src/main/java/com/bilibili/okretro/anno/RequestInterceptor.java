package com.bilibili.okretro.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.player.BaseHeaderInterceptor;

/** The interceptor that adds headers and common parameters to every request of a method or service. */
@Documented
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestInterceptor {
    Class<? extends BaseHeaderInterceptor> value();
}
