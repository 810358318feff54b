/*
 * Channel network calls: each function builds a TMChannelService request carrying the current
 * account's access key and enqueues it with the caller's ApiCallback, so results arrive
 * asynchronously. Most calls share one lazily created service, while loadFeed creates a new
 * service per call and attaches ChannelFeedParser. Feed-tab and search requests also get their own
 * parsers, and the subscribed-channel request is wrapped in a CacheAwareCall.
 */
package com.bilibili.pegasus.api

import app.player.NetworkFlags
import app.player.PlayerParamsHelper3
import com.bilibili.base.AppHolder
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory
import com.bilibili.pegasus.api.model.Channel
import com.bilibili.pegasus.api.model.ChannelCategoryItem
import com.bilibili.pegasus.api.model.ChannelMySubscribeInfo
import com.bilibili.pegasus.api.model.ChannelSquareInfo
import com.bilibili.pegasus.api.modelv2.ChannelFeedV2
import com.bilibili.pegasus.channel.search.ChannelSearchResult
import com.bilibili.pegasus.channel.search.ChannelSearchResultParser
import com.bilibili.pegasus.router.PegasusRouter

object ChannelRepository {


    /**
     * Created on first use and reused by every call except loadFeed.
     */
    private val channelServiceLazy =
        lazy { ServiceFactory.create(TMChannelService::class.java) }
    private val service: TMChannelService
        get() = channelServiceLazy.value

    /**
     * Read anew on each access, so a login or logout is picked up by the next request; it can be
     * null.
     */
    private val accessKey: String?
        get() {
            val account = BiliAccount.getInstance(AppHolder.getApplication())
            return account.accessKey
        }

    fun loadFeed(
        channelId: Long,
        tagId: String?,
        refresh: Boolean,
        page: Int,
        pageSize: Int,
        pageContext: String?,
        fromPage: String,
        callback: ApiCallback<ChannelFeedV2>
    ) {

        val account =
            BiliAccount.getInstance(BiliContext.getApplication())
        val accessKey = account.accessKey
        // The status bar height, network flags, UHD support as 1 or 0, and free-data mode are sent
        // with the paging arguments.
        val statusBarHeight =
            PegasusRouter.getStatusBarHeight(BiliContext.getApplication())

        ServiceFactory.create(TMChannelService::class.java).getFeedList(
            channelId,
            tagId,
            refresh,
            page,
            pageSize,
            accessKey,
            NetworkFlags.getNetworkFlags(),
            NetworkFlags.getDefaultFlags(),
            if (PlayerParamsHelper3.isUhdSupported()) 1 else 0,
            statusBarHeight,
            PlayerParamsHelper3.getFreeDataMode(),
            pageContext,
            fromPage
        )
            .setParser(ChannelFeedParser())
            .enqueue(callback)
    }

    fun unsubscribeChannel(channelId: Long, type: Int, callback: ApiCallback<Void>) {
        service.unsubscribe(channelId, type, accessKey).enqueue(callback)
    }

    fun loadMySubscribeChannels(callback: ApiCallback<ChannelMySubscribeInfo>) {
        // wrap() turns the call into a CacheAwareCall before it is enqueued.
        service.getMySubscribeChannel(accessKey).wrap().enqueue(callback)
    }

    fun updateChannelOrder(channelIds: String, callback: ApiCallback<Void>) {
        service.updateOrder(channelIds, accessKey).enqueue(callback)
    }

    fun loadFeedTab(channel: Channel, callback: ApiCallback<Channel>) {
        // ChannelResponseConverter converts the response into a Channel.
        service.getFeedTab(channel.id, channel.name, accessKey)
            .setParser(ChannelResponseConverter())
            .enqueue(callback)
    }

    fun loadCategoryList(callback: ApiCallback<List<ChannelCategoryItem>>) {
        service.getChannelCategoryList(accessKey).enqueue(callback)
    }

    fun loadDiscoverChannels(cursor: Long, callback: ApiCallback<List<Channel>>) {
        service.discoverChannelList(accessKey, cursor).enqueue(callback)
    }

    fun searchChannels(
        keyword: String,
        page: Int,
        callback: ApiCallback<ChannelSearchResult>
    ) {
        // Only the keyword and page vary; every other argument is fixed for all searches.
        service.searchChannel(
            accessKey,
            keyword,
            9,
            page,
            20,
            "",
            "",
            "",
            1
        )
            .setParser(ChannelSearchResultParser())
            .enqueue(callback)
    }

    fun loadSquareInfo(type: Int, callback: ApiCallback<ChannelSquareInfo>) {
        service.getSquareInfo(accessKey, type).enqueue(callback)
    }
}
