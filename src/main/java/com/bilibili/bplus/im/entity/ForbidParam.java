/*
 * Pairs an int index, starting at 0, with a content string.
 */
package com.bilibili.bplus.im.entity;

public class ForbidParam {
    public int index = 0;
    public String content;
}
