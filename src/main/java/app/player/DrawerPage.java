package app.player;

import android.view.MenuItem;

import tv.danmaku.bili.ui.main2.api.MenuGroup;

/**
 * One entry of the main drawer's menu: its id, the route it opens, its menu item and the menu
 * data it was built from.
 */
public final class DrawerPage {
    public final int id;
    public final String uri;
    public final MenuItem menuItem;
    public final MenuGroup.Item item;

    public DrawerPage(int id, String uri, MenuItem menuItem, MenuGroup.Item item) {
        this.id = id;
        this.uri = uri;
        this.menuItem = menuItem;
        this.item = item;
    }

    public boolean needsLogin() {
        return item != null && item.needLogin == 1;
    }
}
