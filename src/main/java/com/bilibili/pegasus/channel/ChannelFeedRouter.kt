package com.bilibili.pegasus.channel

import app.player.AppResources4
import app.player.PageHost
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.ChannelRepository
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.api.modelv2.ChannelFeedV2

/**
 * bilibili://pegasus/channel/feed/:tagId/: a channel's feed tab, the page that the channel's pager
 * shows for it (the route's extras, tagId among them, are its arguments).
 */
class ChannelFeedRouter : Action<PageHost> {
    override fun act(request: RouteRequest2): PageHost =
        ChannelFeedFragment().apply { arguments = request.extras }
}

/** A channel's feed: the cards that ChannelRepository.loadFeed gives for the channel and its tag. */
open class ChannelFeedFragment : ChannelTabFragment() {

    override fun requestData() {
        val channel = arguments?.getParcelable<ChannelDataItem>("channel_data")
        ChannelRepository.loadFeed(channel?.id ?: 0L, arguments?.get("tagId")?.toString(), true, 1, 20, null,
            arguments?.getString("channel_converge_page_from") ?: "", feedCallback)
    }

    private val feedCallback = object : ApiCallback<ChannelFeedV2>() {
        override fun isCancel(): Boolean = activityDie()

        override fun onDataSuccess(data: ChannelFeedV2?) {
            resetCardState()
            addItems(data?.feedList ?: emptyList())
            getPromoAdapter().notifyDataSetChanged()
            hideLoading()
            hideLoadingMore()
        }

        override fun onError(t: Throwable) {
            hideLoading()
            hideLoadingMore()
            showStatusView(AppResources4.DrawableIds.img_tips_error_load_error, AppResources4.StringIds.index_feed_error_hint)
        }
    }
}
