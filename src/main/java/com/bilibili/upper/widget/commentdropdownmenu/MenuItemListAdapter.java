/*
 * Adapter base whose subclasses must accept a full replacement list of menu items.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import app.player.ItemAdapter2;

import java.util.ArrayList;

public abstract class MenuItemListAdapter<T extends DropDownMenuItem> extends ItemAdapter2 {
    abstract public void updateItems(ArrayList<T> newItems);
}
