package tv.danmaku.bili.ui.video.performance

import android.content.Context
import app.player.ThemeUtils

/**
 * A screen that traces its video page's UI (VideoDetailsActivity): the page's views find the
 * tracer through the activity of their context; elsewhere there is none.
 */
interface PlayerTracerProvider {
    fun getPlayerUiTracer(): PlayerUiTracer

    companion object {
        @JvmStatic
        fun getTracer(context: Context?): PlayerUiTracer? =
                (ThemeUtils.getActivity(context) as? PlayerTracerProvider)?.getPlayerUiTracer()

        @JvmStatic
        fun get(context: Context?): PlayerUiTracer? = getTracer(context)
    }
}
