/*
 * Codes for which carrier, if any, waives data charges on a download.
 */
package com.bilibili.game.service.bean;

/**
 * 记录下载区内免流情况
 **/
public class FreeDataType {

    public static final int NONE = 0;

    public static final int UNICOM = 1;

    /**
     * Evaluates to 3 - 1 = 2.
     */
    public static final int TELECOM = 3 - UNICOM;

    public static final int UNKNOWN = 3;
}
