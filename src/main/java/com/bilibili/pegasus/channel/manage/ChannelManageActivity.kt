package com.bilibili.pegasus.channel.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bilibili.lib.ui.BaseToolbarActivity
import tv.danmaku.bili.R

/**
 * Channel management, where the user frees a subscription slot (the channel square's "all" and
 * the channel-limit dialog open it).
 */
class ChannelManageActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        setTitle(R.string.channel_manage_title)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ChannelManageActivity::class.java))
        }
    }
}
