/*
 * Supplies a list of menu groups; MenuBuilder returns at most one.
 */
package com.bilibili.app.comm.supermenu.core;

import java.util.List;

public interface MenuGroupProvider {
    List<MenuGroup2> getGroups();
}
