package com.bilibili.bplus.im.entity;

/** A choice of the IM's selector list (a report reason): its text and whether it is chosen. */
public class SelectorParam {
    public String content;
    public boolean selected;
}
