/*
 * Passes one MenuListPage.Menu to the comments fragment as a Parcelable under a single key.
 * getBundle uses it when opening the page, and saveInstance with restoreInstance uses it when
 * state is saved and restored. bind(Uri) is empty, so a Uri cannot supply a menu and the
 * fragment's menu stays unchanged.
 */
package com.bilibili.music.app.ui.menus.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

import com.bilibili.music.app.domain.menus.MenuListPage;

@Keep
public class MenuCommentPager implements Pager<MenuCommentsDetailFragment> {
    public static final String MENU = "menu";
    public MenuListPage.Menu menu;

    public MenuCommentPager(MenuListPage.Menu menu) {
        this.menu = menu;
    }

    public MenuCommentPager() {

    }

    public static void saveInstance(@NonNull MenuCommentsDetailFragment fragment, @NonNull Bundle outState) {
        outState.putParcelable(MENU, fragment.menu);

    }

    public static void restoreInstance(@NonNull MenuCommentsDetailFragment fragment, @NonNull Bundle savedInstanceState) {
        new MenuCommentPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull MenuCommentsDetailFragment fragment, @NonNull Bundle outState) {
        // An absent key gives null. The fragment checks for null before setting its title, filling
        // its header or opening its comment page.
        fragment.menu = outState.getParcelable(MENU);
    }

    @Override
    public void bind(@NonNull MenuCommentsDetailFragment fragment, @NonNull Uri uri) {
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putParcelable(MENU, menu);
        return args;
    }

    @Override
    public String getName() {
        // Must name the fragment class exactly, since it is a plain string.
        return "com.bilibili.music.app.ui.menus.detail.MenuCommentsDetailFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
