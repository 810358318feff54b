/*
 * Marks the tab row as a TAB view item with only an id.
 */
package com.bilibili.music.app.domain.home.v2;

public class TabItem extends ViewItem {
    public TabItem(int moduleId) {
        super(moduleId, HomePageV2.Type.TAB);
    }
}
