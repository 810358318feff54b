package app.player

import kotlin.Pair
import rx.functions.Func1

object PlaybackEventFilter : Func1<Pair<Int, Array<Any?>?>, Boolean> {

    override fun call(t: Pair<Int, Array<Any?>?>): Boolean {
        return isPlaybackEvent(t)
    }

    // player events after which the notification state is refreshed
    private fun isPlaybackEvent(event: Pair<Int, Array<Any?>?>): Boolean {
        // Only codes 1008 and 1028 pass, and the payload array is ignored.
        return event.first == 1008
                || event.first == 1028
    }
}
