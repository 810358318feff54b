/*
 * Router action whose result is the id of a preference XML resource.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class PreferenceRouter : Action<Any> {
    override fun act(request: RouteRequest2?): Any {
        return getPreferenceId(request)
    }

    fun getPreferenceId(request: RouteRequest2?): Int {
        // The request is ignored, so every call, even one with a null request, returns the same
        // resource id.
        return R.xml.bangumi_preference
    }

    companion object {
    }
}
