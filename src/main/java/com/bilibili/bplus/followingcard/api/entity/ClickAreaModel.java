/*
 * Plain area made of leftx, lefty, width and length, with a uri attached.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

@Keep
public class ClickAreaModel {
    public int leftx;
    public int lefty;
    public int width;
    public int length;
    public String uri;
}
