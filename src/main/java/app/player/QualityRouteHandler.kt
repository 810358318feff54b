/*
 * Router action that reads the stored playback quality and optionally updates it. A quality passed
 * in the extras is converted and saved first. The stored preference is then read back and returned
 * in the API model.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.multitypeplayer.api.audio.AudioQuality
import com.bilibili.music.app.base.utils.MusicPreferences

class QualityRouteHandler : Action<Any> {
    override fun act(request: RouteRequest2?): Any? {
        return handleQualityRequest(request)
    }

    fun handleQualityRequest(request: RouteRequest2?): AudioQuality {
        // Without a request or context the write is skipped, but the stored value is still
        // returned.
        if (request != null && request.context != null) {
            val extrasQuality = request.extras.getParcelable<AudioQuality?>("quality_key")
            if (extrasQuality != null) {
                MusicPreferences.getInstance().multiTypePlayQuality = AudioQualityConverter.toPlayerQuality(extrasQuality)
            }
        }
        val quality = MusicPreferences.getInstance().multiTypePlayQuality
        return AudioQualityConverter.toApiQuality(quality)
    }

}
