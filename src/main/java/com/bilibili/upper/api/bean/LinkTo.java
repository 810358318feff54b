/*
 * Holds the object bound from the home response's block_intros key, a single college string.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

@Keep
public class LinkTo {
    public String college;
}
