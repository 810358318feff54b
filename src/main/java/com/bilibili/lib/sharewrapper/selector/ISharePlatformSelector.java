/*
 * Contract for a UI that shows share platforms under a title in one of the Style layouts, and can
 * later be hidden or released. Picks are reported through OnPlatformSelectedListener.
 */
package com.bilibili.lib.sharewrapper.selector;

import java.util.List;

public interface ISharePlatformSelector {

    void show(String title, Style style, List<SharePlatform> platforms);

    void release();

    void hide();

    enum Style {
        CENTER, BOTTOM,CENTER_V2,BOTTOM_V2
    }

    interface OnPlatformSelectedListener {
        void onPlatformSelected(SharePlatform platform);
    }

}
