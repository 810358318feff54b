/*
 * Shows one scrolling list built from two paged server queries: active guard entries first, then
 * expired ones. Both feed a single GuardRenewPager with a page size of 15. Each resume or
 * pull-to-refresh restarts from active page 1. When the active list runs out, expired page 1 is
 * requested into the same adapter, with a RenewHeaderItem placed before its rows. Row callbacks
 * read picture URLs and prices cached from the first response that carries them, open a renew
 * dialog and send a report on clicks, and toggle a per-anchor notice switch on the server.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew


import com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew.GuardRenewCallback
import com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew.GuardRenewPager
import com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew.GuardRenewViewHolder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BaseRefreshFragment
import app.player.LiveRoomRoutes
import app.player.LiveHybridUriDispatcher
import app.player.LiveLog
import common.R
import app.player.ThemeUtils
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardNotice
import com.bilibili.norraria.videoliveplayer.net.beans.LiveGuardRenew
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity
import com.bilibili.okretro.ApiCallback
import java.io.IOException
import tv.danmaku.android.log.BLog

/**
 * 处理上船续费页面
 */
class GuardRenewFragment : BaseRefreshFragment() {
    /**
     * Filled once, from the first active-list response whose picture list is non-empty, and not
     * replaced afterwards. While it is null, getGuardName returns an empty string.
     */
    private var picInfos: List<LiveGuardRenew.PicInfo>? = null
    /**
     * Cached the same way as picInfos; while it is null, getPrice returns null for every level.
     */
    private var priceList: List<LiveGuardRenew.Price>? = null

    /**
     * The 15 given here is also the page size sent in both list requests, so the two must change
     * together.
     */
    private val adapter = GuardRenewPager(15)

    /**
     * Default source value, replaced in onCreate by the "jump_from" argument when present. It is
     * sent with renew click reports.
     */
    private var from = 31001

    /**
     * Maps the pager's requests onto the two loaders: onLoadPage fetches a page of the active
     * list, and onRefresh fetches a page of the expired list.
     */
    private val PageCallback = object : GuardRenewPager.PageCallback {
        override fun onLoadPage(page: Int) {
            loadRenewList(page)
        }

        override fun onRefresh(page: Int) {
            loadGuardList(page)
        }
    }

