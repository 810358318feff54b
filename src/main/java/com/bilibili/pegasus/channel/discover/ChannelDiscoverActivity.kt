package com.bilibili.pegasus.channel.discover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bilibili.lib.ui.BaseToolbarActivity
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.ChannelRepository
import com.bilibili.pegasus.api.model.Channel
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.channel.detail.ChannelItemViewHolder
import tv.danmaku.bili.R

/**
 * The channels to discover (the channel square's footer opens it): the list that
 * ChannelRepository.loadDiscoverChannels gives, each row opening its channel's page.
 */
class ChannelDiscoverActivity : BaseToolbarActivity() {
    private var channels: List<ChannelDataItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bili_app_activity_search_list)
        ensureToolbar()
        showBackButton()
        setTitle(R.string.channel_discover_title)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        ChannelRepository.loadDiscoverChannels(0L, object : ApiCallback<List<Channel>>() {
            override fun isCancel(): Boolean = isFinishing

            override fun onSuccess(t: List<Channel>?) {
                channels = t.orEmpty().map { channel ->
                    ChannelDataItem(channel).apply { uri = "bilibili://pegasus/channel/${channel.id}/" }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(t: Throwable?) {
            }
        })
    }

    private val adapter = object : RecyclerView.Adapter<ChannelItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChannelItemViewHolder.createViewHolder(parent)

        override fun getItemCount() = channels.size

        override fun onBindViewHolder(holder: ChannelItemViewHolder, position: Int) = holder.bind(channels[position], null)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChannelDiscoverActivity::class.java))
        }
    }
}
