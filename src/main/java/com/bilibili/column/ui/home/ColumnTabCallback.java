/*
 * Lets a home tab's fragment react when its tab, already selected, is tapped again.
 */
package com.bilibili.column.ui.home;

public interface ColumnTabCallback {
    /**
     * 所在标签被再次选中时调用
     */
    void onColumnTabVisible();
}
