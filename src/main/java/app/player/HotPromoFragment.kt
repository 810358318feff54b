package app.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.modelv2.PegasusHotFeedResponse
import com.bilibili.pegasus.card.base.CardFactory
import com.bilibili.pegasus.card.base.FeedCardItem
import com.bilibili.pegasus.promo.PromoBaseFragment
import com.bilibili.pegasus.promo.index.PromoIndexAdapter

/**
 * The hot tab (action://pegasus/hottopic): the popular cards (x/v2/show/popular/index) in the feed
 * tabs' list. A pull asks for the first page again and shows it in place of the list; reaching the
 * end asks for the next page (pn) after the last card's idx.
 */
class HotPromoFragment : PromoBaseFragment(), PageCallback {
    private var page = 1

    override fun getFromType(): Int = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardManager = FeedCardItem(CardFactory("main_aty"), getFromType())
        adapter = PromoIndexAdapter(cardManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources4.LayoutIds.bili_app_promo_feed_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        resetFeedState()
    }

    override fun onRetry() {
        // isLoadingMore: the first page again (a pull or the first load), else the next page.
        val first = isLoadingMore
        val idx = if (first) 0L else items.lastOrNull()?.idx ?: 0L
        PegasusRequests.loadHot(context, idx, null, if (first) 1 else page + 1, null, 0, 0, null, object : ApiCallback<PegasusHotFeedResponse>() {
            override fun isCancel(): Boolean = activityDie()

            override fun onSuccess(response: PegasusHotFeedResponse?) {
                setRefreshing(false)
                hideLoadingMore()
                val list = response?.items
                if (list.isNullOrEmpty()) {
                    if (items.isEmpty()) {
                        showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, AppResources4.StringIds.index_feed_empty_hint)
                    }
                    return
                }
                page = if (first) 1 else page + 1
                if (first) {
                    resetCardState()
                    items.clear()
                }
                addCards(list)
                items.addAll(list)
                adapter.notifyDataSetChanged()
            }

            override fun onError(t: Throwable) {
                setRefreshing(false)
                hideLoadingMore()
                if (items.isEmpty()) {
                    showStatusView(AppResources4.DrawableIds.img_tips_error_load_error, AppResources4.StringIds.index_feed_error_hint)
                } else {
                    ToastHelper.showError(activity, AppResources4.StringIds.index_feed_error_hint)
                }
            }
        })
    }

    override fun onRefresh() {
        super.onRefresh()
        if (canRefresh()) {
            resetFeedState()
        }
    }

    override fun canLoadMore(): Boolean = !isFeedLoading && items.isNotEmpty()

    override fun onNavigate(extras: MutableMap<String, Any>?) {
    }

    override fun onShow() {
    }

    override fun onHide() {
    }
}
