package app.player

import android.content.Context
import com.bilibili.base.BiliContext
import com.bilibili.bangumi.player.BangumiPlayerDBHelper
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class EpisodeIdRouter : Action<Any> {
    override fun act(request: RouteRequest2?): Any {
        return resolveEpisodeId(request)
    }

    /**
     * Returns 0 when the extra is missing or zero, the request has no context, or the helper finds
     * no entry; otherwise it returns the stored entry's episode id.
     */
    fun resolveEpisodeId(request: RouteRequest2?): Long {
        var episodeId = 0L

        // 获取直接传递的 episode_id
        val directId = request?.extras?.getLong("bundle_episode_id") ?: 0L

        if (directId != 0L && request?.context != null) {
            // 访问数据库
            val application: Context = BiliContext.getApplication()!!
            val entry = BangumiPlayerDBHelper(application).getEntry(directId)
            if (entry != null) {
                episodeId = entry.data?.episodeId ?: 0L
            }
        }

        return episodeId
    }

    companion object {
    }
}
