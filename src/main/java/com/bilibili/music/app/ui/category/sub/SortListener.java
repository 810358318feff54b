/*
 * Receives the sort type chosen in the sort popup.
 */
package com.bilibili.music.app.ui.category.sub;

public interface SortListener {
    void onSortChanged(int sortType);
}
