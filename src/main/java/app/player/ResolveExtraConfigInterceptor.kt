/*
 * Sets the projection and force-host flags on the chain's extra from the constructor values. It
 * then passes the unchanged params and that extra down the chain.
 */
package app.player

import com.bilibili.lib.media.resource.MediaResource

class ResolveExtraConfigInterceptor(
    private val enableSafeConnection: Boolean,
    private val enableProjectionScreen: Boolean
) : MediaResolver3 {

    override fun resolve(chain: MediaResolver3.ResolveContext): MediaResource? {
        val extra = chain.extra
        extra.setProjection(enableProjectionScreen)
        extra.setForceHost(enableSafeConnection)
        return chain.proceed(chain.params, chain.playerParams, extra)
    }
}
