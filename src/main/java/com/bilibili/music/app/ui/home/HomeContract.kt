/*
 * Defines the contract between the home page view and its presenter. HomeView is a Callback typed
 * by Presenter and declares the display operations: header, banner, item lists, paging,
 * follow-state updates, media sources, loading and release. Presenter adds nothing beyond
 * LifecyclePresenter.
 */
package com.bilibili.music.app.ui.home

import com.bilibili.music.app.base.Callback
import com.bilibili.music.app.base.LifecyclePresenter
import com.bilibili.music.app.domain.home.v2.SectionItem
import com.bilibili.music.app.domain.home.v2.SharkItem
import com.bilibili.music.app.domain.home.v2.UserItem
import com.bilibili.music.app.domain.home.v2.ViewItem
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource

class HomeContract {
    interface HomeView : Callback<HomeContract.Presenter> {
        fun showHeader(sectionItem: SectionItem)

        fun showBanner(sharkItem: SharkItem)

        fun refresh()

        fun showItems(list: ArrayList<ViewItem>, sharkItem: SharkItem)

        fun showPage(refresh: Boolean, list: List<ViewItem>)

        fun updateItem(user: UserItem, sid: Long, follow: Boolean)

        fun updateItemState(user: UserItem, follow: Boolean, followed: Boolean, isFollower: Boolean)

        fun getVisibilityFlags(): BooleanArray

        fun showMediaSources(sources: List<MediaSource>)

        fun hideLoading()

        fun removeItem(sharkItem: SharkItem)

        fun release()
    }

    interface Presenter : LifecyclePresenter
}
