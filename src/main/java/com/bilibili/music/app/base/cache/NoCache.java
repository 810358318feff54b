/*
 * Marks a field that DbCacheManager.save blanks before serializing and restores afterwards, like
 * transient fields.
 */
package com.bilibili.music.app.base.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoCache {
}
