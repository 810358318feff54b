/*
 * Holds a menu entry's name, icon resource, type and disable flag; the package-private constructor
 * keeps direct creation inside this package.
 */
package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

@Keep
public class MenuBean {
    public String name;
    public int res;
    public int type;
    public int disable;
    MenuBean(){}

}
