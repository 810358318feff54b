package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel

// LiveRoomBaseKt.kt's helpers on the room's views, kept apart so that the view models build without the views.

fun LiveRoomBaseView.getScreenMode(): PlayerScreenMode {
    // Throws ClassCastException if rootViewModel is not a LiveRoomBaseViewModel.
    return (rootViewModel as LiveRoomBaseViewModel).getScreenMode()
}

@JvmName("viewScreenModeOf") fun getScreenMode(view: LiveRoomBaseView) = view.getScreenMode()
