/*
 * Serializable user entry with mid, name, face, sign and comment, plus should_follow held as an
 * int rather than a boolean.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class FollowFriendInfo implements Serializable {
    public long mid;
    public String name;
    public String face;
    public String sign;
    public String comment;
    public int should_follow;
}
