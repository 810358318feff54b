package com.bilibili.bplus.im.business.event;

import java.util.List;

/** Items that arrived together, such as a batch of group notifications. */
public class ItemListEvent {
    public List items;
}
