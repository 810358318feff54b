/*
 * Router action that answers whether the episode id in the request extras has an entry in the
 * player database.
 */
package app.player

import com.bilibili.bangumi.player.BangumiPlayerDBHelper
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class EpisodePlayableRouter : Action<Any> {
    override fun act(request: RouteRequest2?): Any {
        return isEpisodePlayable(request)
    }

    fun isEpisodePlayable(request: RouteRequest2?): Boolean {
        val episodeId = request?.extras?.getLong("bundle_episode_id") ?: 0L
        val context = request?.context

        // The checks short-circuit: a missing or zero id, or a null context, returns false without
        // creating the helper.
        return episodeId != 0L && context != null &&
                BangumiPlayerDBHelper(context).hasEntry(episodeId)
    }

    companion object {
    }
}
