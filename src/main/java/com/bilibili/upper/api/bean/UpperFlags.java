/*
 * Names the off and on values of a numeric flag and tests for off.
 */
package com.bilibili.upper.api.bean;

public class UpperFlags {
    public static final long FLAG_OFF = 0;
    public static final long FLAG_ON = 1;

    public static boolean isOff(int flag) {
        return flag == FLAG_OFF;
    }
}
