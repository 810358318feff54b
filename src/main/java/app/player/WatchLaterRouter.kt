/*
 * Requests the router's watch-later add action with avid and from as extras, and ignores the
 * returned instance.
 */
package app.player

import android.content.Context
import com.bilibili.lib.router.Router

object WatchLaterRouter {
    //add to watch-later
    @JvmStatic
    @JvmOverloads
    fun addToWatchLater(context: Context?, avid: Int, from: String? = null) {
        Router.global().withContext(context)
                .withExtra("avid", avid)
                .withExtra("from", from)
                .getInstance<Any>("action://main/watch-later/add")
    }
}
