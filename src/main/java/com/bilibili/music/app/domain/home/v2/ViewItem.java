/*
 * Base of all home view items: a Type tag plus the source module's id.
 */
package com.bilibili.music.app.domain.home.v2;

abstract public class ViewItem {
    public HomePageV2.Type type;
    public int id;

    public ViewItem(int moduleId, HomePageV2.Type type) {
        this.id = moduleId;
        this.type = type;
    }
}
