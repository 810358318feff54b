/*
 * Contract between the category filter screen and its presenter. The presenter adds nothing beyond
 * lifecycle calls, and the view receives it through Callback and switches between loading, empty,
 * error and content states.
 */
package com.bilibili.music.app.ui.menus.filter;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.menus.MenuCategory;

import java.util.List;

public class MenuFilterContract {

    public interface Presenter extends LifecyclePresenter {
    }

    public interface MenuFilterView extends Callback<Presenter> {
        void showCategories(List<MenuCategory> categories);
        void showEmpty();

        void showError();

        void showLoading();

        void showContent();
    }
}
