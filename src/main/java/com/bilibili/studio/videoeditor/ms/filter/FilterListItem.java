package com.bilibili.studio.videoeditor.ms.filter;

/** An entry of the filter list: its filter and its place in the list. */
public class FilterListItem {
    private final FilterInfo filterInfo = new FilterInfo();
    private int priority;

    public FilterInfo getFilterInfo() { return filterInfo; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
}
