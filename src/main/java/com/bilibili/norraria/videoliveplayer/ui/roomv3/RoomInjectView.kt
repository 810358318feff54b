package com.bilibili.norraria.videoliveplayer.ui.roomv3

import com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.LiveLotteryAreaView
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.LiveRoomFullScreenNoticeView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.LiveRoomBattleView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation.LiveRoomAnimationView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.LiveRoomGiftView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationViewV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveRoomOperationView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveAppCardView

/**
 * A room screen made of part views: each is kept in viewMap under its class and follows the
 * activity's lifecycle. The parts both screens (normal and vertical) share are made by
 * initSubViews, which a screen calls before it adds its own.
 */
abstract class RoomInjectView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity) {

    val viewMap = LinkedHashMap<Class<out LiveRoomBaseView>, LiveRoomBaseView>()

    fun initSubViews() {
        inject(LiveRoomAnimationView(activity))
        inject(LiveRoomGiftView(activity))
        inject(LiveRoomBattleView(activity))
        inject(LiveRoomHybridView(activity))
        inject(LiveRoomOperationView(activity))
        inject(LiveRoomOperationViewV3(activity))
        inject(LiveLotteryAreaView(activity))
        inject(LiveAppCardView(activity))
        inject(LiveRoomFullScreenNoticeView(activity))
    }

    private fun inject(view: LiveRoomBaseView) {
        viewMap[view.javaClass] = view
        activity.lifecycle.addObserver(view)
    }

    /** A part view asked to handle back: the first that does wins. */
    override fun shouldAllowBack(): Boolean = viewMap.values.any { it.shouldAllowBack() }

    /** The parts stop following the activity. */
    open fun onDestroy() {
        viewMap.values.forEach { activity.lifecycle.removeObserver(it) }
        viewMap.clear()
    }
}
