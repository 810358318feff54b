/*
 * Extends LiveWebBehavior so one object also serves the title-bar handler, passing titles, bars,
 * menus and badges out to a TitleBarListener that draws them. User taps come back through
 * TitleBarActions and go to the actions stored when the bar, menu or badge was shown. After
 * onPageReady the listener is cleared, so later display calls reach no view.
 */
package com.norraria.norraria.liveweb.behavior

import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity
import com.norraria.norraria.liveweb.callhandler.TitleBarEntity
import com.norraria.norraria.liveweb.callhandler.TitleBarHandler.TitleBarBehavior as TitleHandlerBehaviorAlias
import com.norraria.norraria.liveweb.callhandler.TitleBarMenu
import com.norraria.norraria.liveweb.callhandler.TitleBarMenuBadge

/**
 * 此Behavior用于和[TitleHandlerBehaviorAlias], 其设计意图是和其它一些view组合到一起, 例如一起做一个title bar
 * 因此所有回调都变成传出去, 留给实际展示标题的view去展示
 */
class TitleBarBehavior(
    activity: FragmentActivity,
    private var titleBarListener: TitleBarListener?
) : LiveWebBehavior(activity), TitleBarActions, TitleHandlerBehaviorAlias {


    interface TitleBarListener {
        fun onTitle(title: String)

        fun onTitleBar(titleBarEntity: TitleBarEntity)

        fun onMenu(menu: TitleBarMenu)

        fun onMenuBadge(menuBadge: TitleBarMenuBadge)
    }

    /**
     * showTitleBar sets this on every call, but showNavMenu sets it only while it is still unset;
     * until one of them runs, taps are ignored.
     */
    private var menuAction: ((Int, String) -> Unit)? = null

    private var badgeAction: ((Boolean) -> Unit)? = null

    override fun onMenuClick(index: Int, tagName: String) {
        menuAction?.invoke(index, tagName)
    }

    override fun onBadgeChanged(visible: Boolean) {
        badgeAction?.invoke(visible)
    }

    @UiThread
    override fun setTitle(title: String) {
        titleBarListener?.onTitle(title)
    }

    override fun onPageReady() {
        titleBarListener = null
        super.onPageReady()
    }

    @UiThread
    override fun hideTitleBar() {
    }

    @UiThread
    override fun showTitleBar(titleBarEntity: TitleBarEntity, action: (Int, String) -> Unit) {
        menuAction = action
        titleBarListener?.onTitleBar(titleBarEntity)
    }

    @UiThread
    override fun showNavMenu(menu: TitleBarMenu, action: (Int, String) -> Unit) {
        if (menuAction == null) {
            menuAction = action
        }

        titleBarListener?.onMenu(menu)
    }

    @UiThread
    override fun showMenuBadge(menuBadge: TitleBarMenuBadge, action: (Boolean) -> Unit) {
        // Each showMenuBadge call replaces the previous badge action.
        badgeAction = action

        titleBarListener?.onMenuBadge(menuBadge)
    }
}
