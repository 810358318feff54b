/*
 * Holds the configuration of one tab page, created only through Builder, which rejects a missing
 * page class. The holder exposes the page class, an optional context initializer, pinned, visible
 * and search flags, and menu items. Menu items can be set directly or pulled later from a
 * MenuItemsProvider by loadMenuItems, which replaces the list that was set. Search is reported
 * enabled only when the searchable flag is on and TeenagerModeManager does not restrict "search".
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.lib.homepage.startdust.menu.MenuItemHandler;
import com.bilibili.lib.homepage.startdust.menu.MenuItemsProvider;

import java.util.List;

public final class PageConfigHolder {

    @Nullable private Class<? extends TabPageProvider> pageClass;
    @Nullable private ContextInitializer initializer;
    /**
     * Uses the MenuItemHandler type imported from the menu package, not the app.player interface
     * of the same name.
     */
    @Nullable private List<MenuItemHandler> menuItems;
    @Nullable private MenuItemsProvider menuConfig;

    private boolean pinned;
    private boolean visible;
    private boolean searchable;

    private PageConfigHolder() {}

    public Class<? extends TabPageProvider> getPageClass() {
        return pageClass;
    }

    @Nullable
    public ContextInitializer getInitializer() {
        return initializer;
    }

    @Nullable
    public List<MenuItemHandler> getMenuItems() {
        return menuItems;
    }

    public boolean hasMenuConfig() {
        // A provider that exists but reports isMenuEnabled false counts as no menu config.
        return menuConfig != null && menuConfig.isMenuEnabled();
    }

    public void loadMenuItems() {
        if (menuConfig != null) {
            // Replaces any list given through setMenuItems with the provider's list; with no
            // provider, the earlier list stays.
            menuItems = menuConfig.getMenuItems();
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSearchEnabled() {
        return searchable && !TeenagerModeManager.getInstance().isRestricted("search");
    }

    public static class Builder {

        @Nullable private Class<? extends TabPageProvider> pageClass;
        @Nullable private ContextInitializer initializer;
        @Nullable private List<MenuItemHandler> menuItems;
        @Nullable private MenuItemsProvider menuConfig;

        private boolean pinned;
        /**
         * Pages are visible unless setVisible(false) is called; pinned and searchable default to
         * false.
         */
        private boolean visible = true;
        private boolean searchable;

        public Builder setPageClass(@Nullable Class<? extends TabPageProvider> pageClass) {
            this.pageClass = pageClass;
            return this;
        }

        public Builder setInitializer(@Nullable ContextInitializer initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder setMenuItems(@Nullable List<MenuItemHandler> menuItems) {
            this.menuItems = menuItems;
            return this;
        }

        public Builder setMenuConfig(@Nullable MenuItemsProvider menuConfig) {
            this.menuConfig = menuConfig;
            return this;
        }

        public Builder setPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public PageConfigHolder build() {
            // Validation runs before any holder is created, so a builder without a page class
            // throws IllegalArgumentException and yields nothing.
            validate();

            PageConfigHolder holder = new PageConfigHolder();
            holder.pageClass = pageClass;
            holder.initializer = initializer;
            holder.menuItems = menuItems;
            holder.menuConfig = menuConfig;
            holder.pinned = pinned;
            holder.visible = visible;
            holder.searchable = searchable;
            return holder;
        }

        private void validate() {
            if (pageClass == null) {
                throw new IllegalArgumentException("pageClazz must be noNull");
            }
        }
    }
}
