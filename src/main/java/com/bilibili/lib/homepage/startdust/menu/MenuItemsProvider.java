/*
 * Reports whether the menu is enabled and lists the handlers that build it.
 */
package com.bilibili.lib.homepage.startdust.menu;

import java.util.List;

public interface MenuItemsProvider {
    boolean isMenuEnabled();

    List<MenuItemHandler> getMenuItems();
}
