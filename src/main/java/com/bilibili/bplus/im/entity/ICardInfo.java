/*
 * Lets card types expose a hash key and a time value, so they can be handled through one type.
 */
package com.bilibili.bplus.im.entity;

public interface ICardInfo {
    String getHash();
    long getTime();
}
