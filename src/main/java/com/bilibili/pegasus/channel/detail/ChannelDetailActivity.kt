package com.bilibili.pegasus.channel.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bilibili.lib.ui.BaseToolbarActivity

/**
 * A channel's page: opened for a tag id and name, with the way it was reached (topic, default or
 * a search) and the page it came from; the toolbar shows the channel's name.
 */
open class ChannelDetailActivity : BaseToolbarActivity() {

    /** A route's path gives the id as an int, a caller's extra as a long. */
    val tagId get() = (intent.extras?.get("tagId") as? Number)?.toLong() ?: 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureToolbar()
        title = intent.getStringExtra("name")
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, tagId: Long, name: String?, type: String?, fromSpmid: String?): Intent =
                Intent(context, ChannelDetailActivity::class.java)
                        .putExtra("tagId", tagId)
                        .putExtra("name", name)
                        .putExtra("type", type)
                        .putExtra("from_spmid", fromSpmid)

        @JvmStatic
        fun start(context: Context, tagId: Long, name: String?, fromSpmid: String?) {
            context.startActivity(createIntent(context, tagId, name, "default", fromSpmid))
        }
    }
}
