package com.bilibili.bplus.im.business.event;

/** Items that arrived together for one conversation: the title is the conversation's id. */
public class TitledItemListEvent extends ItemListEvent {
    public String title;
}
