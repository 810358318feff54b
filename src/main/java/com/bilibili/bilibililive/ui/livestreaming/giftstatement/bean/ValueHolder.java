/*
 * Mutable generic container pairing a value with a count, a time range and a kind tag.
 */
package com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean;

public class ValueHolder<T> {
    public T value;

    public int count = 0;

    public long startTime = 0;

    public long endTime;

    public int kind;
}
