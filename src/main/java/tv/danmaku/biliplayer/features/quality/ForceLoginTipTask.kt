/*
 * Shows a login prompt toast to signed-out viewers partway through playback, at most once per 24
 * hours. scheduleTip posts this Runnable on the player for the moment a third of the video has
 * played, scaled by playback speed; run() then re-checks player and login state, reads the last
 * shown time from prefAccessor, and posts an action toast whose listener requests login and
 * reports clicks. cancelTip drops a pending run and dismissToast removes a visible toast.
 */
package tv.danmaku.biliplayer.features.quality

import app.player.PlayerRouting
import app.R
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.features.helper.isAdPlaying
import tv.danmaku.biliplayer.features.report.ReportHelper
import tv.danmaku.biliplayer.features.toast2.PlayerToast
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory

class ForceLoginTipTask(private var playerView: PlayerAdapter?) : Runnable {
    private var mToast: PlayerToast? = null
    override fun run() {
        val playerView = this.playerView
        // A null player, a missing context or activity, or completed playback ends the run without
        // a prompt.
        if (playerView == null || playerView.context == null || playerView.activity == null || playerView.isPlayingComplete) {
            return
        }

        val isLogin = BiliAccount.get(playerView.context).isLoggedIn()
        if (isLogin) {
            return
        }

        if (mToast != null) {
            PlayerToastFactory.postDismiss(this.playerView, mToast)
            mToast = null
        }

        val prefs = playerView.prefAccessor ?: return
        // A missing entry reads as 0, so the first run on a device passes the interval check
        // below.
        val lastTime = prefs.getLong(BiliContext.getApplication(), "force_login_toast", 0L)
        val cur = System.currentTimeMillis()

        // show at most once a day
        if (cur - lastTime!! <= 86400000) {
            return
        }

        prefs.hasLong(BiliContext.getApplication(), "force_login_toast", cur)
        ReportHelper.PlayerEventReporter.reportLoginHintShow(playerView)
        mToast = PlayerToastFactory.createActionToastFromRes(
            R.string.player_force_login_title,
            R.string.player_force_login_action,
            ForceLoginActionListener(playerView)
        )
        PlayerToastFactory.postShow(this.playerView, mToast)
    }

    fun scheduleTip(isLimitedTime: Boolean) {
        val playerView = this.playerView ?: return
        if (playerView.isAdPlaying() || isLimitedTime) {
            return
        }

        playerView.removeCallbacks(this) //防止多次进入

        val duration = playerView.duration
        if (duration > 30 * 1000) {
            // Example: a 90000 ms video at position 10000 gives 20000 ms; at speed 2.0 the post
            // delay becomes 10000 ms. Videos of 30 s or less, or positions already past the third,
            // schedule nothing.
            val delayTime = duration/3 - playerView.currentPosition
            if (delayTime > 0) {
                var speed = 1f
                if (playerView.playerController != null) {
                    speed = playerView.playerController.getOrDefault(
                        "GetPlaybackSpeed",
                        1.0f
                    )
                }
                val realDelayTime = delayTime / speed
                if (PlayerRouting.PlayerConfig.isForceLoginToastEnabled()) {
                    playerView.postDelay(this, realDelayTime.toLong())
                }
            }
        }
    }

    /**
     * Only removes the pending run; a toast already on screen stays until dismissToast.
     */
    fun cancelTip() {
        playerView?.removeCallbacks(this)
    }

    fun dismissToast() {
        PlayerToastFactory.postDismiss(playerView, mToast)
    }

    /**
     * Tapping the action posts the login request event and reports the click; dismissal reports a
     * close.
     */
    class ForceLoginActionListener(private val mPlayerView: PlayerAdapter) : PlayerToast.ToastActionListener {

        override fun onAction(clickId: Int) {
            mPlayerView.postEvent("DemandPlayerEventRequestLogin")
            ReportHelper.PlayerEventReporter.reportLoginHintLoginClick(mPlayerView)
        }

        override fun onDismiss() {
            ReportHelper.PlayerEventReporter.reportLoginHintCloseClick(mPlayerView)
        }
    }

    companion object
}
