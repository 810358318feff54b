package com.bilibili.pegasus.channel.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.player.AppResources4
import app.player.EventBusProvider
import com.bilibili.lib.ui.BaseToolbarActivity
import com.bilibili.pegasus.channel.ChannelFeedFragment
import com.squareup.otto.Bus

/**
 * A channel's page: opened for a tag id and name, with the way it was reached (topic, default or
 * a search) and the page it came from; the toolbar shows the channel's name over the channel's
 * feed (ChannelFeedFragment, the extras as its arguments, as the feed's route gives them), shown
 * to the user as a pager shows its current page; the feed posts on the page's event bus.
 */
open class ChannelDetailActivity : BaseToolbarActivity(), EventBusProvider {
    private val bus = Bus("ChannelDetail")

    override fun getBus(): Bus = bus

    /** A route's path gives the id as an int, a caller's extra as a long. */
    val tagId get() = (intent.extras?.get("tagId") as? Number)?.toLong() ?: 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources4.layout.bili_app_activity_with_toolbar)
        ensureToolbar()
        showBackButton()
        title = intent.getStringExtra("name")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(AppResources4.id.content_layout, ChannelFeedFragment().apply { arguments = intent.extras; userVisibleHint = true }).commit()
        }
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
