/*
 * Pairs a user id with a checked flag, both public and mutable.
 */
package com.bilibili.bplus.im.detail;

public class UidFlag {
    public boolean checked;
    public long uid;

    public UidFlag(long uid, boolean checked) {
        this.checked = checked;
        this.uid = uid;
    }
}
