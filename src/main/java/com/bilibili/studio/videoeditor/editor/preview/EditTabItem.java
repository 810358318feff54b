package com.bilibili.studio.videoeditor.editor.preview;

import android.support.annotation.NonNull;

/** A tab of the editor's bottom bar: its id, label and icon; tabs sort by their order. */
public class EditTabItem implements Comparable<EditTabItem> {
    private final int tabType;
    private final int resIdLabel;
    private final int resIdIcon;
    private final int order;

    public EditTabItem(int tabType, int resIdLabel, int resIdIcon, int order) {
        this.tabType = tabType;
        this.resIdLabel = resIdLabel;
        this.resIdIcon = resIdIcon;
        this.order = order;
    }

    public int getTabType() { return tabType; }
    public int getResIdLabel() { return resIdLabel; }
    public int getResIdIcon() { return resIdIcon; }

    @Override
    public int compareTo(@NonNull EditTabItem other) {
        return Integer.compare(order, other.order);
    }
}
