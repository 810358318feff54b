/*
 * Shows, hides and reports the storm-beats lottery widget in a live room. On creation it gets
 * LiveLotteryBoxViewModel and observes two of its streams, with the activity as the lifecycle
 * owner: one toggles the beats view, and the other opens a result dialog. Tapping the view asks
 * the view model to join, and the outcome returns through the second stream.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery

import android.arch.lifecycle.Observer
import android.view.View
import app.player.BeatsResultDialogs
import app.player.ResourceIds6
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaJoinStormBeats
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isLandscape
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.LiveBeatsView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.box.LiveLotteryBoxViewModel

class LiveLotteryAreaView(activity: LiveRoomActivityV3): LiveRoomBaseView(activity), LogTagProvider {
    override val logTag: String
        get() = "LiveLotteryAreaView"

    private val mLiveBeatsView by bindViewFromFactory<LiveBeatsView>(ResourceIds6.Id.live_special_gift)

    private val lotteryViewModel: LiveLotteryBoxViewModel

    init {
        lotteryViewModel = rootViewModel.getViewModel()
        // A non-null storm shows the view with its gif url and balance time. Null hides it and
        // stops its countdown.
        lotteryViewModel.showStormBeatsView.observe(activity, logTag, Observer<LiveRoomLotteryInfo.Storm> {
            if (it != null) {
                mLiveBeatsView.visibility = View.VISIBLE
                mLiveBeatsView.show(it.stormGifUrl, it.balanceTime)

                // Each non-null emission sets a new click listener, replacing the last one.
                mLiveBeatsView.setOnClickListener {
                    lotteryViewModel.joinStormBeats()
                }
            } else {
                mLiveBeatsView.visibility = View.GONE
                mLiveBeatsView.stopCountDown()
            }
        })
        // Null results are ignored. Each result opens a new dialog under a fixed tag, laid out for
        // landscape when the screen mode is landscape.
        lotteryViewModel.showJoinStormBeatsResult.observe(activity, logTag, Observer<NorraRiaJoinStormBeats> {
            if (it != null) {
                BeatsResultDialogs.newInstance(it, isLandscape(getScreenMode()))
                        .show(activity.supportFragmentManager, "LiveBeatsResultDialogFragment")
            }
        })
    }

    companion object
}
