/*
 * Wraps a LiveRoomBossAward in a read-only property, giving it a distinct event type of its own.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.boss.LiveRoomBossAward

class BossAwardEvent(val award: LiveRoomBossAward)
