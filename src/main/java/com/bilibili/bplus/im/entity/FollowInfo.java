/*
 * Wraps one long id, set by constructor or setter; the no-argument constructor leaves it 0.
 */
package com.bilibili.bplus.im.entity;

public class FollowInfo {
    private long id;

    public FollowInfo(long id) {
        this.id = id;
    }

    public FollowInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
