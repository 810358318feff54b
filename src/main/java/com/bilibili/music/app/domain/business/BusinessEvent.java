/*
 * Event carried from notifyChange to getOrderChanges subscribers; its fields mirror notifyChange's
 * arguments.
 */
package com.bilibili.music.app.domain.business;

public class BusinessEvent {

    /**
     * 类型
     */
    public int type;

    public boolean enabled;

    public long userId;

    public BusinessEvent(int type, boolean enabled, long userId) {
        this.type = type;
        this.enabled = enabled;
        this.userId = userId;
    }
}