    private val renewCallback = object : GuardRenewCallback {
        override fun onRenewClicked(roomId: Long, renewItem: LiveGuardRenew.RenewEntity, anchorName: String) {
            // The dialog always receives 1 as its from value, while the report below uses the
            // fragment's from field.
            GuardDialogHelper(renewItem, renewItem.guardLevel, 1).show()

            ShipRenewReportTask("live_center_ship_renew", roomId, from, renewItem).report()
        }

        // Returns the picUrl of the first cached entry whose guardLevel matches, or an empty
        // string when there is no cache, the cache is empty or no entry matches.
        override fun getGuardName(level: Int): String {
            picInfos?.run {
                if (isNotEmpty()) {
                    return firstOrNull { it.guardLevel == level }?.picUrl ?: ""
                }
            }
            return ""
        }

        override fun getPrice(guardLevel: Int): LiveGuardRenew.Price? {
            return priceList?.firstOrNull { it.mGuardLevel == guardLevel }
        }

        // Nothing is changed locally before the server replies; toggleNotice updates the row
        // afterwards.
        override fun showSummary(item: LiveGuardRenew.RenewSummary) {
            toggleNotice(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.title = getString(R.string.live_center_item_sea_patro)
        // Two row types are registered: guard rows wired to renewCallback, and the header row,
        // whose binder does nothing, so its layout shows as inflated.
        adapter.registerFactories(GuardRenewViewHolder.ViewHolderFactory(renewCallback))
        adapter.registerFactories(
            RenewHeaderAdapter({ _, _ ->
                              }, R.layout.live_layout_center_guard_expire_head)
        )
        adapter.pageCallback = PageCallback

        arguments?.apply {
            // getInt keeps the current default when the key is missing.
            from = getInt("jump_from", from)
        }
    }


    override fun createView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bili_live_layout_recyclerview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        (recyclerView.parent as? ViewGroup)?.setBackgroundColor(
            ThemeUtils.getColor(context, R.color.live_daynight_bg_color_white)
        )
        recyclerView.setBackgroundColor(
            ThemeUtils.getColor(context, R.color.live_daynight_bg_color_white)
        )
        // A span count of 1 makes the grid behave as a single-column list.
        val layoutManager = GridLayoutManager(context, 1)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        // Reloading on every resume means the list is fetched again after returning from the renew
        // dialog or another screen, and the red dot is cleared each time.
        super.onResume()
        // 加载续费列表
        loadRenewList(1)
        // 清除小红点
        eraseRedAlarm()
    }


    override fun onRefresh() {
        loadRenewList(1)
    }

    /**
     * 查询续费列表
     * @param page Int 页码
     */
    private fun loadRenewList(page: Int) {
        // Only the first page shows the refresh indicator; later pages load silently.
        if (page == 1) showRefreshing()
        LiveApiClient.getInstance().getCenterGuardActiveList(page, 15, object : ApiCallback<LiveGuardRenew>() {
            override fun onError(error: Throwable?) {
                hideRefreshing()
                // On a first-page failure, the error placeholder appears only if the pager has no
                // data, otherwise the old rows stay. Failures on later pages hand back to the
                // pager's retry.
                if (page == 1 && !adapter.hasMoreData()) {
                    showPlaceHolder(R.drawable.ic_22_cry, R.string.tips_load_error)
                } else if (page > 1) adapter.retryLoad()
            }

            override fun isCancel(): Boolean {
                // Once the fragment is gone the request counts as cancelled, so no UI is touched
                // afterwards.
                return isGone
            }

            override fun onDataSuccess(data: LiveGuardRenew?) {
                hideRefreshing()
                showLoadingPlaceHolder()
                val matchItemSize = data?.renewSummaries?.size ?: 0  // 实际获取到的数据

                // There are four cases, by page and by whether the pager counts the result as
                // full. On page 1, items replace the list; on later pages, they are appended.
                // Example: page 2 returns 5 items; if that is not a full page, the last branch
                // appends them, flagged false, and starts the expired list at page 1.
                if (page == 1 && adapter.isFullPage(matchItemSize)) { // 有更多
                    adapter.setPageItems(data?.renewSummaries)
                } else if (page == 1) {
                    adapter.setPageItems(data?.renewSummaries, false)
                    // 续费列表已加载完，开始加载过期列表
                    adapter.beginRefresh()
                    loadGuardList(1)
                } else if (adapter.isFullPage(matchItemSize)) { // 有更多
                    adapter.appendPageItems(data?.renewSummaries)
                } else { // 没有更多
                    adapter.appendPageItems(data?.renewSummaries, false)
                    // 续费列表已加载完，开始加载过期列表
                    adapter.beginRefresh()
                    loadGuardList(1)           // 直接拉取第一页数据
                }

                (data?.picInfos)?.run {
                    if (picInfos == null && isNotEmpty()) picInfos = this
                }
                (data?.mPriceList)?.run {
                    if (priceList == null && isNotEmpty()) priceList = this
                }
            }
        })
    }


    // 清除服务端的小红点
    private fun eraseRedAlarm() {
        if (LiveLog.isForceLog()) {
            BLog.d(
                "LiveGuardRenewFragment", "eraseRedAlarmOnServer started"
            )
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(
                "LiveGuardRenewFragment", "eraseRedAlarmOnServer started"
            )
        }

        // The reply only goes to RedAlarmEraseCallback, which logs it; the list does not depend on
        // it.
        LiveApiClient.getInstance().getOrUpdateRedAlarm(
            "live_guard", RedAlarmEraseCallback()
        )
    }


    /**
     * 加载过期列表
     * @param page Int 页码
     */
    private fun loadGuardList(page: Int) {
        // The indicator shows only when the pager reports no data, so existing active rows are not
        // covered.
        if (page == 1 && !adapter.hasMoreData()) showRefreshing()

        LiveApiClient.getInstance().getCenterGuardExpiredList(page, 15, object : ApiCallback<LiveGuardRenew>() {

            override fun isCancel(): Boolean {
                return isGone
            }

            override fun onDataSuccess(data: LiveGuardRenew?) {
                hideRefreshing()
                showLoadingPlaceHolder()
                val matchItemSize = data?.renewSummaries?.size ?: 0  // 实际获取到的数据

                // An empty first expired page ends the whole list.
                if (page == 1 && matchItemSize == 0) { //过期列表为空
                    if (adapter.hasMoreData()) { // 列表已有数据
                        // Active rows exist, so the empty result is appended and those rows stay
                        // visible.
                        adapter.appendPageItems(data?.renewSummaries)
                    } else { // 一个数据都没有需要跳转
                        // Neither list produced rows, so an in-app web page opens and the hosting
                        // activity finishes, leaving this screen.
                        activity?.apply {
                            LiveRoomRoutes.openUriInApp(this, "https://live.bilibili.com/p/html/live-app-guard/index-center.html")
                            finish()
                        }
                    }
                } else if (page == 1 && matchItemSize > 0) { //过期列表有数据，就需要添加头部说明
                    // Capacity is one more than the result to hold the header. For example, 4
                    // expired items give a 5-element list with RenewHeaderItem first.
                    val newList = ArrayList<Any>(matchItemSize + 1).apply {
                        add(RenewHeaderItem())
                        data?.renewSummaries?.run {
                            addAll(this)
                        }
                    }
                    adapter.appendPageItems(newList)
                } else { //补足当前list，添加一页的内容
                    // Later expired pages are appended without a header, so the header appears
                    // once, above the first expired row.
                    adapter.appendPageItems(data?.renewSummaries)
                }
            }

            override fun onError(error: Throwable?) {
                hideRefreshing()
                // Unlike the active loader, this also retries on page 1 when the pager already
                // holds data.
                if (page == 1 && !adapter.hasMoreData()) {
                    showPlaceHolder(R.drawable.ic_22_cry, R.string.tips_load_error)
                } else adapter.retryLoad()
            }

        })
    }

    /**
     * 切换提醒开关
     */
    private fun toggleNotice(summary: LiveGuardRenew.RenewSummary) {
        LiveApiClient.getInstance().changeGuardNotice(summary.anchorId, object : ApiCallback<NorraRiaGuardNotice>() {
            override fun onDataSuccess(data: NorraRiaGuardNotice?) {
                summary.switcherEnable = true
                // The server's status wins when present. Otherwise the local status flips between
                // 0 and 1, and any other value is left unchanged.
                if (data != null) {
                    summary.notice_status = data.mGuardNotice
                } else if (summary.notice_status == 0) {
                    summary.notice_status = 1
                } else if (summary.notice_status == 1) {
                    summary.notice_status = 0
                }
                refreshSummary(summary)
                ToastHelper.showToastShort(context, R.string.operate_success)
            }

            override fun onError(error: Throwable?) {
                if (error is BiliApiException) {
                    ToastHelper.showToast(context, error.message)
                } else if (error is IOException) {
                    ToastHelper.showToast(context, R.string.network_unavailable)
                } else {
                    ToastHelper.showToast(context, R.string.operate_faild)
                }
                // The row is redrawn even on failure, so the switch is enabled again with its
                // unchanged status.
                refreshSummary(summary)
            }

            override fun isCancel(): Boolean {
                return isGone
            }
        })
    }

    private fun refreshSummary(summary: LiveGuardRenew.RenewSummary) {
        summary.switcherEnable = true
        // The summary is looked up by equality in the adapter. If the list was reloaded meanwhile
        // and the summary is no longer there, nothing is redrawn.
        val position = adapter.indexOf(summary)
        if (position >= 0) {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * A marker with no state; only its type matters, so RenewHeaderAdapter can render the header
     * row.
     */
    class RenewHeaderItem

    /**
     * 点击续费弹出dialog
     */
    private inner class GuardDialogHelper(
            private val renewItem: LiveGuardRenew.RenewEntity, private val guardLevel: Int, private val from: Int
    ) {

        fun show() {
            // This can run after the fragment is detached; it logs and skips the dialog in that
            // case.
            if (!isAdded) {
                BLog.i("LiveGuardRenewFragment", "GuardDialogShowingHelper -> show(), isAdd:flase")
                return
            }
            context?.apply {
                // The guard level and from value come from the constructor, and 3 and 0 are fixed;
                // the map below supplies the other query values.
                val url = LiveRoomRoutes.buildGuardUrl(guardLevel, from, 3, 0, buildDialogParams())
                BLog.i("LiveGuardRenewFragment", "GuardDialogShowingHelper -> show(), url:$url")
                LiveHybridUriDispatcher(url, 0).openDialog(this, null)
            }
        }

        fun buildDialogParams(): Map<String, String> {
            return HashMap<String, String>().apply {
                // Only anchorId and visitId vary between calls; every other value is a fixed
                // string, some of them empty.
                put("anchorId", "${renewItem.anchorId}")
                put("pkId", "0")
                put("screenStatus", "1")
                put("bizAid", "")
                put("dataBehaviorId", "")
                put("dataSourceId", "")
                put("jumpfrom", "0")
                put("visitId", LiveVisitIdHelper.getInstance().visitId)
                put("clickId", "")
            }
        }

    }

    companion object Intents {

        /**
         * 创建一个Intent, 处理上船续费页面
         */
        fun createIntent(context: Context, from: Int): Intent {
            val args = Bundle()
            args.putInt("jump_from", from)
            return StubSingleFragmentWithToolbarActivity.createIntent(context, GuardRenewFragment::class.java, args)
        }
    }


}
