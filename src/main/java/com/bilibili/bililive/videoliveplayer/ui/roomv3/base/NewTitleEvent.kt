/*
 * Wraps a non-null NorraRiaRoomNewTitle in a read-only property of the event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewTitle

class NewTitleEvent(val title: NorraRiaRoomNewTitle)
