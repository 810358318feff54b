/*
 * Trailing item after a module whose shark is 1, carrying that module's type and title.
 */
package com.bilibili.music.app.domain.home.v2;

public class SharkItem extends ViewItem {
    public String title;
    public boolean shark;

    public SharkItem(HomePageV2.Module module) {
        super(module.id, HomePageV2.Module.getType(module));
        this.title = module.title;
    }
}
