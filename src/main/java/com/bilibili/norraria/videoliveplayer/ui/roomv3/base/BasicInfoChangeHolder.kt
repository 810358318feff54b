/*
 * Wraps one LiveRoomBasicInfoChange in a read-only property, with no added logic.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.LiveRoomBasicInfoChange

class BasicInfoChangeHolder (val basicInfoChange: LiveRoomBasicInfoChange)
