/*
 * Event carrying a parent area id and its new-tag count.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import app.player.LiveBaseEvent

class NewTagEvent( val parentAreaId: Long,
                   val count: Int) : LiveBaseEvent()
