/*
 * Watches playback and, once enough of the video has played, marks an icon request as in flight;
 * the request's outcome comes back through IconRequestCallback. Progress is checked on every
 * monitor tick and on every seek event. Both paths stop ticking once localChannel is known.
 * setChannel turns a channel into a platform name and writes it into the view model's title
 * LiveData, which ShareIconView observes. The requesting flag stops new checks from firing until a
 * callback clears it.
 */
package tv.danmaku.biliplayer.features.share

import app.player.EventHub
import app.player.PlayerRouting.PlayerConfig
import app.player.PlayerContext2
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.sharewrapper.selector.SharePlatform
import com.bilibili.okretro.ApiCallback
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class ShareIconAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener, EventHub.TickListener {

    /**
     * Seconds of playback before a request is made; a negative value makes check use the
     * playPrecent rule instead.
     */
    private val playTimeS: Int = PlayerConfig.getShareIconPlayTime()
    private var localChannel: String? = null
    /**
     * True between requestIconDetail and either callback; while set, neither ticks nor seeks call
     * check.
     */
    private var requesting: Boolean = false
    private val playPrecent: Int = PlayerConfig.getShareIconPlayPercent()
    /**
     * Filled on the first setChannel that needs a fallback and has a context, then reused by later
     * calls.
     */
    private var cashedSharePlatforms: List<SharePlatform>? = null
    override fun onAttached() {
        super.onAttached()
        registerEvent(this, "BasePlayerEventOnVideoSeek")
        val activity = activity
        if (activity != null) {
            val viewModel = PlayerUgcVideoViewModel.getViewModel(activity)
            // A title already in the view model counts as a known channel, so the first tick or
            // seek stops monitoring without a request.
            localChannel = viewModel?.title?.value
        }
        startMonitorTick(this)
    }

    override fun onEvent(event: String?, vararg args: Any?) {
        // Only a seek whose first argument is an Int position triggers the check; that position is
        // used in place of currentPosition.
        if ("BasePlayerEventOnVideoSeek" == event && args.size > 0 && args[0] is Int) {
            if (localChannel != null) {
                stopMonitorTick(this)
            } else if (!requesting && mPlayerController != null) {
                check(args[0] as Int, mPlayerController.duration.toDouble())
            }
        }
    }

    fun setChannel(channel: String?) {
        // A null channel skips the mapper and goes straight to the fallback search over available
        // platforms.
        var platformChannel: String? = if (channel == null) null else ShareChannelMapper.toPlatformChannel(channel)
        if (platformChannel == null) {
            val context = context
            if (cashedSharePlatforms == null && context != null) {
                cashedSharePlatforms = SharePlatform.getAvailablePlatforms(context)
            }
            // Priority is WEIXIN_MONMENT, then QZONE, then SINA, whatever their order: [SINA,
            // QZONE] ends as QZONE because QZONE overwrites, and [QZONE, SINA] stays QZONE because
            // SINA is only taken while nothing is set; an empty list leaves the title untouched.
            if (!cashedSharePlatforms!!.isEmpty()) {
                for (platform in cashedSharePlatforms!!) {
                    if ("WEIXIN_MONMENT" == platform.name) {
                        platformChannel = "WEIXIN_MONMENT"
                        break
                    }
                    if ("QZONE" == platform.name) {
                        platformChannel = "QZONE"
                        continue
                    }
                    if (platformChannel == null && platform.name == "SINA") {
                        platformChannel = "SINA"
                    }
                }
            }
        }
        if (platformChannel != null) {
            val activity = activity
            if (activity != null) {
                val viewModel = PlayerUgcVideoViewModel.getViewModel(activity)
                viewModel?.title?.value = platformChannel
            }
        }
    }

    override fun onTick(number: Int) {
        if (localChannel != null) {
            stopMonitorTick(this)
        } else if (!requesting && mPlayerController != null) {
            check(mPlayerController.currentPosition, mPlayerController.duration.toDouble())
        }
    }

    // Requests the icon once enough has been played, either by time or by percentage.
    fun check(position: Int, duration: Double) {
        // With playTimeS = 10, any position of 10000 or more passes. With playTimeS = -1,
        // playPrecent = 30 and duration 200000, position 60000 gives 60000 / 200000 * 100 = 30,
        // which passes. A duration of 0 or less never passes.
        if (duration > 0 && (playTimeS >= 0 && position >= playTimeS * 1000 || playTimeS < 0 && position / duration * 100 >= playPrecent)) {
            requestIconDetail()
        }
    }

    private fun requestIconDetail() {
        requesting = true
        val account = BiliAccount.get(context)
        account.accessKey
    }

    override fun onActivityDestroy() {
        stopMonitorTick(this)
        val activity = activity
        // The title is cleared only when the activity is finishing; a destroy that is not
        // finishing keeps the channel in the view model.
        if (activity != null && this.activity?.isFinishing == true) {
            val viewModel = PlayerUgcVideoViewModel.getViewModel(activity)
            viewModel?.title?.value = null
        }
    }

    /**
     * Clears requesting on either outcome, and sets localChannel so the next tick stops
     * monitoring.
     */
    class IconRequestCallback : ApiCallback<ShareIconResult> {

        private val adapter: ShareIconAdapter

        constructor(shareIconAdapter: ShareIconAdapter) {
            adapter = shareIconAdapter
        }

        override fun onError(e: Throwable?) {
            adapter.requesting = false
            // On failure, "default" is both stored and pushed through setChannel, so the title is
            // still updated.
            adapter.localChannel = "default"
            adapter.setChannel(adapter.localChannel)
        }

        override fun onSuccess(result: ShareIconResult?) {
            adapter.requesting = false
            if (result?.channel != null) {
                adapter.localChannel = result!!.channel
                adapter.setChannel(adapter.localChannel)
                return
            }
            // A success with no channel stores "default" but leaves the title unchanged.
            adapter.localChannel = "default"
        }

        override fun isCancel(): Boolean {
            // The request counts as cancelled once the adapter has lost its context.
            return adapter.context == null
        }
    }

}
