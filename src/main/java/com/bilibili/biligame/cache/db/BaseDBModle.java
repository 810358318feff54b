package com.bilibili.biligame.cache.db;

/**
 * A row of the game center's cache: a key and the content kept under it (its table is named
 * after this class).
 */
public class BaseDBModle {
    public String uniqueKey;
    public String content;
}
