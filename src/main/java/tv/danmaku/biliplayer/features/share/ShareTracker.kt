/*
 * Reports share start and share completion for the current video through a UgcShareRequester. Each
 * report carries the avid, spmid and season id from the player's resolve params, plus the season
 * id the view model derives from the activity. The requester's callback posts left-side toasts
 * only when isHalf is true. It reports itself active only while the adapter has an activity that
 * is not finishing.
 */
package tv.danmaku.biliplayer.features.share

import app.player.AppResources14
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class ShareTracker(var mBasePlayerAdapter: PlayerAdapter) {

    private val shareService: UgcShareRequester
    private val shareListener: UgcShareRequester.DefaultShareCallback

    init {
        shareListener = object : UgcShareRequester.DefaultShareCallback() {
            override fun showToast(content: String, isHalf: Boolean) {
                if (isHalf) {
                    PlayerToastFactory.postShow(mBasePlayerAdapter, PlayerToastFactory.createLeftToast(content))
                }
            }

            override fun onComplete(isHalf: Boolean) {
                if (isHalf) {
                    PlayerToastFactory.postShow(mBasePlayerAdapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.string.bili_share_sdk_share_success))
                }
            }

            override fun onError(isHalf: Boolean) {
                if (isHalf) {
                    PlayerToastFactory.postShow(mBasePlayerAdapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.string.bili_share_sdk_share_success))
                }
            }

            // False both when there is no activity and when it is finishing, because the null
            // comparison against false fails.
            override fun isActive(): Boolean {
                val activity = mBasePlayerAdapter.activity
                return activity?.isFinishing() == false
            }
        }
        shareService = UgcShareRequester(shareListener)
    }

    /**
     * Does nothing when playerParams is null. The avid is sent as a string, and the view model's
     * season id is sent alongside the one from the resolve params.
     */
    fun reportShareEvent(media: String) {
        val playerParams = mBasePlayerAdapter.playerParams
        if (playerParams != null) {
            val resolveParams = playerParams.videoParams.resolveParams
            val params = PlayerUgcVideoViewModel.getSeasonId(mBasePlayerAdapter.activity)
            val avid = resolveParams.mAvid.toString()
            shareService.reportShareStart(avid, media, resolveParams.mSpmid, resolveParams.mSeasonId, params)
        }
    }

    /**
     * Builds the same arguments as reportShareEvent but sends them as a completion report.
     */
    fun reportShareResult(media: String) {
        val playerParams = mBasePlayerAdapter.playerParams
        if (playerParams != null) {
            val resolveParams = playerParams.videoParams.resolveParams
            val params = PlayerUgcVideoViewModel.getSeasonId(mBasePlayerAdapter.activity)
            val avid = resolveParams.mAvid.toString()
            shareService.reportShareComplete(avid, media, resolveParams.mSpmid, resolveParams.mSeasonId, params)
        }
    }

}
