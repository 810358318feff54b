package com.bilibili.music.app.ui.menus.filter;

import android.support.v4.app.Fragment;

/**
 * The category filter page of the menu (album) grid. Only what the grid asks of it is here: which
 * category id stands for the newest (hit) albums, which the grid loads from their own list.
 */
public class MenuFilterFragmentV2 extends Fragment {
    /** No category that the server lists has this id unless it means the newest albums. */
    private static final int NEW_CATEGORY_ID = -1;

    public static int getNewCategoryId() {
        return NEW_CATEGORY_ID;
    }
}
