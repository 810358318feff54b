/*
 * Provides a follow page with three tabs, each backed by a FollowSecondaryListLoader. Two route
 * handlers are nested here: one builds this fragment with a fav_sub_tab argument, and the other
 * opens the favorite page on its bangumi tab. Tab switches report a click event. Page-view
 * tracking uses a fixed page name plus the follow status of the current tab.
 */
package com.bilibili.bangumi.ui.page.follow

import android.os.Bundle
import android.support.v4.app.Fragment
import app.player.EventTracker
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.lib.router.Router
import tv.danmaku.android.log.BLog

// 我的追番
class MyFollowFragment : FollowTabFragment(), TrackablePage {
    /**
     * Route action that returns a new MyFollowFragment built from the request.
     */
    class FragmentRouteHandler : Action<Any> {
        override fun act(params: RouteRequest2): Any? {
            return createFragment(params)
        }

        fun createFragment(params: RouteRequest2): Fragment {
            val bundle = Bundle()
            // The query parameter wins; the extras value is used only when the query lacks
            // fav_sub_tab, and null is stored when both are missing.
            val selectTab = params.uri.getQueryParameter("fav_sub_tab")
            val extraTab = params.extras.getString("fav_sub_tab")
            bundle.putString("fav_sub_tab", selectTab ?: extraTab)
            val fragment = MyFollowFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    class FavoriteRouteHandler : Action<Any> {
        override fun act(params: RouteRequest2): Any? {
            // Without a context nothing is opened and only a warning is logged; act returns null
            // in both cases.
            if (params.context != null) {
                Router.getGlobal().withContext(params.context).getInstance("bilibili://main/favorite?tab=bangumi")
            } else {
                BLog.w("Context can not null")
            }
            return null
        }


    }

    override fun setupPager() {
        // The three items differ only in their second argument and are added in this order.
        pagerAdapter?.addItem(FollowPagerItem(1, 1, FollowSecondaryListLoader()))
        pagerAdapter?.addItem(FollowPagerItem(1, 2, FollowSecondaryListLoader()))
        pagerAdapter?.addItem(FollowPagerItem(1, 3, FollowSecondaryListLoader()))
    }

    override fun onTabChanged(position: Int) {
        // Positions 0, 1 and 2 map to the will, watching and watched events; any other position
        // falls back to the watching event.
        val item = when (position) {
            0 -> "pgc.my-bangumi.group.will.click"
            1 -> "pgc.my-bangumi.group.watching.click"
            2 -> "pgc.my-bangumi.group.watched.click"
            else -> "pgc.my-bangumi.group.watching.click"
        }
        EventTracker.reportSeasonEvent(item, null, null, null)
    }

    override fun getPageName(): String {
        return "pgc.my-bangumi.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        val bundle = Bundle()
        val currentFragment = getCurrentFragment()
        // With no current fragment, the safe call yields null, and toString stores the text "null"
        // as the status.
        bundle.putString("status", currentFragment?.followStatus().toString())
        return bundle
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }
}
