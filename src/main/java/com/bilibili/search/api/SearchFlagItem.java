/*
 * Search item that carries only a selected flag, set at construction and writable afterward.
 */
package com.bilibili.search.api;

public class SearchFlagItem extends BaseSearchItem {
    public boolean selected;

    public SearchFlagItem(boolean selected) {
        this.selected = selected;
    }
}
