package com.bilibili.music.app.ui.menus.menulist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.player.PageAnnotation;
import app.player.PageOpener;
import app.player.R;

/**
 * The menus (or albums) of a category's item: a page that holds the menu grid
 * (MenusFragmentV2, which reads these through MenuSortHost) and keeps what it shows: the category, the item, the page type ("menu" or
 * "album") and the sort tab last chosen.
 */
@PageAnnotation("menuContainer")
public class MenusContainerFragment extends com.bilibili.music.app.context.MusicFragment implements MenuSortHost {
    public int cateId;
    public int itemId;
    public String pageType;
    public String pageTitle;
    public MenuSortView.Tab lastSortTab;

    public static void open(Context context, String pageType) {
        open(context, 0, 0, null, pageType);
    }

    public static void open(Context context, int cateId, int itemId, String title, String pageType) {
        PageOpener.open(context, new MenuContainerPager(cateId, itemId, pageType, title, null), -1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            MenuContainerPager.restoreInstance(this, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        MenuContainerPager.saveInstance(this, outState);
    }

    @Override
    protected String getPageTitle2() {
        return pageTitle;
    }

    @Override
    protected boolean shouldShowLoadingView() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull FrameLayout container) {
        FrameLayout content = new FrameLayout(container.getContext());
        content.setId(R.id.music_menus_content);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // The grid is named the way the music router names its pages.
            Fragment grid = Fragment.instantiate(getContext(), "com.bilibili.music.app.ui.menus.menulist.MenusFragmentV2");
            getChildFragmentManager().beginTransaction().replace(R.id.music_menus_content, grid).commit();
        }
    }

    @Override
    public void setSortTab(@NonNull MenuSortView.Tab tab) {
        lastSortTab = tab;
    }

    @NonNull
    @Override
    public String getSortTitle() {
        return pageType != null ? pageType : "menu";
    }

    @Override
    public int getSortOrder() {
        return itemId;
    }

    @Override
    public int getSortType() {
        return cateId;
    }

    @Nullable
    @Override
    public MenuSortView.Tab getCurrentSortTab() {
        return lastSortTab;
    }

    @Override
    public boolean isSortEnabled() {
        return false;
    }
}
