/*
 * Loads pages of menus for the view, choosing one of four data-source calls by page type and
 * category, and delivers each result on the main thread. loadMenus stores the query and calls
 * refresh, which cancels in-flight requests and restarts at page 1. loadNextPage fetches the
 * following page with the same query. All requests are kept in one CompositeSubscription, so
 * refresh and detach can cancel them together.
 */
package com.bilibili.music.app.ui.menus.menulist

import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.domain.menus.MenuDataSource
import com.bilibili.music.app.domain.menus.MenuListPage

import rx.subscriptions.CompositeSubscription

class MenusPresenter constructor(private var view: MenusContract.MenusView, private var dataSource: MenuDataSource) : MenusContract.Presenter {
    /**
     * Query values set by loadMenus and reused for every page of that query.
     */
    private var tagId: Int = 0
    private var sortType: Int = 0
    private var subCategory: Int = 0
    private var filterId: Int = 0
    private val subscriptions = CompositeSubscription()
    /**
     * The 1-based number of the next page to request.
     */
    private var page = 1
    private var pageType = "menu"

    override fun loadNextPage() {
        loadPage(false)
    }

    override fun refresh() {
        // Clearing first stops a late response from the previous query or page from reaching the
        // view.
        subscriptions.clear()
        page = 1
        loadPage(true)
    }

    override fun attach() {}

    override fun detach() {
        subscriptions.clear()
    }

    private fun loadPage(override: Boolean) {
        val observable = when {
            // "menu" and "missevan" each have a fixed call; any other type uses the new-menus call
            // when the view reports the new category, and the hot-menus call otherwise.
            pageType == "menu" -> dataSource.getEditorMenus(tagId, sortType, subCategory, filterId, page, PAGE_SIZE)
            pageType == "missevan" -> dataSource.getFilteredMenus(tagId, sortType, subCategory, filterId, page, PAGE_SIZE)
            view.isNewCategory() -> dataSource.getNewMenus(tagId, sortType, subCategory, filterId, page, PAGE_SIZE)
            else -> dataSource.getHotMenus(tagId, sortType, subCategory, filterId, page, PAGE_SIZE)
        }
        val subscription = observable.observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({ listPage: MenuListPage ->
                    if (listPage.list != null && listPage.list.size != 0) {
                        view.showMenus(listPage, override)
                    } else {
                        view.showEmpty()
                    }
                    // Advances on every success, empty pages included; after a refresh returns
                    // page 1, the next load asks for page 2.
                    page++
                }) { view.showError(override) }
        subscriptions.add(subscription)
    }

    override fun loadMenus(tagId: Int, sortType: Int, subCategory: Int, filterId: Int, pageType: String) {
        this.tagId = tagId
        this.sortType = sortType
        this.subCategory = subCategory
        this.filterId = filterId
        this.pageType = pageType

        refresh()
    }

    companion object {
        /**
         * Number of menus requested per page.
         */
        private const val PAGE_SIZE = 24
    }
}
