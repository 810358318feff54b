/*
 * Runtime-retained marker annotation for types; it declares no elements.
 */
package com.bilibili.music.app.base.statistic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatisticTarget { }
