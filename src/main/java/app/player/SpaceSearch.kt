/*
 * Companion helpers for space search. One reports a click event as string-encoded flags, and the
 * other opens the search route with mid and isAtten as extras.
 */
package app.player

import android.content.Context
import android.os.Bundle
import com.bilibili.lib.router.Router
import kotlin.jvm.JvmStatic

class SpaceSearch {
    companion object SpaceSearchActions {

        @JvmStatic
        fun reportSearchClick(login: Boolean, state: Boolean, upMid: Long, followState: Boolean, position: Boolean) {
            EventReporter2.reportClick(false,"main.space-total.spacesearch.0.click", mapOf(
                    "login" to if (login) "1" else "0",
                    "state" to if (state) "1" else "2",
                    "up_mid" to upMid.toString(),
                    "follow_state" to if (state) "3" else if (followState) "1" else "2",
                    "position" to if (position) "1" else "2"))
        }

        @JvmStatic
        fun openSpaceSearch(context: Context, mid: Long, isAtten: Boolean) {
            val extras = Bundle().apply {
                putLong("mid", mid)
                putBoolean("isAtten", isAtten)
            }
            Router.getGlobal().withContext(context).withExtras(extras).open("bilibili://space/search")
        }
    }
}
