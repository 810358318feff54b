/*
 * Wraps one album menu as a MENU-typed view item; the Large and Compact subclasses differ only by
 * class.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.menus.MenuListPage;

public class AlbumMenuItem extends ViewItem {
    public MenuListPage.Menu menu;

    public AlbumMenuItem(int moduleId, MenuListPage.Menu menu) {
        super(moduleId, HomePageV2.Type.MENU);
        this.menu = menu;
    }

    /**
     * Adds no state; getViewModules picks this for the first three menus of a COLUMN_1 module and
     * the compact one otherwise.
     */
    public static class LargeAlbumMenuItem extends AlbumMenuItem {
        public LargeAlbumMenuItem(int moduleId, MenuListPage.Menu menu) {
            super(moduleId, menu);
        }
    }

    public static class CompactAlbumMenuItem extends AlbumMenuItem {
        public CompactAlbumMenuItem(int moduleId, MenuListPage.Menu menu) {
            super(moduleId, menu);
        }
    }
}
