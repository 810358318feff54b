package com.bilibili.pegasus.promo

import android.view.ViewGroup

/** A list that hosts inline players: told when a card's player container leaves the window. */
interface FlowLayout2 {
    fun onPlayerContainerDetached(playerContainer: ViewGroup?)
}
