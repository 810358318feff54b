package com.bilibili.bplus.im.communication;

/**
 * Posted when the page's add button is tapped: first shows the create/stop group entries, second
 * the up-helper entry.
 */
public class BooleanPair {
    public final boolean first;
    public final boolean second;

    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
