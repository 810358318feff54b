/*
 * Defines the two sides of the hot search screen: a presenter with attach and detach, and a view
 * that gets that presenter through onResult and shows hot tags, ranking menus or history.
 */
package com.bilibili.music.app.ui.search.hotranking;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.menus.MenuListPage;

import java.util.List;

public interface HotSearchRankingContract {
    interface Presenter extends LifecyclePresenter {
    }

    interface HotSearchRankingView extends Callback<Presenter> {
        void showHotTags(List<String> tagList);
        void showRankingMenus(List<MenuListPage.Menu> menuList);
        void showHistory();
    }
}
