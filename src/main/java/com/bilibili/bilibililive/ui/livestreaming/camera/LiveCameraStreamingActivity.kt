package com.bilibili.bilibililive.ui.livestreaming.camera

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2

/**
 * The anchor's camera streaming screen, which the streaming home starts with the room's title and
 * info. So far it holds its launcher: the screen's controllers (pusher, beauty, danmaku socket)
 * are not built yet.
 */
open class LiveCameraStreamingActivity : AppCompatActivity() {

    object Launcher {
        const val EXTRA_ROOM_TITLE = "extra_room_title"
        const val EXTRA_ROOM_INFO = "extra_room_info"

        @JvmStatic
        fun start(context: Context, title: String, roomInfo: LiveStreamingRoomInfoV2?): Intent =
                Intent(context, LiveCameraStreamingActivity::class.java)
                        .putExtra(EXTRA_ROOM_TITLE, title)
                        .putExtra(EXTRA_ROOM_INFO, roomInfo)
    }
}
