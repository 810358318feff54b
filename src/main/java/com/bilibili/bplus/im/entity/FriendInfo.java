/*
 * Wraps one long id, set by constructor or setter; the no-argument constructor leaves it 0.
 */
package com.bilibili.bplus.im.entity;

public class FriendInfo {
    private long id;

    public FriendInfo(long id) {
        this.id = id;
    }

    public FriendInfo() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
