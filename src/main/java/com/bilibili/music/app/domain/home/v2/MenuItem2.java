/*
 * Wraps one non-album menu as a MENU-typed view item; the Large and Compact subclasses add no
 * state, so only the class tells which layout getViewModules chose.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.menus.MenuListPage;

public class MenuItem2 extends ViewItem {
    public MenuListPage.Menu menu;

    public MenuItem2(int moduleId, MenuListPage.Menu menu) {
        super(moduleId, HomePageV2.Type.MENU);
        this.menu = menu;
    }

    public static class LargeMenuItem extends MenuItem2 {
        public LargeMenuItem(int moduleId, MenuListPage.Menu menu) {
            super(moduleId, menu);
        }
    }

    public static class CompactMenuItem extends MenuItem2 {
        public CompactMenuItem(int moduleId, MenuListPage.Menu menu) {
            super(moduleId, menu);
        }
    }
}
