package com.bilibili.music.app.ui.menus.filter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.music.app.ui.menus.menulist.MenuSortView;

/**
 * The category filter page of the menu (album) grid. Only what the grid and its pager ask of it is
 * here: which category id stands for the newest (hit) albums, which the grid loads from their own
 * list, and the arguments that its pager binds.
 */
public class MenuFilterFragmentV2 extends Fragment {
    /** No category that the server lists has this id unless it means the newest albums. */
    private static final int NEW_CATEGORY_ID = -1;

    /** The kind of menus that the page filters (its pager's reqType). */
    public String sourceType;
    /** The grid's sort tab when the page opened. */
    @Nullable
    public MenuSortView.Tab selectedTab;

    public static int getNewCategoryId() {
        return NEW_CATEGORY_ID;
    }
}
