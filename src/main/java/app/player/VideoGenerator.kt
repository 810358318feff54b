package app.player

import tv.danmaku.biliplayer.basic.context.PlayerParams

/** Makes, from the player's params, the videos that the play director plays one after another. */
interface VideoGenerator {
    fun generate(playerParams: PlayerParams): List<VideoPlaylist>
}
