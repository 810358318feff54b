/*
 * Stateless checks on the season provider, the view model's episode list and the player params
 * bundle, used to decide whether season playback applies.
 */
package tv.danmaku.biliplayer.features.ugcseason

import android.app.Activity
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

object UgcSeasonUtils {

    @JvmStatic
    fun isReadyToPlay(provider: DemandLandscapeController.UgcSeasonProvider?): Boolean {
        // Both provider checks need a non-null, active provider; this one also requires episodes.
        return provider != null && provider.isSeasonActive() && provider.hasSeasonEpisodes()
    }

    @JvmStatic
    fun isPlaying(provider: DemandLandscapeController.UgcSeasonProvider?): Boolean {
        return provider != null && provider.isSeasonActive()
    }

    @JvmStatic
    fun hasSeasonEpisodes(activity: Activity?): Boolean {
        val datas = PlayerUgcVideoViewModel.getSeasonEpisodes(activity)
        return datas != null && datas.isNotEmpty()
    }

    @JvmStatic
    fun isWatchLater(params: PlayerParams?): Boolean {
        return ParamsBundle.fromParams(params).getValue("bundle_key_watch_later", false) as Boolean
    }

    @JvmStatic
    fun isSeasonType(params: PlayerParams?): Boolean {
        // True only when interactMode is 4; null params or null video params give false.
        return params?.videoParams?.interactMode == 4
    }

    @JvmStatic
    fun isLastEpisode(activity: Activity?): Boolean {
        val currentPage = PlayerUgcVideoViewModel.getCurrentPage(activity)
        // The last index is size minus 1, so 5 episodes means page 4; with no list the target is
        // -1.
        return currentPage == (PlayerUgcVideoViewModel.getSeasonEpisodes(activity)?.size ?: 0) - 1
    }
}
