/*
 * As a data class it compares by value and supports copy; gold and silver default to -1 and reload
 * to false.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

data class LiveRoomUpdateWalletEvent(val gold:Long = -1 ,val silver : Long = -1 , val reload:Boolean = false)
