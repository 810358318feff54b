package app.player

import tv.danmaku.biliplayer.basic.context.PlayerParams

/**
 * The params' video as one playlist of its pages (its one page when the params list none), from
 * the page that plays now; an interactive video goes to the interactive handler, any other to
 * the normal one. The playlist's cid holds the video's avid, which the director matches.
 */
open class BaseLayerFactory : VideoGenerator {
    override fun generate(playerParams: PlayerParams): List<VideoPlaylist> {
        val video = playerParams.videoParams ?: return emptyList()
        val current = video.getResolveParams()
        val playlist = VideoPlaylist()
        playlist.cid = playerParams.avid
        video.resolveParamsArray?.filterNotNullTo(playlist.pages)
        if (playlist.pages.isEmpty()) {
            playlist.pages.add(current)
        }
        playlist.currentPage = Math.max(0, playlist.pages.indexOfFirst { it.mCid == current.mCid })
        playlist.interactParams = current.mInterParam
        playlist.pageIndex = if (current.mInterParam != null) VideoPlayDirector.TYPE_INTERACT else VideoPlayDirector.TYPE_NORMAL
        return listOf(playlist)
    }
}
