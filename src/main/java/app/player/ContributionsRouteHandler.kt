/*
 * Router action that returns a new ContributionsFragment when the request has extras, and null for
 * a null request or one without extras.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.music.app.ui.contribute.ContributionsFragment

class ContributionsRouteHandler : Action<Any> {
    override fun act(request: RouteRequest2?): Any? {
        return createFragment(request)
    }

    fun createFragment(request: RouteRequest2?): ContributionsFragment? {
        return if (request?.extras != null) {
            ContributionsFragment()
        } else {
            null
        }
    }
}
