package com.bilibili.bangumi.ui.page.follow

import android.os.Bundle
import android.support.v4.app.Fragment
import app.player.EventTracker
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

/**
 * The followed cinema works (bilibili://pgc/favorite/cinema): [MyFollowFragment]'s page for the
 * cinema list type (any type but 1).
 */
class CinemaFollowFragment : FollowTabFragment(), TrackablePage {
    class FavoriteCinemaFragment : Action<Any> {
        override fun act(params: RouteRequest2): Any? {
            val bundle = Bundle()
            bundle.putString("fav_sub_tab", params.uri.getQueryParameter("fav_sub_tab") ?: params.extras.getString("fav_sub_tab"))
            val fragment: Fragment = CinemaFollowFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setupPager() {
        pagerAdapter?.addItem(FollowPagerItem(2, 1, FollowSecondaryListLoader()))
        pagerAdapter?.addItem(FollowPagerItem(2, 2, FollowSecondaryListLoader()))
        pagerAdapter?.addItem(FollowPagerItem(2, 3, FollowSecondaryListLoader()))
    }

    override fun onTabChanged(position: Int) {
        val item = when (position) {
            0 -> "pgc.my-favorite-cinema.group.will.click"
            2 -> "pgc.my-favorite-cinema.group.watched.click"
            else -> "pgc.my-favorite-cinema.group.watching.click"
        }
        EventTracker.reportSeasonEvent(item, null, null, null)
    }

    override fun getPageName(): String {
        return "pgc.my-favorite-cinema.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        val bundle = Bundle()
        bundle.putString("status", getCurrentFragment()?.followStatus().toString())
        return bundle
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }
}
