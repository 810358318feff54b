/*
 * Pairs the menu description view with its presenter: the view receives a menu, pages of related
 * bangumi (with first marking a fresh list that replaces the old one) or an error, while the
 * presenter offers refresh, paging and loading state.
 */
package com.bilibili.music.app.ui.menus.info;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.menus.Bangumi;
import com.bilibili.music.app.domain.menus.MenuInfo;

import java.util.List;

public class MenuInfoContract {

    public interface MenuInfoView extends Callback<Presenter> {

        void showMenu(MenuInfo menu);

        void showBangumis(List<Bangumi> bangumis, boolean first);

        void showError();
    }

    public interface Presenter extends LifecyclePresenter {

        void refresh();

        void loadMore();

        boolean isLoading();

        boolean hasMore();

    }
}
