/*
 * Implemented by objects DbCacheManager stores; getCacheId feeds the key.
 */
package com.bilibili.music.app.base.cache;

public interface Cacheable {

    String getCacheId();

    void setIsCache(boolean isCache);

}
