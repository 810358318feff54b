/*
 * Declares the contract for a category sub-tab song list. The presenter loads or appends songs for
 * a category, sub-category and sort order, and the view shows songs or a loading, error or empty
 * state.
 */
package com.bilibili.music.app.ui.category.sub;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

public class CategorySubContract {

    public interface Presenter extends LifecyclePresenter {

        void load(int cateId, int subCateId, int sort);

        void loadMore(int cateId, int subCateId, int sort);
    }

    public interface View extends Callback<Presenter> {

        void showLoading();

        void showSongs(List<SongDetail> songs);

        void showError();

        void stopRefreshing();

        void showEmpty();

        void hideState();
    }
}
