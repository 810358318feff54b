package app.player

import android.content.Context
import tv.danmaku.bili.ui.topic.createActivityCenterIntent

/**
 * Opens the app's pages that a following page links to: the activity center (the list of the
 * running events), from an event topic that has ended.
 */
object ApiSystemHelper {
    @JvmStatic
    fun openActivityCenter(context: Context) {
        context.startActivity(createActivityCenterIntent(context))
    }
}
