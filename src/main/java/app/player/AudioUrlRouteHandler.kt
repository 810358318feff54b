/*
 * Router action that builds a dynamic audio URL query from the request extras and the current
 * account. It returns null when the request or its context is missing; otherwise it returns the
 * call object that queryDynamicUrl yields, for the router caller to use.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2
import com.bilibili.multitypeplayer.player.audio.helper.AudioGeneralResponse
import com.bilibili.multitypeplayer.player.audio.helper.AudioUrlHelper
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.domain.ServiceFactory

class AudioUrlRouteHandler : Action<Any> {

    override fun act(request: RouteRequest2?): Any? {
        return queryAudioUrl(request)
    }

    fun queryAudioUrl(request: RouteRequest2?): ApiCall<AudioGeneralResponse<UrlResponseV2>>? {
        if (request == null || request.context == null) {
            return null
        }

        val api = ServiceFactory.create(AudioUrlHelper.UrlApiService::class.java)

        // Missing extras read as 0 from the Bundle, so an absent audio id, privilege act or
        // quality type is sent as 0.
        val audioId = request.extras.getLong("key_audio_id")
        val privilegeAct = request.extras.getInt("key_privile_act")
        val qualityType = request.extras.getInt("key_quality_type")
        // The account id and the token come from two separate createRouter() lookups on the
        // tracker.
        val mid = MusicContext.ensureTracker().createRouter().accountService.mid
        val token = MusicContext.ensureTracker().createRouter().accountService.accessToken
        // When accessToken is null the access key falls back to an empty string instead of null.
        val accessKey: String = if (token == null) "" else token.accessKey
        val api2 = api.queryDynamicUrl(mid, audioId, privilegeAct, qualityType, accessKey)
        return api2
    }
}
