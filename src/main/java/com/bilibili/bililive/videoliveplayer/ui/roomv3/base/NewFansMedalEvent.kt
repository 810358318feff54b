/*
 * Wraps a non-null NorraRiaRoomNewFansMedal in a read-only property of the event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal

class NewFansMedalEvent(val newMedal: NorraRiaRoomNewFansMedal)
