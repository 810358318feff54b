package com.bilibili.bilibililive.ui.livestreaming.share

import android.content.Context
import android.content.Intent
import android.view.View
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue

/**
 * Shares the anchor's room: bind keeps the room's data, show hands a text of it to the system's
 * share sheet.
 */
class ShareHelper(private val context: Context, private val isPortrait: ObservableValue<Boolean>, private val anchor: View) {
    private var roomId: Long = 0
    private var title: String? = null
    private var face: String? = null
    private var uname: String? = null
    private var areaName: String? = null

    fun bind(roomId: Long, title: String?, face: String?, uname: String?, areaName: String?) {
        this.roomId = roomId
        this.title = title
        this.face = face
        this.uname = uname
        this.areaName = areaName
    }

    fun show() {
        val text = listOfNotNull(uname, title, areaName).joinToString(" ") + " https://live.bilibili.com/" + roomId
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.trim())
        context.startActivity(Intent.createChooser(send, title))
    }
}
