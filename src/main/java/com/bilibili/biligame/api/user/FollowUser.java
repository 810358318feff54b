/*
 * A plain bean of public fields with no methods, kept under its name by @Keep.
 */
package com.bilibili.biligame.api.user;

import android.support.annotation.Keep;

@Keep
public class FollowUser {

    public int attribute;

    public String face;

    public long mid;

    public long mtime;

    public String sign;

    public String uname;
}
