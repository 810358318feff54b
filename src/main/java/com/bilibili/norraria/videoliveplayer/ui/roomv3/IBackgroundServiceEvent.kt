package com.bilibili.norraria.videoliveplayer.ui.roomv3

import android.support.annotation.DrawableRes
import rx.subjects.PublishSubject

/**
 * What the room tells the viewer apart from its views (a toast, a hint with an icon): posted here,
 * shown by the open room (LiveRoomRootView).
 */
sealed class IBackgroundServiceEvent {

    class HintEvent(@DrawableRes val iconRes: Int, val title: String, val message: String, val button: String) : IBackgroundServiceEvent()

    class ToastEvent(val message: String?) : IBackgroundServiceEvent()

    fun postEvent() = events.onNext(this)

    companion object {
        @JvmField
        val events: PublishSubject<IBackgroundServiceEvent> = PublishSubject.create()
    }
}
