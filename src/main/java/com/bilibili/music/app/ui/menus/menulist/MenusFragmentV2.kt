/*
 * Shows a three-column grid of menus under a sort header, fetching pages through MenusPresenter
 * and rendering them through MenuListAdapter. When the parent fragment is a MenuSortHost, its sort
 * title sets the page type, and its category, order and current tab seed the sort header. Without
 * such a host, the defaults are used. A sort tab click sets the query and hands it to the
 * presenter, which answers through showMenus, showEmpty or showError. Refresh and load-more go
 * straight to the presenter, and hasMore reports the flag taken from the last page shown.
 */
package com.bilibili.music.app.ui.menus.menulist

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import res.R

import com.bilibili.lib.ui.BaseAppCompatActivity
import app.player.DensityUtils
import com.bilibili.music.app.context.MusicSwipeRefreshFragment
import com.bilibili.music.app.domain.menus.MenuDataSourceDelegate
import com.bilibili.music.app.domain.menus.MenuListPage
import com.bilibili.music.app.ui.menus.filter.MenuFilterFragmentV2

class MenusFragmentV2 : MusicSwipeRefreshFragment(), MenuSortView.OnSortTabClickListener, MenusContract.MenusView, MenuListAdapter.OnItemClickListener {
    private lateinit var mSortView: MenuSortView
    private lateinit var mPresenter: MenusContract.Presenter
    private lateinit var mAdapter: MenuListAdapter

    /**
     * Filter values read from the host in syncWithContainer; they stay 0 when there is no host.
     */
    private var category = 0
    private var subCategory = 0
    /**
     * Set from each page passed to showMenus and returned by hasMore.
     */
    private var hasNextPage = false
    private var container: MenuSortHost? = null
    /**
     * Replaced by the host's sort title. The value "album" switches the tab set, and the value is
     * also passed to the adapter and to every load.
     */
    private var pageType = "menu"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getRecyclerView().apply {
            layoutManager = GridLayoutManager(this@MenusFragmentV2.context, 3)
            addItemDecoration(SpacingDecoration())

            // An 11dp left padding plus the 11dp right offset that SpacingDecoration adds to each
            // item gives an 11dp gap at both edges and between the three columns.
            val left = DensityUtils.dpToPx(this@MenusFragmentV2.context, 11f)
            val top = DensityUtils.dpToPx(this@MenusFragmentV2.context, 11f)
            val right = paddingRight
            // Bottom padding grows by the footer dimension so the last row can scroll clear of it;
            // clipToPadding false lets items draw into the padding while scrolling.
            val bottom = paddingBottom + this@MenusFragmentV2.resources.getDimension(R.dimen.music_cate_list_footview_hegit).toInt()
            setPadding(left, top, right, bottom)
            clipToPadding = false
        }

        container = parentFragment as? MenuSortHost
        container?.let { pageType = it.getSortTitle() }

        mPresenter = MenusPresenter(this, MenuDataSourceDelegate())
        lifecycle.addObserver(mPresenter)

        // Built only after pageType is resolved, since the adapter takes it at construction.
        mAdapter = MenuListAdapter(pageType).apply {
            setOnItemClickListener(this@MenusFragmentV2)
        }
        getRecyclerView().adapter = mAdapter

        showLoading()
        // Must run before syncWithContainer, which uses mSortView.
        setupSortView()

