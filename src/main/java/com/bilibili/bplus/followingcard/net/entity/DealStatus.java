/*
 * Holds a single status integer, bound by its field name since no JSON name is given.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

@Keep()
public class DealStatus {
    public int status;
}
