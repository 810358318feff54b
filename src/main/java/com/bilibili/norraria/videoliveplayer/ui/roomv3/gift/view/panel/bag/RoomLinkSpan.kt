/*
 * Makes a stretch of text open a live room when tapped, and draws it without an underline.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.panel.bag

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import app.player.LiveRoomRoutes

/**
 * 点击span跳转到对应的直播间
 *
 */
class RoomLinkSpan(private val roomId: Long) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Room ids of zero or below are ignored, so the tap then does nothing.
        if (roomId > 0) {
            widget.context?.startActivity(
                    LiveRoomRoutes.createLiveRoomIntent(
                            widget.context,
                            roomId,
                            28003
                    )
            )
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