        // With no host, or with sorting disabled, the sync happens once here. With sorting enabled
        // it waits for onUserVisibleChanged, so the page picks up the host's state each time it
        // becomes visible.
        if (container?.isSortEnabled() != true) {
            syncWithContainer()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A returned "tab" extra becomes the current tab; a non-OK result or missing data leaves
        // the tab unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            (data.getParcelableExtra<MenuSortView.Tab>("tab"))?.let {
                mSortView.setCurrentTab(it)
            }
        }
    }

    private fun setupSortView() {
        context?.let { ctx ->
            mSortView = MenuSortView(ctx).apply {
                setOnSortTabClickListener(this@MenusFragmentV2)
                // Album pages get their own three tabs and every other page type gets the default
                // three; in both sets the tab values run from 0 to 2.
                setTabs(when (pageType) {
                    "album" -> arrayOf(
                            MenuSortView.Tab("最新发行", 0),
                            MenuSortView.Tab("最新上架", 1),
                            MenuSortView.Tab("播放最多", 2)
                    )
                    else -> arrayOf(
                            MenuSortView.Tab("最新", 0),
                            MenuSortView.Tab("播放最多", 1),
                            MenuSortView.Tab("收藏最多", 2)
                    )
                })
            }
            headerContainer.addView(mSortView)
        }
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        super.onUserVisibleChanged(visible)

        if (visible && container?.isSortEnabled() == true) {
            syncWithContainer()
        }
    }

    /**
     * Left empty because the presenter is created in onViewCreated.
     */
    override fun setPresenter(presenter: MenusContract.Presenter?) {}

    override fun shouldShowAppBar() = false

    override fun shouldShowPlayerView() = false

    override fun enableLoadMore() = false

    override fun onRefresh() {
        super.onRefresh()

        mPresenter.refresh()
    }

    override fun loadMore() {
        super.loadMore()

        mPresenter.loadNextPage()
    }

    override fun showLoading() {
        loadingErrorEmptyView.showLoading("")
    }

    /**
     * Only a failed refresh shows the error view, with a retry that refreshes again; a failed
     * next-page load shows nothing.
     */
    override fun showError(refresh: Boolean) {
        if (refresh) {
            loadingErrorEmptyView.showError("") { mPresenter.refresh() }
        }
    }

    override fun showEmpty() {
        loadingErrorEmptyView.showEmpty("")
    }

    override fun hasMore() = hasNextPage

    /**
     * Saves the tab on the host, then reloads from page 1. The arguments fill the presenter's
     * tagId, sortType, subCategory and filterId in that order.
     */
    override fun onSortTabClick(index: Int, tab: MenuSortView.Tab) {
        container?.setSortTab(tab)
        mAdapter.updateSortMode(index)
        mPresenter.loadMenus(category, subCategory, tab.value, tab.sortState, pageType)
    }

    /**
     * Read by the presenter to choose the new-menus source over the hot one.
     */
    override fun isNewCategory() = category == MenuFilterFragmentV2.getNewCategoryId()

    override fun onMenuClick(menu: MenuListPage.Menu) {
        // The menu id goes into a view-intent URI, so the detail screen is reached by URI routing.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://music/menu/detail?menuId=${menu.menuId}"))
        (context as BaseAppCompatActivity).startActivityFromFragment(this, intent, -1)
    }

    /**
     * A refresh replaces the adapter's list and stops the refresh indicator; any other load
     * appends its page.
     */
    override fun showMenus(menuListPage: MenuListPage, refresh: Boolean) {
        enableRefreshing()
        loadingErrorEmptyView.hide()
        hasNextPage = menuListPage.isHasNextPage
        if (refresh) {
            stopRefreshing()
            mAdapter.setMenus(menuListPage.list)
        } else {
            mAdapter.addMenus(menuListPage.list)
        }
    }

    /**
     * Copies the host's sort type and order into category and subCategory, then selects the host's
     * saved tab, or the first tab when none is saved.
     */
    private fun syncWithContainer() {
        container?.let {
            category = it.getSortType()
            subCategory = it.getSortOrder()
            when (val tab = it.getCurrentSortTab()) {
                null -> mSortView.selectTab(0)
                else -> mSortView.setCurrentTab(tab)
            }
        }
    }

    // Adds spacing to the right of every grid item.
    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * The 11dp gap in pixels, computed once for each decoration.
         */
        private val spacing = DensityUtils.dpToPx(context, 11f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.right = spacing
        }
    }

    companion object
}
